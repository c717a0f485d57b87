package com.gartadex;

import android.util.Log;

import com.utility.TinyXml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the platform server over one TCP connection. A packet is a 4-byte little-endian
 * length L and then L bytes, as Utility.createPacket and Utility.strListTobytes build them.
 * Calls come from LoginThread, the tree's fetch threads and goMapThread, so one request and its
 * reply run at a time; no connection or no reply gives null.
 */
public class Internation {
	private static final String TAG = "Internation";

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private Socket mSocket = null;
	private DataInputStream mInput = null;
	private OutputStream mOutput = null;
	private boolean mBoolConnected = false;

	/**
	 * 0 is the configured server (system properties platform.host and platform.port), the only
	 * one there is; a connection left open from an earlier login is closed first.
	 */
	public synchronized void connectToServer(int intServer) {
		// Closing first means a second login never holds two sockets.
		close();
		String strHost = System.getProperty("platform.host", "127.0.0.1");
		int intPort = Integer.getInteger("platform.port", 9100);
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(strHost, intPort), CONNECT_TIMEOUT);
			// A server that stays silent for 10 s makes readFully throw, and request then drops
			// the connection.
			mSocket.setSoTimeout(READ_TIMEOUT);
			mInput = new DataInputStream(mSocket.getInputStream());
			mOutput = mSocket.getOutputStream();
			mBoolConnected = true;
			Log.v(TAG, "connected to " + strHost + ":" + intPort);
		} catch (IOException e) {
			Log.e(TAG, "connect to " + strHost + ":" + intPort + " failed: " + e);
			// Drops the streams of a half-made connection and leaves mBoolConnected false.
			close();
		}
	}

	public synchronized boolean getmBoolConnected() {
		return mBoolConnected;
	}

	public synchronized void close() {
		mBoolConnected = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close: " + e);
			}
		}
		mSocket = null;
		mInput = null;
		mOutput = null;
	}

	/** 登陆, returns the reply's XML body */
	public synchronized byte[] login(String strUser, String strPsw, String strDevKey) {
		return sendXml(new TnetLoginCheck(strUser, strPsw, strDevKey).getSDataObj(1));
	}

	/**
	 * Site list of the user in the login reply (GlobalInfo has no user ID yet at this point);
	 * returns the reply's XML body.
	 */
	public synchronized byte[] getNodeInfo(TnetReLoginCheck tnetReLoginCheck) {
		S_Data cmd = new S_Data();
		cmd.commandId = "i";
		cmd.commandName = "1002";
		cmd.type = "View-CS";
		cmd.put("userid", tnetReLoginCheck.getmStrUserID());
		return sendXml(cmd);
	}

	/** Cameras of one site; returns the reply's XML body. */
	public synchronized byte[] getDeviceInfo(String strNodeId) {
		return sendXml(new NetGetSxtInfo().getDeviceNode(strNodeId));
	}

	/** Map sites; returns the whole reply packet, header included. */
	public synchronized byte[] getMapNodeInfo() {
		return request(Utility.strListTobytes(new TnetCliGetMapInfo().getMapNodeStrList()));
	}

	private byte[] sendXml(S_Data cmd) {
		// decodePacket receives the whole packet, length field included.
		byte[] bytePacket = request(Utility.createPacket(new TinyXml().encodeA(cmd)));
		if (bytePacket == null)
			return null;
		return Utility.decodePacket(bytePacket);
	}

	/** Sends one packet and reads the reply packet whole (length field included). */
	private byte[] request(byte[] bytePacket) {
		// Nothing is written while there is no connection.
		if (!mBoolConnected)
			return null;
		try {
			mOutput.write(bytePacket);
			mOutput.flush();
			byte[] byteHead = new byte[4];
			mInput.readFully(byteHead);
			int intLen = Utility.bytesToInt(byteHead, 0);
			// a reply always holds the spare byte before its body and the one after it
			if (intLen < 2)
				throw new IOException("bad packet length " + intLen);
			// Length field plus body: L = 100 gives a 104-byte array, with the four head bytes
			// copied to its front.
			byte[] byteReply = new byte[intLen + 4];
			System.arraycopy(byteHead, 0, byteReply, 0, 4);
			mInput.readFully(byteReply, 4, intLen);
			return byteReply;
		} catch (IOException e) {
			// the stream is out of step after a failed read: drop the connection
			Log.e(TAG, "request failed: " + e);
			close();
			return null;
		}
	}
}
