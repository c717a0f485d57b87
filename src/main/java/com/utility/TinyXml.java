/*
 * encodeA writes an S_Data as GB2312 XML bytes with every attribute escaped, and decodeA parses
 * such bytes back with the DOM parser. md5 hashes text for callers elsewhere.
 */
package com.utility;

import android.util.Log;

import com.gartadex.S_Data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML text of a platform command, in GB2312:
 * <cmd id=".." name=".." type=".."><param key=".." value=".."/>...</cmd>
 */
public class TinyXml {
	private static final String TAG = "TinyXml";
	private static final String CHARSET = "GB2312";

	public byte[] encodeA(S_Data data) {
		// Naming GB2312 in the declaration lets the parser read the bytes with the same charset
		// they were encoded in.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + CHARSET + "\"?>");
		sb.append("<cmd id=\"").append(escape(data.commandId));
		sb.append("\" name=\"").append(escape(data.commandName));
		sb.append("\" type=\"").append(escape(data.type)).append("\">");
		// Params are written in the iteration order of data.params.
		for (Map.Entry<String, String> param : data.params.entrySet()) {
			// a key without a value is left out, so it reads back as null
			if (param.getValue() == null)
				continue;
			sb.append("<param key=\"").append(escape(param.getKey()));
			sb.append("\" value=\"").append(escape(param.getValue())).append("\"/>");
		}
		sb.append("</cmd>");
		try {
			// getBytes does not throw on characters GB2312 cannot map; it writes the charset's
			// replacement bytes instead.
			return sb.toString().getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** An unreadable text gives an S_Data with no keys. */
	public S_Data decodeA(byte[] byteXml) {
		S_Data data = new S_Data();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(byteXml)).getDocumentElement();
			// getAttribute returns an empty string, not null, for a missing attribute.
			data.commandId = root.getAttribute("id");
			data.commandName = root.getAttribute("name");
			data.type = root.getAttribute("type");
			// Matches param elements at any depth, in document order.
			NodeList params = root.getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				data.put(param.getAttribute("key"), param.getAttribute("value"));
			}
		} catch (Exception e) {
			Log.e(TAG, "decodeA: " + e);
		}
		return data;
	}

	/** lower-case hex MD5 of the text's UTF-8 bytes */
	public static String md5(String strText) {
		try {
			byte[] byteDigest = MessageDigest.getInstance("MD5").digest(strText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : byteDigest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * null becomes an empty attribute. Newline, CR and tab become character references, because
	 * XML attribute normalization would turn literal ones into spaces. An apostrophe needs no
	 * escape inside double quotes.
	 */
	private static String escape(String strText) {
		if (strText == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : strText.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
