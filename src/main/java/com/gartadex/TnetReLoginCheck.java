/*
 * Holds the reply to a login check, exposed through plain getters. One initTnetReLoginCheck
 * overload fills it from a positional string list whose leading entries also build a TnetHeader.
 * The other fills it from keyed S_Data values and leaves the header, main id and node list as they
 * were.
 */
package com.gartadex;

import java.util.Vector;

public class TnetReLoginCheck {
	// 成员申明
	private TnetHeader mTnetHeader = null;
	private int mIntRet = 0;
	private int mIntUserType = 0;
	private String mStrUserID;
	private String mStrMainID;
	private String mStrClubName;
	private String mStrUpdateIP;
	private String mStrVersionID;
	private String mStrVersionName;
	private String mStrModuleIDList;
	private String mStrModuleNameList;
	private String mStrRoleValue;
	private String mStrNodeList;

	// 成员方法
	public TnetHeader getmTnetHeader() {
		return mTnetHeader;
	}

	public int getmIntRet() {
		return mIntRet;
	}

	public int getmIntUserType() {
		return mIntUserType;
	}

	public String getmStrUserID() {
		return mStrUserID;
	}

	public String getmStrMainID() {
		return mStrMainID;
	}

	public String getmStrClubName() {
		return mStrClubName;
	}

	public String getmStrUpdateIP() {
		return mStrUpdateIP;
	}

	public String getmStrVersionID() {
		return mStrVersionID;
	}

	public String getmStrVersionName() {
		return mStrVersionName;
	}

	public String getmStrModuleIDList() {
		return mStrModuleIDList;
	}

	public String getmStrModuleNameList() {
		return mStrModuleNameList;
	}

	public String getmStrRoleValue() {
		return mStrRoleValue;
	}

	public String getmStrNodeList() {
		return mStrNodeList;
	}

	/**
	 * Fields are read at fixed positions 4 to 15, so the list needs at least 16 entries or
	 * Vector.get throws ArrayIndexOutOfBoundsException.
	 */
	public void initTnetReLoginCheck(Vector<String> strlist) {
		this.mTnetHeader = new TnetHeader();
		this.mTnetHeader.strListToHead(strlist);
		// Integer.valueOf throws NumberFormatException if the entry is not a decimal integer.
		this.mIntRet = Integer.valueOf(strlist.get(4));
		this.mIntUserType = Integer.valueOf(strlist.get(5));
		this.mStrUserID = strlist.get(6);
		this.mStrMainID = strlist.get(7);
		this.mStrClubName = strlist.get(8);
		this.mStrUpdateIP = strlist.get(9);
		this.mStrVersionID = strlist.get(10);
		this.mStrVersionName = strlist.get(11);
		this.mStrModuleIDList = strlist.get(12);
		this.mStrModuleNameList = strlist.get(13);
		this.mStrRoleValue = strlist.get(14);
		this.mStrNodeList = strlist.get(15);
	}
	public void initTnetReLoginCheck(S_Data data) {
		// A missing result key sets the result code to -5 and leaves every other field at its
		// previous value.
		if(data.getValue("result")==null)
		{
			this.mIntRet = -5;
		}
		else{
		this.mIntRet = Integer.valueOf(data.getValue("result"));
		// A present result with a missing usertype makes Integer.valueOf(null) throw
		// NumberFormatException after mIntRet has already been set.
		this.mIntUserType = Integer.valueOf(data.getValue("usertype"));
		this.mStrUserID = data.getValue("userid");
		this.mStrClubName = data.getValue("clubname");
		this.mStrUpdateIP = data.getValue("updateip");
		this.mStrVersionID = data.getValue("versionid");
		this.mStrVersionName = data.getValue("versionname");
		this.mStrModuleIDList = data.getValue("moduleidlist");
		this.mStrModuleNameList = data.getValue("modulenamelist");
		this.mStrRoleValue = data.getValue("rolevalue");
		}
	}
}
