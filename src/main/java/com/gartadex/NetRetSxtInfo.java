/*
 * Describes one camera (ID, name, owning node, server address and port, validity date, billing,
 * online, acquisition and pan-tilt flags) and builds camera lists from two reply formats in the
 * same way as the node parser. The Vector overload cuts fixed records of ten fields out of a
 * vector that starts with a four-entry header. The S_Data overload consumes ten comma-separated
 * lists in step, taking one entry per list for each camera. The string fields start null, while
 * the numeric ones start at 0.
 */
package com.gartadex;

import android.util.Log;

import java.util.Vector;

public class NetRetSxtInfo {
	//摄像头ID
	private  String  mStrSxtID;
	//摄像头名称
	private  String  mStrSxtName;
    //摄像头所属结点的ID
	private  String  mStrJieDianID;
	//摄像头所在的服务器ip
	private  String  mStrServerIP;
    //摄像头所在的服务器端口
	private  long  mLongServerPort=0;
    //摄像头有效期
	private  String  mStrYouXiaoQi;
	//是否已经在收费期 0没有收费 1在收费期
	private  long mLongAtTerm=0;
	//否是在线 0摄像头不在线,1摄像头在线
	private  long  mLongActive=0; 
	//监控端视频数据采集方式 0监控段进行采集,1服务器采集
	private  long   mLongAcquisitionType=0;
	//是否云台 非0为云台
	private  long  mLongYunTaiFlag=0;

