/*
 * Plays live media from a local MediaServer through the H264Android activity under Robolectric and
 * checks what reaches the screen, the speaker and the network. start() launches the activity and
 * makes an off-screen ARGB bitmap the size of the display. drawFrame() paints the RealPlay view
 * onto that bitmap whenever its decoder has a frame ready, and mAudioListener keeps the loudest
 * sample of every AudioTrack write in mMaxSample. Decoding, buffering and PTZ sends run on the
 * player's own threads, so the tests poll these results with deadlines. tearDown() presses Back on
 * whatever player start() left, so each test also checks that the activity finishes.
 */
package com.dalrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.gartadex.GlobalInfo;
import com.tree.TreeNode;
import com.utility.AudioDataPacket;
import com.utility.AudioPacketQueue;
import com.utility.DataPacket;
import com.utility.PacketQueue;
import com.utility.TimeSyncObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import stubs.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private MediaServer mServer;
	private MediaServer mServer2;
	private H264Android mPlayer;
	private Canvas mCanvas;
	private Bitmap mScreen;
	// loudest 16-bit sample written to any AudioTrack
	private volatile int mMaxSample = 0;

	private final ShadowAudioTrack.OnAudioDataWrittenListener mAudioListener =
			new ShadowAudioTrack.OnAudioDataWrittenListener() {
				public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
					// Samples are read as 16-bit little-endian pairs, and a trailing odd byte is
					// skipped. For example, bytes 0x18, 0xFC give (short) 0xFC18 = -1000, whose
					// absolute value 1000 just meets the tone check.
					for (int i = 0; i + 1 < data.length; i += 2) {
						mMaxSample = Math.max(mMaxSample, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
					}
				}
			};

	@Before
	public void setUp() throws Exception {
		// Snapshots are written under the external storage directory, which the first test checks,
		// so storage has to report itself mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The listener is added through a static call on ShadowAudioTrack, so tearDown removes it
		// again.
		ShadowAudioTrack.addAudioDataListener(mAudioListener);
		// GlobalInfo is a process-wide singleton; clearing it here and in tearDown keeps camera
		// maps and login state from passing between tests.
		GlobalInfo.getInstance().clearInfo();
		// Opened on port 0; the tests read the port actually used through getPort().
		mServer = new MediaServer(0);
	}

	@After
	public void tearDown() throws Exception {
		// Set only when a test called start(); pressing Back must then finish the activity, which
		// the assertion checks.
		if (mPlayer != null) {
			mPlayer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(mPlayer.isFinishing());
		}
		// The AudioPlayer singleton is stopped here so that no playback carries into the next
		// test.
		AudioPlayer.getInstance().stopPlayer();
		ShadowAudioTrack.removeAudioDataListener(mAudioListener);
		mServer.close();
		// Only the Next test opens a second server.
		if (mServer2 != null) {
			mServer2.close();
		}
		GlobalInfo.getInstance().clearInfo();
	}

	@Test
	public void playsVideoAndAudioTakesSnapshotAndSendsPtz() throws Exception {
		// ptz goes in as the IsCloudDev extra, which decides whether the PTZ buttons checked below
		// are shown.
		RealPlay view = start("cam1", mServer.getPort(), true);

		// scaled to the screen first; the picture has the file's colours, not the black background
		assertEquals(mScreen.getWidth(), drawFrame(view));
		assertArrayEquals(new int[] { 176, 144 }, view.srcBitmapSize);
		// colours() samples every eighth pixel, and a plain background alone would give very few
		// values, so more than four means picture content was drawn.
		assertTrue(colours(mScreen) > 4);
		// a tap switches to the original size
		view.performClick();
		// The size change may take effect a few frames after the click, so up to ten frames are
		// drawn while waiting for a width of 176.
		assertTrue(drawUntilWidth(view, 176));

		// Audio is written on its own thread, so the test waits up to 10 s for a sample whose
		// magnitude is 1000 or more.
		long deadline = System.currentTimeMillis() + 10000;
		while (mMaxSample < 1000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue("GSM tone reached the AudioTrack", mMaxSample >= 1000);

		// snapshot() returns the file path named in the toast, or null when no such toast came.
		String name = snapshot(view);
		assertTrue(name, name.startsWith(Environment.getExternalStorageDirectory().getPath()));
		byte[] head = new byte[3];
		try (FileInputStream in = new FileInputStream(new File(name))) {
			assertEquals(3, in.read(head));
		}
		// A JPEG file begins with the start-of-image marker FF D8, followed by the FF of the next
		// marker, so these three bytes show that a JPEG was written.
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff }, head);
		assertNull(view.getCapturedName());

		// the bar and the PTZ pad lie within the screen's width
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		for (String word : new String[] { "Stop", "Snapshot", "Previous", "Next", "Up", "Down", "Left", "Right", "Halt" }) {
			Button shown = button(word);
			shown.getLocationOnScreen(at);
			// The right edge, x plus width, must not pass the bitmap's width, which equals the
			// display width.
			assertTrue(word, shown.isShown() && shown.getWidth() > 0 && at[0] + shown.getWidth() <= mScreen.getWidth());
		}
		// Each click should reach the server as a command, which the server records in
		// ptzCommands.
		button("Left").performClick();
		button("Halt").performClick();
		deadline = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for both commands to be recorded.
		while (mServer.ptzCommands.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// each command comes on its own connection, so they may be recorded in either order
		String got = Arrays.toString(mServer.ptzCommands.get(0)) + Arrays.toString(mServer.ptzCommands.get(1));
		assertTrue(got, got.contains("[1, 4, 4]") && got.contains("[1, 0, 4]"));
	}

	@Test
	public void nextPlaysTheNextCameraTheTreeWouldOpen() throws Exception {
		// A second server for cam4, the only camera that Next should reach.
		mServer2 = new MediaServer(0);
		LinkedList<TreeNode> cameras = new LinkedList<TreeNode>();
		// the first camera's server is down: its buffer thread sleeps, waiting for data
		mServer.close();
		// cam1 keeps the closed server's port, so the player connects, gets no data and its buffer
		// thread waits.
		cameras.add(camera("cam1", mServer.getPort(), true, false));
		// Not alive, so Next has to skip it; "due" below is alive but marked at term and is
		// skipped as well.
		cameras.add(camera("dead", 1, false, false));
		TreeNode due = camera("due", 2, true, false);
		due.setmBoolAtTerm(true);
		cameras.add(due);
		cameras.add(camera("cam4", mServer2.getPort(), true, true));
		// Registered under "site", the same parent name that camera() gives every node.
		GlobalInfo.getInstance().getmMapNode().put("site", cameras);

		RealPlay view = start("cam1", mServer.getPort(), false);
		// ptz is false, so the Up button is hidden.
		assertFalse(button("Up").isShown());

		// nothing before the first camera
		button("Previous").performClick();
		// nPort is the port the view plays from; Previous at the first camera leaves it on cam1.
		assertEquals(mServer.getPort(), view.nPort);

		// Next while the buffer thread has just begun its one-second sleep
		int slept = view.bufSleepTimes;
		// Spins until bufSleepTimes changes, which means the buffer thread has just entered
		// another sleep, so Next lands while it sleeps.
		while (view.bufSleepTimes == slept) {
			Thread.sleep(5);
		}
		button("Next").performClick();
		// Next passed over "dead" and "due" and switched to cam4 on the second server.
		assertEquals(mServer2.getPort(), view.nPort);
		assertTrue(button("Up").isShown());
		assertTrue(drawFrame(view) > 0);
		// Snapshot names carry the camera ID, so this file must be cam4's.
		assertTrue(snapshot(view).contains("/cam4-"));
		// the sleeping thread has woken by now and left: one buffer thread decodes
		Thread.sleep(1200);
		int buffers = 0;
		// Counts live threads whose stack mentions BufferThreadProc. Exactly one shows that the
		// old thread left after waking instead of running beside the new one.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			buffers += Arrays.toString(stack).contains("BufferThreadProc") ? 1 : 0;
		}
		assertEquals(1, buffers);
	}

	@Test
	public void queuesTakePacketsWhileTheirReaderWaitsForTheHead() throws Exception {
		TimeSyncObject diff = new TimeSyncObject();
		diff.setDiffTime(1500, 0);
		// each head packet is due about a second (audio) or half a second (video) from now
		final AudioPacketQueue audio = new AudioPacketQueue();
		audio.setTimeDiffObj(diff);
		AudioDataPacket audioHead = new AudioDataPacket();
		audioHead.setTimeStamp(System.currentTimeMillis() - 1500);
		audio.InsertDataPacket(audioHead);
		final PacketQueue video = new PacketQueue();
		video.setTimeDiffObj(diff);
		DataPacket videoHead = new DataPacket();
		videoHead.setTimeStamp(System.currentTimeMillis() - 1500);
		video.InsertDataPacket(videoHead);
		// Each reader blocks in GetDataPacket until its head packet is due.
		Thread audioReader = new Thread() {
			public void run() {
				audio.GetDataPacket();
			}
		};
		Thread videoReader = new Thread() {
			public void run() {
				video.GetDataPacket();
			}
		};
		audioReader.start();
		videoReader.start();
		// Gives both readers time to start waiting on their heads.
		Thread.sleep(100);
		// These inserts run on the test thread while the readers still wait. If an insert had to
		// wait for its reader, the readers would already be dead by the asserts below.
		audio.InsertDataPacket(new AudioDataPacket());
		video.InsertDataPacket(new DataPacket());
		assertTrue("audio insert waited for the reader", audioReader.isAlive());
		assertTrue("video insert waited for the reader", videoReader.isAlive());
		audioReader.join();
		videoReader.join();
		// Each reader took only the head, so the packet inserted second is the one left in each
		// queue.
		assertEquals(1, audio.GetSize());
		assertEquals(1, video.GetSize());
	}

	// presses Snapshot and draws frames until the toast names the picture
	private String snapshot(RealPlay view) throws InterruptedException {
		button("Snapshot").performClick();
		// Up to 100 rounds, each drawing a frame and advancing the main looper by 200 ms (about 20
		// s of looper time), so the toast posted once the picture is saved gets shown.
		for (int i = 0; i < 100; i++) {
			drawFrame(view);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && toast.endsWith(".jpg")) {
				return toast;
			}
		}
		return null;
	}

	private TreeNode camera(String id, int port, boolean alive, boolean ptz) {
		return new TreeNode(id, id, true, false, "site", 2, false, "127.0.0.1", port, alive, ptz);
	}

	private RealPlay start(String id, int port, boolean ptz) {
		// The extras the player reads are the address, port, name, ID and IsCloudDev, which
		// decides whether the PTZ controls show.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("ip", "127.0.0.1");
		intent.putExtra("port", port);
		intent.putExtra("DeviceName", id);
		intent.putExtra("DeviceID", id);
		intent.putExtra("IsCloudDev", ptz);
		// Kept in mPlayer so that tearDown closes it.
		mPlayer = Robolectric.buildActivity(H264Android.class, intent).setup().get();
		mScreen = Bitmap.createBitmap(mPlayer.getResources().getDisplayMetrics().widthPixels,
				mPlayer.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mScreen);
		// The live view is the ViewFlipper's first child.
		return (RealPlay) ((ViewFlipper) mPlayer.findViewById(R.id.viewFlipper)).getChildAt(0);
	}

	// draws the next decoded frame as the UI would; its width, or -1 when none came in 10 s
	private int drawFrame(RealPlay view) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			Bitmap frame = view.videoBitmap;
			// A frame is drawn only once the decoder reports done and the bitmap has not been
			// recycled.
			if (view.isDecodeDone && frame != null && !frame.isRecycled()) {
				view.draw(mCanvas);
				return frame.getWidth();
			}
			Thread.sleep(10);
		}
		return -1;
	}

	private boolean drawUntilWidth(RealPlay view, int width) throws InterruptedException {
		// Returns true at the first of up to ten drawn frames whose width matches; the -1 from a
		// timed-out frame never matches.
		for (int i = 0; i < 10; i++) {
			if (drawFrame(view) == width) {
				return true;
			}
		}
		return false;
	}

	private static int colours(Bitmap bitmap) {
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int y = 0; y < bitmap.getHeight(); y += 8) {
			for (int x = 0; x < bitmap.getWidth(); x += 8) {
				seen.add(bitmap.getPixel(x, y));
			}
		}
		return seen.size();
	}

	private Button button(String word) {
		// Searching starts at the button bar's parent, so buttons beside the bar, such as the PTZ
		// pad, are found too.
		return find((ViewGroup) mPlayer.findViewById(R.id.view_button_bar).getParent(), word);
	}

	private static Button find(ViewGroup group, String word) {
		// Depth-first in child order, returning the first Button whose text equals word;
		// contentEquals compares the CharSequence from getText without converting it.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && word.contentEquals(((Button) child).getText())) {
				return (Button) child;
			}
			Button inner = child instanceof ViewGroup ? find((ViewGroup) child, word) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
