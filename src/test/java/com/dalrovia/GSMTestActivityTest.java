/*
 * Checks GSMTestActivity end to end: it plays the tone from a WAV served by WavServer through
 * AudioTrack, plays it again after the download ends, and stops writing on Stop. A
 * ShadowAudioTrack listener counts the bytes written and keeps the peak 16-bit sample. setUp
 * points gsm.test.url at the server, and tearDown empties the shared AudioPacketQueue so packets
 * do not leak into later tests.
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.ViewGroup;

import com.utility.AudioPacketQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.WavServer;

@RunWith(RobolectricTestRunner.class)
public class GSMTestActivityTest {
	private WavServer mHttp;
	/**
	 * volatile because the listener may run on the audio thread while the test thread reads these.
	 */
	private volatile int mWritten = 0;
	private volatile int mMaxSample = 0;

	private final ShadowAudioTrack.OnAudioDataWrittenListener mAudioListener =
			new ShadowAudioTrack.OnAudioDataWrittenListener() {
				public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
					mWritten += data.length;
					for (int i = 0; i + 1 < data.length; i += 2) {
						// Samples are little-endian 16-bit: bytes 0xE8, 0x03 give 1000, and 0x18,
						// 0xFC give -1000 after the short cast, so the absolute value is 1000.
						mMaxSample = Math.max(mMaxSample, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
					}
				}
			};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port.
		mHttp = new WavServer(0);
		System.setProperty("gsm.test.url", mHttp.getUrl());
		ShadowAudioTrack.addAudioDataListener(mAudioListener);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(mAudioListener);
		System.clearProperty("gsm.test.url");
		mHttp.close();
		AudioPacketQueue.getInstance().Clear();
	}

	@Test
	public void playDecodesTheWavAgainAndStopStopsIt() throws Exception {
		ActivityController<GSMTestActivity> controller = Robolectric.buildActivity(GSMTestActivity.class).setup();
		GSMTestActivity activity = controller.get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		buttons.getChildAt(0).performClick();
		assertTrue("decoded tone reached the AudioTrack", toneHeard());
		// Play once the download has ended plays again
		activity.tstCase.join(10000);
		// Resetting the peak makes the second toneHeard measure only the second Play.
		mMaxSample = 0;
		buttons.getChildAt(0).performClick();
		assertTrue("the second Play reached the AudioTrack", toneHeard());

		buttons.getChildAt(2).performClick();
		int written = mWritten;
		// the download goes on for about 3 s, but nothing more is played
		Thread.sleep(500);
		assertTrue(activity.tstCase.isAlive());
		// Equal counts mean nothing was written to the AudioTrack after Stop.
		assertEquals(written, mWritten);
		activity.tstCase.join(10000);
		// Pause or leaving the screen after Stop
		buttons.getChildAt(1).performClick();
		controller.pause().stop();
	}

	private boolean toneHeard() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// A peak of 1000 separates the tone from silence; the loop polls every 20 ms for up to 10
		// s.
		while (mMaxSample < 1000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		return mMaxSample >= 1000;
	}
}
