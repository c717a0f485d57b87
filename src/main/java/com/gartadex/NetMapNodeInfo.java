/*
 * Holds one map node (name, ID, contact fields, coordinates, camera limit, online flag) and builds
 * a list of such nodes from a flat string reply. getMapNodeInfoList reads the record count and the
 * field count from the four-entry header and cuts each record out of the flat vector by offset. It
 * marks a node alive by looking it up in the node list kept by GlobalInfo, so that list must
 * already hold current nodes or every node comes back not alive.
 */
package com.gartadex;

import java.util.Vector;

public class NetMapNodeInfo {
	String  mStrNodeName							="";  //结点名称
	String   mStrNodeID								="";  //结点编号
	String mStrTeamViewerId							="";  //TeamViewer登陆帐号
	String mStrQQNum								="";  //QQ号码
	String mStrTelephoneNum							="";  //电话号
	double 	mDoubleLong									=0.0;     //经度
	double	 mDoubleLat									=0.0;     //纬度
	double	mDoubleHeight								=0.0;     //高度
	int  mIntMaxOpenCameraCount						=0;
	/**
	 * Starts false, and only the lookup in getMapNodeInfoList sets it to true; nothing in this
	 * class resets it.
	 */
	Boolean mBoolIsAlive               			=false;


	public Boolean getmBoolIsAlive() {
		return mBoolIsAlive;
	}

	public void setmBoolIsAlive(Boolean boolIsAlive) {
		this.mBoolIsAlive = boolIsAlive;
	}

	public String getmStrNodeName() {
		return mStrNodeName;
	}

	public void setmStrNodeName(String strNodeName) {
		this.mStrNodeName = strNodeName;
	}

	public String getmStrNodeID() {
		return mStrNodeID;
	}

	public void setmStrNodeID(String strNodeID) {
		this.mStrNodeID = strNodeID;
	}

	public String getmStrTeamViewerId() {
		return mStrTeamViewerId;
	}

	public void setmStrTeamViewerId(String strTeamViewerId) {
		this.mStrTeamViewerId = strTeamViewerId;
	}

	public String getmStrQQNum() {
		return mStrQQNum;
	}

	public void setmStrQQNum(String strQQNum) {
		this.mStrQQNum = strQQNum;
	}

	public String getmStrTelephoneNum() {
		return mStrTelephoneNum;
	}

	public void setmStrTelephoneNum(String strTelephoneNum) {
		this.mStrTelephoneNum = strTelephoneNum;
	}

	public double getmDoubleLong() {
		return mDoubleLong;
	}

	public void setmDoubleLong(double doubleLong) {
		this.mDoubleLong = doubleLong;
	}

	public double getmDoubleLat() {
		return mDoubleLat;
	}

	public void setmDoubleLat(double doubleLat) {
		this.mDoubleLat = doubleLat;
	}

	public double getmDoubleHeight() {
		return mDoubleHeight;
	}

	public void setmDoubleHeight(double doubleHeight) {
		this.mDoubleHeight = doubleHeight;
	}

	public int getmIntMaxOpenCameraCount() {
		return mIntMaxOpenCameraCount;
	}

	public void setmIntMaxOpenCameraCount(int intMaxOpenCameraCount) {
		this.mIntMaxOpenCameraCount = intMaxOpenCameraCount;
	}
	
	
	/**
	 * Uses only its argument and GlobalInfo, not this instance's fields, so any instance can call
	 * it. Entry 2 is the record count and entry 3 the fields per record. A vector shorter than
	 * four entries throws on get, and non-numeric header text throws NumberFormatException.
	 */
	public Vector<NetMapNodeInfo> getMapNodeInfoList(Vector<String> vctStrRetNodeList)
	{
	    Vector<NetMapNodeInfo> vctNetMapNodeInfo =new Vector<NetMapNodeInfo>();
		int intFieldCount =Integer.valueOf(vctStrRetNodeList.get(3));
		int intNum   =Integer.valueOf(vctStrRetNodeList.get(2));
		
		//检验长度是否正确
		if (intFieldCount*intNum !=vctStrRetNodeList.size() - 4 )
		{
			// The vector must hold exactly the four header entries plus Num × Count fields, so Num
			// 2 with Count 9 needs 22 entries; any mismatch returns an empty list rather than
			// partial data.
			return vctNetMapNodeInfo;
		}
		NetMapNodeInfo netmapnodeinfo =null;
		for (int i=0;i<intNum;i++)
		{
			// Field k of record i is entry 4 + i × Count + k, so with Count 9 the second record's
			// longitude (k 5) is entry 18. Fields 0–8 are read, so a Count below 9 makes the last
			// record read past the end and the call throws.
			netmapnodeinfo  = new NetMapNodeInfo();
			//结点名称
			netmapnodeinfo.setmStrNodeName(vctStrRetNodeList.get(0+4+i*intFieldCount));
			//1 结点编号			nodeid
			netmapnodeinfo.setmStrNodeID(vctStrRetNodeList.get(1+4+i*intFieldCount));
			//2 TeamViewer登陆帐号	teamviewerid
			netmapnodeinfo.setmStrTeamViewerId(vctStrRetNodeList.get(2+4+i*intFieldCount));
			//3 QQ号码				QQnum
			netmapnodeinfo.setmStrQQNum(vctStrRetNodeList.get(3+4+i*intFieldCount));
			//4 电话号				Tel
			netmapnodeinfo.setmStrTelephoneNum(vctStrRetNodeList.get(4+4+i*intFieldCount));
			//5 经度				double
			netmapnodeinfo.setmDoubleLong(Double.valueOf(vctStrRetNodeList.get(5+4+i*intFieldCount)));
			//6 纬度				double
			netmapnodeinfo.setmDoubleLat(Double.valueOf(vctStrRetNodeList.get(6+4+i*intFieldCount)));
			//7 高度				double
			netmapnodeinfo.setmDoubleHeight(Double.valueOf(vctStrRetNodeList.get(7+4+i*intFieldCount)));
			//8 maxcameracount  int
			netmapnodeinfo.setmIntMaxOpenCameraCount(Integer.valueOf(vctStrRetNodeList.get(8+4+i*intFieldCount)));
			
			
			// A node counts as alive when a non-null entry in the shared GlobalInfo list has the
			// same ID and an active value of exactly 1. The loop stops at the first such match.
			int nSize = GlobalInfo.getInstance().getmVecNetRetNodeInfos().size(); 
	      //判断这个结点是否在线
			for(int j = 0;j<nSize;j++)
			{
				if(GlobalInfo.getInstance().getmVecNetRetNodeInfos().get(j)!=null && 
				GlobalInfo.getInstance().getmVecNetRetNodeInfos().get(j).getmStrJieDianID().equals(netmapnodeinfo.getmStrNodeID())
						&& GlobalInfo.getInstance().getmVecNetRetNodeInfos().get(j).getmLongActive() ==1)
				{
					netmapnodeinfo.setmBoolIsAlive(true);
				    break;
				}
			}
			
			vctNetMapNodeInfo.add(netmapnodeinfo );
		}
		return vctNetMapNodeInfo;

	}

}
