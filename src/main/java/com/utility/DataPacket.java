/*
 * Has the same shape as the audio packet: a byte array, a separate length that nothing here checks
 * against it, and a timestamp that PacketQueue compares with the wall clock in milliseconds.
 */
package com.utility;

public class DataPacket{
	public int nBuffLen;
	public byte[]  dataBuff;
	public long timeStamp;
    public DataPacket(){
    	nBuffLen=0;
		dataBuff=null;
    }
	public void setTimeStamp(long _timeStamp) {
		timeStamp=_timeStamp;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public int getnBuffLen() {
		return nBuffLen;
	}
	public void setnBuffLen(int nBuffLen) {
		this.nBuffLen = nBuffLen;
	}
	public byte[] getDataBuff() {
		return dataBuff;
	}
	public void setDataBuff(byte[] dataBuff) {
		this.dataBuff = dataBuff;
	}
}