	private static final  String TAG = "NetRetSxtInfo";
	public String getmStrSxtID() {
		return mStrSxtID;
	}
	public void setmStrSxtID(String strSxtID) {
		this.mStrSxtID = strSxtID;
	}
	public String getmStrSxtName() {
		return mStrSxtName;
	}
	public void setmStrSxtName(String strSxtName) {
		this.mStrSxtName = strSxtName;
	}
	public String getmStrJieDianID() {
		return mStrJieDianID;
	}
	public void setmStrJieDianID(String strJieDianID) {
		this.mStrJieDianID = strJieDianID;
	}
	public String getmStrServerIP() {
		return mStrServerIP;
	}
	public void setmStrServerIP(String strServerIP) {
		this.mStrServerIP = strServerIP;
	}
	public long getmLongServerPort() {
		return mLongServerPort;
	}
	public void setmLongServerPort(long longServerPort) {
		this.mLongServerPort = longServerPort;
	}
	public String getmStrYouXiaoQi() {
		return mStrYouXiaoQi;
	}
	public void setmStrYouXiaoQi(String strYouXiaoQi) {
		this.mStrYouXiaoQi = strYouXiaoQi;
	}
	public long  getmLongAtTerm() {
		return mLongAtTerm;
	}
	public void setmLongAtTerm(long  longAtTerm) {
		this.mLongAtTerm = longAtTerm;
	}
	public long  getmLongActive() {
		return mLongActive;
	}
	public void setmLongActive(long  active) {
		this.mLongActive = active;
	}
	public long getmLongAcquisitionType() {
		return mLongAcquisitionType;
	}
	public void setmLongAcquisitionType(long  acquisitionType) {
		this.mLongAcquisitionType = acquisitionType;
	}
	public long  getmLongYunTaiFlag() {
		return mLongYunTaiFlag;
	}
	public void setmLongYunTaiFlag(long  yunTaiFlag) {
		this.mLongYunTaiFlag = yunTaiFlag;
	}
	
	
	/**
	 * 返回所有的摄像头
	 *  **/
	public Vector<NetRetSxtInfo> getSxtList(Vector<String> vctStrRetSxtList)
	{
	    // Entry 2 of the vector is the camera count and entry 3 the fields per camera. A vector
	    // shorter than four entries throws on get, and non-numeric header text throws
	    // NumberFormatException.
	    Vector<NetRetSxtInfo> retSxtList =new Vector<NetRetSxtInfo>();
		
		int intFieldCount =Integer.valueOf(vctStrRetSxtList.get(3));
		int intNum   =Integer.valueOf(vctStrRetSxtList.get(2));
		
		//检验长度是否正确
		if (intFieldCount*intNum !=vctStrRetSxtList.size() - 4 )
		{
			// The vector needs exactly Num × Count entries after the header, so 3 cameras of 10
			// fields need 34 entries; anything else returns an empty list, not a partial one.
			return retSxtList;
		}
		NetRetSxtInfo netretsxtinfo =null;
		for (int i=0;i<intNum;i++)
		{
			// Field k of camera i is entry 4 + i × Count + k, so with Count 10 the third camera's
			// port (k 4) is entry 28. Fields 0–9 are read, so a Count below 10 makes the last
			// camera read past the end and the call throws.
			netretsxtinfo  = new NetRetSxtInfo();
			// 1 摄像头ID      		cameraid
			netretsxtinfo.setmStrSxtID(vctStrRetSxtList.get(0+4+i*intFieldCount));
			// 2 摄像头名称       		cameraname
			netretsxtinfo.setmStrSxtName(vctStrRetSxtList.get(1+4+i*intFieldCount));
			// 3 摄像头所属结点的ID    	parentnodeid
			netretsxtinfo.setmStrJieDianID(vctStrRetSxtList.get(2+4+i*intFieldCount));
			// 4 摄像头所在的服务器ip	serverip
			netretsxtinfo.setmStrServerIP(vctStrRetSxtList.get(3+4+i*intFieldCount));
			// 5 摄像头所在的服务器端口	serverport
			netretsxtinfo.setmLongServerPort(Long.valueOf(vctStrRetSxtList.get(4+4+i*intFieldCount)));
			// 6 摄像头有效期			validdate
			netretsxtinfo.setmStrYouXiaoQi(vctStrRetSxtList.get(5+4+i*intFieldCount));
			// 7 是否已经在收费期		atterm
			netretsxtinfo.setmLongAtTerm(Long.valueOf(vctStrRetSxtList.get(6+4+i*intFieldCount)));
			// 8 摄像头是否在线		active
			netretsxtinfo.setmLongActive(Long.valueOf(vctStrRetSxtList.get(7+4+i*intFieldCount)));
			// 9 采集模式           		acquisitiontype
			netretsxtinfo.setmLongAcquisitionType(Long.valueOf(vctStrRetSxtList.get(8+4+i*intFieldCount)));
			// 10 是否云台              ptzflag
			netretsxtinfo.setmLongYunTaiFlag(Long.valueOf(vctStrRetSxtList.get(9+4+i*intFieldCount)));
			retSxtList.add(netretsxtinfo );
		}
		return retSxtList;
	}
	
