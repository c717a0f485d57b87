/*
 * Assembles binary request messages in a 1024-byte buffer. Each builder resets the buffer and
 * appends a 4-byte little-endian length, a zero encryption byte, the reversed session tag, a type
 * byte and then its payload. It then returns a copy of the first length+4 bytes. The AddData
 * overloads are the only writers, and they refuse data that would run past the end of the buffer.
 * getInstance hands out one shared object, so its buffer is reused across calls.
 */
package com.utility;

import android.util.Log;

public class BuildMessage {
	private static BuildMessage instance = null;

	private static final int MAX_BUFF_SIZE = 1024;// 消息缓存区最大长度
	private int m_nUsed;// 消息长度
	/**
	 * This stays null until freshBuffer runs, so any AddData call before that throws a
	 * NullPointerException.
	 */
	private byte[] m_szBuffer;// 消息缓存区

	// version
	private static final byte PACKAGE_TYPE = 0;

	// content type
	private static final byte MSG_VIEWLOGIN = 1;

	private static final String MEDIACMDSESSION = "TCMD";
	private static final byte PTZCOMMAND = 5;
	public BuildMessage() {

		m_nUsed = 0;

	}

	public static BuildMessage getInstance() {
		if (instance == null) {
			synchronized (BuildMessage.class) {
				if (instance == null) {
					instance = new BuildMessage();
				}
			}
		}
		return instance;
	}

	public byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		for (int j = 0; j < 4; j++) {
			// The bytes come out little-endian: 27 gives {27,0,0,0} and 0x01020304 gives
			// {4,3,2,1}.
			result[j] = (byte) ((i >> (8 * j)) & 0xff);
		}
		return result;
	}

	// 倒置字符串
	public String ReverseString(String str) {
		String strRet = "";
		for (int i = str.length() - 1; i >= 0; i--) {
			strRet += str.charAt(i);
		}
		return strRet;
	}

	public boolean AddData(String strData) {
		byte[] byteData = strData.getBytes();
		int nLen = byteData.length;
		return AddData(byteData, nLen);
	}

	public boolean AddData(byte[] byteData, int nLen) {
		boolean bRet = false;
		// A block that would end past 1024 bytes is dropped whole and false is returned; for
		// example, with 1020 bytes used, a 5-byte block is refused.
		if (MAX_BUFF_SIZE >= m_nUsed + nLen) {
			System.arraycopy(byteData, 0, m_szBuffer, m_nUsed, nLen);
			m_nUsed += nLen;
			bRet = true;
		}
		return bRet;
	}

	public boolean AddData(int nData) {
		boolean bRet = false;
		byte[] byteInt = intToByteArray(nData);
		bRet = AddData(byteInt, 4);
		return bRet;
	}

	// byte类型,1个字节
	public boolean AddData(byte bt) {
		boolean bRet = false;
		if (m_nUsed < MAX_BUFF_SIZE) {
			m_szBuffer[m_nUsed] = bt;
			m_nUsed++;
			bRet = true;
		}
		return bRet;
	}

	public byte[] BuildMediaLoginRequest() {
		freshBuffer();

		// the media servers' view password: setting media.password
		String strPsw = System.getProperty("media.password", "88888");
		byte[] szPsw = ReverseString(strPsw).getBytes();
		byte byteTemp[] = new byte[20];
		// The reversed password is placed at the start of a 20-byte zero-filled field, and a
		// password longer than 20 bytes makes arraycopy throw.
		System.arraycopy(szPsw, 0, byteTemp, 0, szPsw.length);

		byte[] byteSession = ReverseString(MEDIACMDSESSION).getBytes();

		// 20 + 4 + 1 + 1 + 1 = 27, so 31 bytes are copied out below, counting the 4-byte length
		// prefix.
		int nLen = byteTemp.length + byteSession.length + 1 + 1 + 1;
		// 加密类型
		byte nEncrypt = 0;
		AddData(nLen);
		AddData(nEncrypt);
		AddData(byteSession, byteSession.length);
		AddData(MSG_VIEWLOGIN);
		AddData(byteTemp, byteTemp.length);

		Log.d("receive", "login msg:" + m_szBuffer);
		int len = nLen + 4;
		byte[] buf = new byte[len];
		System.arraycopy(m_szBuffer, 0, buf, 0, len);

		return buf;

	}

	public byte[] BuildPTZCommand(int nFunc, int nCtrl, int nSpeed) {
		// reset buffer
		freshBuffer();

		byte[] byteSession = ReverseString(MEDIACMDSESSION).getBytes();

		// 4 + 1 + 1 + 3 + 1 = 10, so 14 bytes are returned, and the casts below cut each int
		// argument to its low byte.
		int nLen = byteSession.length + 1 + 1 + 3 + 1;
		// 加密类型
		byte nEncrypt = 0;

		// start to form message
		AddData(nLen);
		AddData(nEncrypt);
		AddData(byteSession, byteSession.length);
		AddData(PTZCOMMAND);
		AddData((byte) nFunc);
		AddData((byte) nCtrl);
		AddData((byte) nSpeed);

		int len = nLen + 4;
		byte[] buf = new byte[len];
		System.arraycopy(m_szBuffer, 0, buf, 0, len);

		return buf;

	}

	public void freshBuffer() {
		m_szBuffer = new byte[MAX_BUFF_SIZE];
		m_nUsed = 0;

	}

}
