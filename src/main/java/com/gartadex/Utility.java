/*
 * Converts between string lists and a GB2312 byte packet, and wraps and unwraps raw payloads in
 * the same framing. A packet starts with a 4-byte little-endian length, then one unused byte; the
 * payload begins at offset 5 and one trailing byte ends it. The header value counts every byte
 * after the length field, that is, the payload plus 2. Inside a string-list payload, each string
 * is preceded by its 4-byte byte length.
 */
package com.gartadex;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Vector;

public class Utility {
	//字节转整数
	public static int bytesToInt(byte[] byteArray, int intBegin)
	{
		int intValue = 0;
		// Fewer than 4 bytes from intBegin returns -1. Otherwise the byte at intBegin is the
		// lowest, so {0x10,0,0,0} gives 16.
		if(byteArray.length < intBegin+4)
		{
			intValue = -1;
		}
		else
		{
			for (int i = intBegin+3; i >= intBegin; i--) {
				int shift = (i-intBegin) * 8;
				intValue |= (byteArray[i] & 0xFF) << shift;
			}
		}
		return intValue;
	}
	
	//从字节数组转换到list形式,返回vector<string>
	public static Vector<String> byteToStrList(byte[] byteArray, int intLen)
	{
		Vector<String> vecStrList = new Vector<String>();
		// Parsing starts after the 4-byte length and the unused byte, and intLen counts only
		// payload bytes.
		int intPos = 5;
		while(intLen > 0)
		{
			int intTemp = bytesToInt(byteArray, intPos);
			intPos += 4;
			intLen -= 4;
			
			String strTemp = "";
			// A zero or negative length yields an empty string and consumes no string bytes.
			if(intTemp > 0)
			{
				// A declared length larger than the bytes left stops parsing and returns the
				// strings read so far.
				if(intLen < intTemp)
					return vecStrList;
				byte[] byteTempArray = new byte[intTemp];
				System.arraycopy(byteArray, intPos, byteTempArray, 0, intTemp);
				
				try {
					strTemp = new String(byteTempArray,"gb2312");
				}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				}
			}
			vecStrList.add(strTemp);
			
			intPos += intTemp;
			intLen -= intTemp;
		}
		return vecStrList;
	}
	
	//把由vector<string>转成字节数组
	public static byte[] strListTobytes(Vector<String> vecStrList)
	{		
		byte[] bytes = null;
		try{
			int intLen = getStrListLength(vecStrList);
			// An empty list still gets one payload byte. The buffer is then 7 bytes, with header
			// value 3.
			intLen = intLen>0?intLen:1;//长度至少为1
			int intPos = 0;
			bytes = new byte[intLen+4+2];
			byte[] byteHead = intToByteArray(intLen+2);
			System.arraycopy(byteHead,0,bytes,intPos,4);
			intPos += 5;
			for(String strTemp:vecStrList)
			{
				// Empty strings are written as a zero length with no bytes, which byteToStrList
				// reads back as "".
				if("".equals(strTemp))
				{
					byteHead = intToByteArray(0);
					System.arraycopy(byteHead,0,bytes,intPos,4);
					intPos += 4;
				}
				else
				{
					byte[] byteStrTemp = strTemp.getBytes(Charset.forName("gb2312"));
					byteHead = intToByteArray(byteStrTemp.length);
					System.arraycopy(byteHead,0,bytes,intPos,4);
					intPos += 4;
					System.arraycopy(byteStrTemp,0,bytes,intPos,byteStrTemp.length);
					intPos += byteStrTemp.length;
				}
			}
		}catch(InternalError e)
		{
			e.printStackTrace();
		}
			return bytes;
	}
	
	//把vector<string>求长度，包括int 所占的4个长度
	public static int getStrListLength(Vector<String> vecStrList)
	{
		int intLen = 0;
		for (String strTemp:vecStrList)
		{
			// For example, ["ab", ""] gives 4+2+4+0 = 10.
			intLen += 4;
			byte[] byteTemp = strTemp.getBytes(Charset.forName("gb2312"));
			intLen +=  byteTemp.length;
		}		
		return intLen;
	}
	
	//int ---> byte[]
	public static byte[] intToByteArray(int intDst){  
		byte result[] = new byte[4];  
		for(int j=0;j<result.length;j++){  
			// Byte j holds bits 8j to 8j+7, the same little-endian order that bytesToInt reads.
			int temp = intDst>>(j*8) &0xff;
			result[j] = (byte)temp;
		}
		return result;
	}
	public static String reverseString(String strDst)
	{
		String strResult = "";
		for(int i=strDst.length()-1;i>=0;i--)
		{
			strResult += strDst.charAt(i);
		}
		return strResult;
	}
	//xml字符串转换成byte[] 且添加包头协议。
	public static byte[] createPacket(byte[] xmlStrArray)
	{
		byte[] bytes = null;
		try{
			// For a 10-byte payload, intLen is 12 and the buffer is 16 bytes, with the payload at
			// offsets 5 to 14.
			int intLen = xmlStrArray.length+2;
			intLen = intLen>0?intLen:1;
			
			int intPos = 0;
			bytes = new byte[intLen+4];
			System.arraycopy(Utility.intToByteArray(intLen), 0,bytes,intPos, 4);
			intPos += 5;
			System.arraycopy(xmlStrArray, 0, bytes, intPos,xmlStrArray.length);
			
		}catch(InternalError e)
		{
			e.printStackTrace();
		}
		return bytes;
	}
	//去除包头协议返回byte[]
	public static byte[] decodePacket(byte[] xmlStrArray)
	{
		// Drops the 5 leading bytes (length and unused byte) and the one trailing byte, so the
		// input must be at least 6 bytes long.
		byte[] bytes = new byte[xmlStrArray.length-6];
		System.arraycopy(xmlStrArray, 5, bytes,0, bytes.length);
		return bytes;
	}
}