	/**
	 * Every entry in each list value must end with a comma: cameraidlist "11,12," gives two
	 * cameras, while "11,12" gives only one. Only cameraidlist drives the loop, so a shorter list
	 * for any other field makes substring get index -1 and throw. A missing key yields null, and
	 * indexOf then throws NullPointerException.
	 */
	public Vector<NetRetSxtInfo> getSxtList(S_Data cmd)
	{
	    Vector<NetRetSxtInfo> retSxtList =new Vector<NetRetSxtInfo>();
		
	    
	    	// 1 摄像头ID      		cameraid
			String cameraidlist = cmd.getValue("cameraidlist");
			// 2 摄像头名称       		cameraname
			String cameranamelist = cmd.getValue("cameranamelist");
			// 3 摄像头所属结点的ID    	parentnodeid
			String parentnodeidlist = cmd.getValue("parentnodeidlist");
			// 4 摄像头所在的服务器ip	serverip
			String serveriplist = cmd.getValue("serveriplist");
			// 5 摄像头所在的服务器端口	serverport
			String serverportlist = cmd.getValue("serverportlist");
			// 6 摄像头有效期			validdate
			String validdatelist = cmd.getValue("validdatelist");
			// 7 是否已经在收费期		atterm
			String attermlist = cmd.getValue("attermlist");
			// 8 摄像头是否在线		active
			String activelist = cmd.getValue("activelist");
			// 9 采集模式           		acquisitiontype
			String acquisitiontypelist = cmd.getValue("acquisitiontypelist");
			// 10 是否云台              ptzflag
			String ptzflaglist = cmd.getValue("ptzflaglist");
	    
		int index = cameraidlist.indexOf(",");
		// The test index > 0 also ends the loop at an empty camera ID, so later entries are not
		// read.
		while (index > 0)
		{ 
			NetRetSxtInfo netretsxtinfo = new NetRetSxtInfo();
			// 1 摄像头ID      		cameraid
			netretsxtinfo.setmStrSxtID(cameraidlist.substring(0,index));
			cameraidlist = cameraidlist.substring(index+1);
			
			// 2 摄像头名称       		cameraname
			index = cameranamelist.indexOf(",");
			netretsxtinfo.setmStrSxtName(cameranamelist.substring(0,index));
			cameranamelist = cameranamelist.substring(index+1);
			
			// 3 摄像头所属结点的ID    	parentnodeid
			index = parentnodeidlist.indexOf(",");
			netretsxtinfo.setmStrJieDianID(parentnodeidlist.substring(0,index));
			parentnodeidlist = parentnodeidlist.substring(index+1);
			
			// 4 摄像头所在的服务器ip	serverip
			index = serveriplist.indexOf(",");
			netretsxtinfo.setmStrServerIP(serveriplist.substring(0,index));
			serveriplist = serveriplist.substring(index+1);
			
			// 5 摄像头所在的服务器端口	serverport
			index = serverportlist.indexOf(",");
			netretsxtinfo.setmLongServerPort(Long.valueOf(serverportlist.substring(0,index)));
			serverportlist = serverportlist.substring(index+1);
			
			// 6 摄像头有效期			validdate
			index = validdatelist.indexOf(",");
			netretsxtinfo.setmStrYouXiaoQi(validdatelist.substring(0,index));
			validdatelist = validdatelist.substring(index+1);
			
			// 7 是否已经在收费期		atterm
			index = attermlist.indexOf(",");
			// The value is also parsed with Integer.parseInt for the log line, so billing text
			// outside int range throws NumberFormatException here even though the field is a long.
			// Both log lines run once per camera.
			String attermString = attermlist.substring(0,index);
			Log.v(TAG, "attermString = "+attermString);
			Log.v(TAG, "bool attermString  = "+(Integer.parseInt(attermString)>0));
			netretsxtinfo.setmLongAtTerm(Long.valueOf(attermString));
			attermlist = attermlist.substring(index+1);
			
			
			// 8 摄像头是否在线		active
			index = activelist.indexOf(",");
			netretsxtinfo.setmLongActive(Long.valueOf(activelist.substring(0,index)));
			activelist = activelist.substring(index+1);
			
			// 9 采集模式           		acquisitiontype
			index = acquisitiontypelist.indexOf(",");
			netretsxtinfo.setmLongAcquisitionType(Long.valueOf(acquisitiontypelist.substring(0,index)));
			acquisitiontypelist = acquisitiontypelist.substring(index+1);
			
			// 10 是否云台              ptzflag
			index = ptzflaglist.indexOf(",");
			netretsxtinfo.setmLongYunTaiFlag(Long.valueOf(ptzflaglist.substring(0,index)));
			ptzflaglist = ptzflaglist.substring(index+1);
			
			retSxtList.add(netretsxtinfo );
			// Searches the already shortened cameraidlist again, so the next test looks at the
			// following camera ID.
			index = cameraidlist.indexOf(",");
		}
		return retSxtList;
	}
	
	
}
