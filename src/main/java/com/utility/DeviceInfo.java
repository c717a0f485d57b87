package com.utility;

/**
 * Plain holder for a device name and its media endpoint. Despite its name, nMediaPortString is an
 * int port.
 */
public class DeviceInfo {
	private String strDevName;
	private String strMediaIPAddress;
	private int nMediaPortString;

	public String getStrDevName() {
		return strDevName;
	}

	public void setStrDevName(String strDevName) {
		this.strDevName = strDevName;
	}

	public String getStrMediaIPAddress() {
		return strMediaIPAddress;
	}

	public void setStrMediaIPAddress(String strMediaIPAddress) {
		this.strMediaIPAddress = strMediaIPAddress;
	}

	public int getnMediaPortString() {
		return nMediaPortString;
	}

	public void setnMediaPortString(int nMediaPortString) {
		this.nMediaPortString = nMediaPortString;
	}

}
