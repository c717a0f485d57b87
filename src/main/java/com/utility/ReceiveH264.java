package com.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Receives one camera's stream from its media server. After the login request every frame is
 * laid out as BuildMessage builds its messages: a 4-byte little-endian length of what follows,
 * the encrypt byte, the reversed session, the type byte, an 8-byte little-endian timestamp in ms
 * and the payload (one H.264 NAL unit with its start code, or whole 33-byte GSM frames).
 * Video goes to the given queue, audio to the shared AudioPacketQueue.
 */
public class ReceiveH264 extends Thread {
	public static final String TAG = "ReceiveH264";

	public static final byte MSG_VIDEO = 2;
	public static final byte MSG_AUDIO = 3;
	// encrypt byte, session and type byte come before the timestamp
	private static final int HEAD_SIZE = 1 + 4 + 1;
	/**
	 * A length below 14 (head plus timestamp) or above 2,000,000 ends the stream instead of
	 * allocating a buffer for it.
	 */
	private static final int MAX_FRAME_SIZE = 2000000;

	private String mStrIP;
	private int mIntPort;
	private PacketQueue mPacketQueue;
	private Socket mSocket = null;
	private volatile boolean mBoolStopped = false;
	private PTZSendSocket mPTZSocket = null;

	// frame rate from the timestamps of the video frames received so far, -1 until known
	private volatile int mIntFrameRate = -1;
	private long mLongRateStartStamp = -1;
	private long mLongLastStamp = -1;
	private int mIntRateFrames = 0;

	public ReceiveH264(String ip, int port, PacketQueue queue) {
		mStrIP = ip;
		mIntPort = port;
		mPacketQueue = queue;
	}

	public int getFrameRate() {
		return mIntFrameRate;
	}

	public void run() {
		try {
			Socket socket = new Socket(mStrIP, mIntPort);
			// StopTcpReceive may run while connect is still pending. It then found mSocket null,
			// so the new socket is closed here instead.
			synchronized (this) {
				if (mBoolStopped) {
					socket.close();
					return;
				}
				mSocket = socket;
			}
			OutputStream out = socket.getOutputStream();
			out.write(BuildMessage.getInstance().BuildMediaLoginRequest());
			out.flush();
			Log.d(TAG, "logged in to " + mStrIP + ":" + mIntPort);

			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			byte[] head = new byte[HEAD_SIZE];
			// StopTcpReceive closes the socket, so a read blocked here throws and run ends.
			while (!mBoolStopped) {
				int nLen = (int) readLittleEndian(in, 4);
				// nLen counts head, timestamp and payload: a 1000-byte NAL unit gives 1014. A
				// frame of exactly 14 has an empty payload.
				if (nLen < HEAD_SIZE + 8 || nLen > MAX_FRAME_SIZE) {
					Log.e(TAG, "bad frame length " + nLen);
					break;
				}
				in.readFully(head);
				long timeStamp = readLittleEndian(in, 8);
				byte[] payload = new byte[nLen - HEAD_SIZE - 8];
				in.readFully(payload);
				// head[5] is the type byte. Frames of other types are read whole and dropped,
				// which keeps the stream in step.
				if (head[HEAD_SIZE - 1] == MSG_VIDEO) {
					DataPacket packet = new DataPacket();
					packet.setDataBuff(payload);
					packet.setnBuffLen(payload.length);
					packet.setTimeStamp(timeStamp);
					countFrame(timeStamp);
					mPacketQueue.InsertDataPacket(packet);
				} else if (head[HEAD_SIZE - 1] == MSG_AUDIO) {
					AudioDataPacket packet = new AudioDataPacket();
					packet.setDataBuff(payload);
					packet.setnBuffLen(payload.length);
					packet.setTimeStamp(timeStamp);
					AudioPacketQueue.getInstance().InsertDataPacket(packet);
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "receive ended: " + e.getMessage());
		} finally {
			closeSocket();
		}
	}

	// the NAL units of one frame share its timestamp; the rate is taken over a second of stream
	private void countFrame(long timeStamp) {
		if (timeStamp == mLongLastStamp) {
			return;
		}
		mLongLastStamp = timeStamp;
		if (mLongRateStartStamp < 0) {
			mLongRateStartStamp = timeStamp;
			mIntRateFrames = 0;
		} else if (timeStamp - mLongRateStartStamp >= 1000) {
			// At 25 fps the stamps run 0, 40 … 960 (25 frames), and the frame at 1000 gives 25 ×
			// 1000 / 1000 = 25. That frame then opens the next window.
			mIntFrameRate = (int) (mIntRateFrames * 1000 / (timeStamp - mLongRateStartStamp));
			mLongRateStartStamp = timeStamp;
			mIntRateFrames = 0;
		}
		mIntRateFrames++;
	}

	private static long readLittleEndian(InputStream in, int nBytes) throws IOException {
		long value = 0;
		for (int i = 0; i < nBytes; i++) {
			// End of stream becomes an IOException, so run ends through its catch.
			int b = in.read();
			if (b < 0) {
				throw new IOException("stream closed");
			}
			// Byte i is shifted by 8·i: 10 27 00 00 gives 0x2710 = 10000.
			value |= ((long) b) << (8 * i);
		}
		return value;
	}

	private synchronized void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "socket close exception");
		}
	}

	public synchronized void SendPTZCommand(int nFunc, int nCtrl, int nSpeed) {
		// The PTZ socket is opened on the first command, to the stream's own IP and port.
		if (mPTZSocket == null) {
			mPTZSocket = new PTZSendSocket();
			mPTZSocket.setIPPort(mStrIP, mIntPort);
			mPTZSocket.connect();
		}
		mPTZSocket.SendPTZCommand(nFunc, nCtrl, nSpeed);
	}

	// closes the stream; run() then ends
	public synchronized void StopTcpReceive() {
		// The flag is set before the close, so the loop does not start another read.
		mBoolStopped = true;
		closeSocket();
		if (mPTZSocket != null) {
			mPTZSocket.closeSocket();
		}
	}
}
