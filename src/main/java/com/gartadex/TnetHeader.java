/*
 * Holds the four-entry header that starts each request and reply: session, message ID, record
 * count and fields per record. headToStrList writes them in that order, and strListToHead reads
 * them back from entries 0–3. These are the positions the list parsers use for the count (2) and
 * the field count (3).
 */
package com.gartadex;

import java.util.Vector;

public class TnetHeader {
	/**
	 * 操作码（0x0000-0xFFFF）	用于发送端识别包中携带的数据语义，以及采用何种逻辑处理接收到的数据。
	 */
	private int mIntSession;

	/**
	 * version	版本号（0x0000-0xFFFF）	
	 * 用于平台升级后，采用不同解析方法区分旧平台或新平台包
	 */
	private int mIntMsgID;

	/**
	 * Num	包中携带某结构数量
	 */
	private int mIntNum;

	/**
	 * Count	包中每包结构中携带的参数个数
	 */
	private int mIntFieldCount;

	/**************** 构造函数 ****************/
	public TnetHeader(int intSession, int intMsgID, int intNum, int intFieldCount) {
		// Every header built through this constructor carries this same session number; the first
		// argument is not read.
		this.mIntSession = 1414748761;
		this.mIntMsgID = intMsgID;
		this.mIntNum = intNum;
		this.mIntFieldCount = intFieldCount;
	}

	public TnetHeader() {

	}

	/********************************************************************/

	/**
	 * 转换成String 类型
	 */
	public Vector<String> headToStrList() {
		Vector<String> vecCmdList = new Vector<String>();
		String strTemp;
		// 操作码（0x0000-0xFFFF）
		strTemp = String.valueOf(mIntSession);
		vecCmdList.add(strTemp);
		// version
	    strTemp = String.valueOf(mIntMsgID);
		vecCmdList.add(strTemp);
		//Num
		strTemp = String.valueOf(mIntNum);
		vecCmdList.add(strTemp);
		// Count
		strTemp = String.valueOf(mIntFieldCount);
		vecCmdList.add(strTemp);
		return vecCmdList;
	}

	/**
	 * 转换字符串数组为协议头
	 * 
	 * @param vecCmdList
	 * @return 返回4 表示 转换成功
	 */
	public int strListToHead(Vector<String> vecCmdList) {
		int intRet = 0;
		// Fewer than four entries returns 0 and leaves the fields as they were. With four or more,
		// non-numeric text throws NumberFormatException.
		if (vecCmdList.size() >= 4) {
			//操作码（0x0000-0xFFFF）
			this.mIntSession = Integer.parseInt(vecCmdList.get(0));
			// version
			this.mIntMsgID = Integer.parseInt(vecCmdList.get(1));
			// Num
			this.mIntNum = Integer.parseInt(vecCmdList.get(2));
			// Count
			this.mIntFieldCount = Integer.parseInt(vecCmdList.get(3));
			intRet = 4;
		}

		return intRet;
	}

}
