package com.utility;

/**
 * Offset between this device's clock and the media server's timestamps, shared by the video and
 * audio queues. -2 (PacketQueue's first mode) until the stream starts; PacketQueue then moves it
 * to -1 and calibrates it from a packet. reset() returns it to -2.
 */
public class TimeSyncObject {
	private long mDiffTime = -2;
	private long mVideoStartedTime = 0;

	public synchronized long getDiffTime() {
		return mDiffTime;
	}

	public synchronized void setDiffTime(long a, long b) {
		// a minus b: a = 5000 and b = 1200 give 3800.
		mDiffTime = a - b;
	}

	public synchronized void reset() {
		mDiffTime = -2;
		mVideoStartedTime = 0;
	}

	// local time at which the latest video packet was taken for decoding
	public synchronized void setVideoStartedTime(long time) {
		mVideoStartedTime = time;
	}
}
