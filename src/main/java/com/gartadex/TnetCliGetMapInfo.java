package com.gartadex;

import java.util.Vector;

public class TnetCliGetMapInfo {
	
	/**
	 * The header advertises 2 fields per record, matching the club and mainuser entries appended
	 * below.
	 */
	private TnetHeader tnetHeader=new TnetHeader(1414748761,ConstValue.TCMDTYPE.NET_GETALLMAPNODE.mValue,0,2);
	//俱乐部编号
	String mStrClubID="";
	//主编号
	String mStrMainUserID="";

    /**********************************************************帧的格式**********************************************************  	
    
	参数		备注											是否必须		值类型
	操作码（0x0000-0xFFFF）	用于发送端识别包中携带的数据语义，以及采用何种逻辑处理接收到的数据。		是		/
	版本号（0x0000-0xFFFF）	用于平台升级后，采用不同解析方法区分旧平台或新平台包				是		/
	携带包结构的数量		包中携带某结构数量								是		/
	每包结构中携带的参数个数	包中每包结构中携带的参数个数							是		/
	逗号（,）是参数与参数的分界符。参数值从0开始计数，
	每个#（#)之间是一包结构实体，一个命令可以由包结构组合成 
	具体的参数列表如下：
	参数		备注				读写
	club *one		俱乐部编号			R
	mainuser		主编号				R
***********************************************************************************************************/    
    
    
	//返回存有数据的vector
	public Vector<String> getMapNodeStrList()
	{
		// The order is header fields, then club, then mainuser. mainuser is never set here, so it
		// is always sent empty.
		Vector<String> vctStrRet=tnetHeader.headToStrList();
		mStrClubID=GlobalInfo.getInstance().getmStrUserID();
		vctStrRet.add(mStrClubID);
		vctStrRet.add(mStrMainUserID);
		return vctStrRet;
	}
}
