/*
 * Builds a login-check request from a user name, password and device key. It has two forms: a
 * string list that starts with a TnetHeader's entries, or an S_Data command whose fields depend on
 * the requested type.
 */
package com.gartadex;

import com.utility.TinyXml;

import java.util.Vector;

public class TnetLoginCheck {
	String mStrUser;
	String mStrPsw;
	String mDevKey;

	public TnetLoginCheck(String strUser, String strpsw, String devKey) {
		super();
		mStrUser = strUser;
		mStrPsw = strpsw;
		mDevKey = devKey;
	}

	public Vector<String> getVecStrList() {
		TnetHeader tnetHeader = new TnetHeader(
				1414748761,
				ConstValue.TCMDTYPE.NET_LOGINCHECK.mValue, 0, 3);

		Vector<String> vecStrList = tnetHeader.headToStrList();
		// The three fields follow the header entries in the order user, password, device key.
		vecStrList.add(mStrUser);
		vecStrList.add(mStrPsw);
		vecStrList.add(mDevKey);

		return vecStrList;
	}
	public S_Data getSDataObj(int type)
	{
		S_Data data = new S_Data();
		// Type 0 sends only the user id. Any other type sends the device key and user, with the
		// password passed through TinyXml.md5.
		if (type==0){
			data.commandId = "f";
			data.commandName = "1001";
			data.type = "View-Mater";
			data.put("oemtype", "1");
			data.put("userid", mStrUser);	
		}
		else
		{
			data.commandId = "1326533774";
			data.commandName = "1001";
			data.type = "View-CS";
			data.put("devkey", mDevKey);
			data.put("devtype", "4");
			data.put("password", TinyXml.md5(mStrPsw));
			data.put("user", mStrUser);	
		}
		
		
		return data;
		
	}
	
}
