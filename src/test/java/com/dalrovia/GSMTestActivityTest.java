package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.utility.AudioPacketQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GSMTestActivityTest {
	private static final int CHUNK = 2048, FRAME = 33, CHUNKS = 60;
	private HttpServer mHttp;
	private volatile int mWritten = 0;
	private volatile int mMaxSample = 0;

	private final ShadowAudioTrack.OnAudioDataWrittenListener mAudioListener =
			new ShadowAudioTrack.OnAudioDataWrittenListener() {
				public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
					mWritten += data.length;
					for (int i = 0; i + 1 < data.length; i += 2) {
						mMaxSample = Math.max(mMaxSample, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
					}
				}
			};

	@Before
	public void setUp() throws Exception {
		final byte[] wav = wav(Files.readAllBytes(Paths.get("stubs/media/tone.gsm")));
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mHttp.createContext("/test.wav", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, wav.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(wav);
				}
			}
		});
		mHttp.start();
		System.setProperty("gsm.test.url", "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/test.wav");
		ShadowAudioTrack.addAudioDataListener(mAudioListener);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(mAudioListener);
		System.clearProperty("gsm.test.url");
		mHttp.stop(0);
		AudioPacketQueue.getInstance().Clear();
	}

	/**
	 * The player skips a 44-byte header, reads 2048-byte chunks and decodes the whole 33-byte frames
	 * of each chunk: so after the header each chunk holds 62 raw GSM frames and 2 spare bytes.
	 */
	private static byte[] wav(byte[] gsm) {
		ByteBuffer wav = ByteBuffer.allocate(44 + CHUNK * CHUNKS).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + CHUNK * CHUNKS).put("WAVEfmt ".getBytes()).putInt(16);
		// GSM 6.10, mono, 8000 Hz, 1625 bytes/s, 33-byte blocks
		wav.putShort((short) 0x31).putShort((short) 1).putInt(8000).putInt(1625).putShort((short) FRAME).putShort((short) 0);
		wav.put("data".getBytes()).putInt(CHUNK * CHUNKS);
		int frames = gsm.length / FRAME;
		for (int c = 0, f = 0; c < CHUNKS; c++) {
			for (int i = 0; i < CHUNK / FRAME; i++, f++) {
				wav.put(gsm, (f % frames) * FRAME, FRAME);
			}
			wav.position(wav.position() + CHUNK % FRAME);
		}
		return wav.array();
	}

	@Test
	public void playDecodesTheWavAndStopStopsIt() throws Exception {
		ActivityController<GSMTestActivity> controller = Robolectric.buildActivity(GSMTestActivity.class).setup();
		GSMTestActivity activity = controller.get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		buttons.getChildAt(0).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (mMaxSample < 1000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue("decoded tone reached the AudioTrack", mMaxSample >= 1000);

		buttons.getChildAt(2).performClick();
		int written = mWritten;
		// the download goes on for about 3 s, but nothing more is played
		Thread.sleep(500);
		assertTrue(activity.tstCase.isAlive());
		assertEquals(written, mWritten);
		activity.tstCase.join(10000);
		// Pause or leaving the screen after Stop
		buttons.getChildAt(1).performClick();
		controller.pause().stop();
	}
}
