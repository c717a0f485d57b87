package com.gartadex;

import java.util.Vector;

public class NetGetSxtInfo {


	//	1 club					俱乐部编号	是 	string[max 14]	查询专用
	private String  mStrClub				=""; 
	//	2 mainuser				主编号		是	string[max 14]	查询专用
	private String   mStrMainUserID			=""; 
	//	3 nodeid				结点编号		是	string[max 14]	查询专用，空：不为空则重点显示该结点下的所有子结点。
	private String   mStrNodeID				=""; 
	//	4 cameralist(#分隔)	要获取的结点列表

	private  String   mStrCameraList="";
	
	//head 类型
	private TnetHeader tnetHeader = new TnetHeader(1414748761,ConstValue.TCMDTYPE.NET_GETSXTINFO.mValue,0,4);
    
	
/*协议参数说明：
	参数	备注	是否必须	值类型
	操作码（0x0000-0xFFFF）	用于发送端识别包中携带的数据语义，以及采用何种逻辑处理接收到的数据。	是	/
	version	版本号（0x0000-0xFFFF）	用于平台升级后，采用不同解析方法区分旧平台或新平台包	是	/
	Num	包中携带某结构数量	是	/
	Count	包中每包结构中携带的参数个数	是	/
	参数列表	每个参数之间使用逗号作为分隔符，每条包结构之间使用#号分隔。	是	/
*参数	备注	读写
	club *one	*俱乐部编号	R
	mainuser	主编号	R
	*nodeid  *one	*结点编号-为空时，重点显示第一级	R
	cameralist(#分隔)	要获取的结点列表	R

参数说明：
*nodeid	空：不为空则重点显示该结点下的所有子结点。
cameralist(#分隔)	多个结点#分割,最多每包10个结点.
参数举例
	club
	mainuser
	8888
	12345678_1#12345679
	*/
    /*得到发送给监控端取结点信息，如果客户端没有选中的结点，发结点id没空*/
	public Vector<String> getDeviceNodeStrList(String strJieDianID)
	{
	    // Builds the request as a flat list: the four header fields first, then club, mainuser,
	    // nodeid and cameralist in that order, matching the header's field count of 4.
	    Vector<String> vctStrRet = tnetHeader.headToStrList();
		// The club slot is filled from the current user ID on every call; mainuser and cameralist
		// stay empty because nothing in this class sets them.
		mStrClub = GlobalInfo.getInstance().getmStrUserID();
		mStrNodeID=strJieDianID;
		vctStrRet.add(mStrClub);
		vctStrRet.add(mStrMainUserID);
		vctStrRet.add(mStrNodeID);
		vctStrRet.add(mStrCameraList);
		
		return vctStrRet; 
	}
	
	/**
	 * Builds the key/value form of the node request; the node ID is passed through unchecked, so
	 * an empty or null value goes into the command as it is.
	 */
	public S_Data getDeviceNode(String strJieDianID) {
		S_Data cmd = new S_Data();
		cmd.commandId = "i";
		cmd.commandName = "1003";
		cmd.type = "View-CS";
		cmd.put("userid", 	GlobalInfo.getInstance().getmStrUserID());  
		cmd.put("nodeid", strJieDianID);
		return cmd;
	}

}
