/*
 * Plays GSM-encoded audio on its own thread. It takes packets from the shared AudioPacketQueue,
 * decodes them with one shared GSMDecoder and writes the PCM to an Android AudioTrack. getInstance
 * lazily builds the single player, and it sets up the track and starts the thread only when the
 * player is not running. It resumes playback on every call. stopPlayer clears the running flag so
 * the loop ends, releases the track, drops the instance and empties the queue, so the next
 * getInstance builds a fresh player and thread.
 */
package com.dalrovia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.utility.AudioDataPacket;
import com.utility.AudioPacketQueue;
import com.utility.TimeSyncObject;

import gsm.com.GSMDecoder;

public class AudioPlayer extends Thread {

	public static String TAG = "AudioPlayer";
	public void setTimeDiffObj(TimeSyncObject timeDiffObj) {
		this.mTimeDiffObj = timeDiffObj;
	}

	private TimeSyncObject mTimeDiffObj;


	private static AudioPlayer instance = null;
	private static GSMDecoder gsmDecoder = null;
	private AudioTrack audioTrack = null;
	/**
	 * Volatile so that when stopPlayer clears it on another thread, the loop in run sees the
	 * change and ends.
	 */
	private volatile boolean isStarted = false;
	private long startPlayTime = 0;
	private long startPacketTime = 0;

	public static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
			gsmDecoder = new GSMDecoder();
		}

		if (!instance.isStarted) {
			instance.initPlayer();
			Log.v(TAG, "start player thread");
			instance.start();
		}
		// Runs on every getInstance call, so a paused player starts playing again when it is
		// fetched.
		instance.resumePlayer();

		return instance;
	}

	private void initPlayer() {
		// The format is 22050 Hz, mono, 16-bit PCM, and the track buffer is twice the platform
		// minimum.
		int minBufferSize = AudioTrack.getMinBufferSize(22050,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		Log.v(TAG, "minBufferSize = " + minBufferSize);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume());
		Log.v(TAG, "initAudioTrack over");
		// Set before start() so that the loop in run sees true on its first check.
		isStarted = true;
	}

	public void stopPlayer() {
		audioTrack.stop();
		audioTrack.release();
		isStarted = false;

		instance.interrupt();
		instance = null;

		AudioPacketQueue.getInstance().Clear();
	}

	public void pausePlayer() {
		audioTrack.pause();
	}

	public void resumePlayer() {
		audioTrack.play();
	}

	@Override
	public void run() {
		Log.v(TAG, "isStarted = " + isStarted);

		while (isStarted) {							
			// a packet that fails to decode or play is dropped; the next one plays
			try {
				AudioDataPacket packet = AudioPacketQueue.getInstance()
						.GetDataPacket();
				if (packet != null) {
					byte[] buffer = packet.getDataBuff();
					byte[] decodedBuf = gsmDecoder.gsmDecodeAudioData(buffer,
							buffer.length);
					audioTrack.write(decodedBuf, 0, decodedBuf.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
