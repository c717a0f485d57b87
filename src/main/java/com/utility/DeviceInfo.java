/*
 * There is no constructor that takes values, so every field starts as null or 0 until its setter
 * runs. The port here is an int, unlike the long port in TreeNode.
 */
package com.utility;

/**
 * Plain holder for a device name and its media endpoint.
 */
public class DeviceInfo {
	private String strDevName;
	private String strMediaIPAddress;
	private int nMediaPort;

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

	public int getnMediaPort() {
		return nMediaPort;
	}

	public void setnMediaPort(int nMediaPort) {
		this.nMediaPort = nMediaPort;
	}

}
