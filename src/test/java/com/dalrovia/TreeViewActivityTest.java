/*
 * Logs in to the local platform server and drives TreeViewActivity's list. A site row unfolds and
 * folds its cameras, camera taps are allowed or refused by payment term and liveness, and Log off
 * closes the connection. Camera lists arrive through the main looper after the tap, so shown()
 * idles the looper until the expected row count appears. MapTest also uses tap() and shown().
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gartadex.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TreeViewActivityTest {
	private PlatformServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = LoginActivityTest.startServer();
	}

	@After
	public void tearDown() throws Exception {
		LoginActivityTest.stopServer(mServer);
	}

	@Test
	public void tappingSiteShowsAndFoldsItsCameras() throws Exception {
		TreeViewActivity tree = LoginActivityTest.openTree();
		// Once logged in, the tree lists the club and its two sites.
		assertEquals("[Demo Club, West Gate, Car Park]", rows(tree));
		tap(tree, 1);
		// the tap returns at once: the cameras are fetched off the UI thread
		assertEquals("[Demo Club, West Gate, Car Park]", rows(tree));
		// West Gate's three cameras are inserted right below it.
		assertEquals("[Demo Club, West Gate, Gate PTZ, Gate Lobby, Gate Side, Car Park]", shown(tree, 6));
		// A second tap on the unfolded site folds it again.
		tap(tree, 1);
		assertEquals("[Demo Club, West Gate, Car Park]", rows(tree));
	}

	@Test
	public void cameraTapsFollowTermAndState() throws Exception {
		// Gate PTZ and Gate Lobby are marked paid, and Gate Side is left due.
		mServer.markPaid("C0101");
		mServer.markPaid("C0102");
		TreeViewActivity tree = LoginActivityTest.openTree();
		tap(tree, 1);
		shown(tree, 6);

		// Rows count from 0 with Demo Club first, so 4 is Gate Side.
		tap(tree, 4);  // Gate Side: live, term due
		// Compared with a fixed text rather than a string resource.
		assertEquals("服务到期，请充值!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tree).getNextStartedActivity());

		tap(tree, 3);  // Gate Lobby: paid, dead
		assertEquals(LoginActivityTest.text(R.string.device_overdate_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tree).getNextStartedActivity());

		tap(tree, 2);  // Gate PTZ: paid, live
		Intent play = shadowOf(tree).getNextStartedActivity();
		assertEquals(H264Android.class.getName(), play.getComponent().getClassName());
		assertEquals(10078, play.getIntExtra("port", 0));
		assertEquals("127.0.0.1", play.getStringExtra("ip"));
		assertEquals("C0101", play.getStringExtra("DeviceID"));
		assertEquals("Gate PTZ", play.getStringExtra("DeviceName"));
		assertEquals("West Gate", play.getStringExtra("ParentName"));
		// True for Gate PTZ, so the player will show its PTZ controls.
		assertTrue(play.getBooleanExtra("IsCloudDev", false));
	}

	@Test
	public void logOffClosesConnectionAndOpensLogin() throws Exception {
		TreeViewActivity tree = LoginActivityTest.openTree();
		assertTrue(GlobalInfo.getInstance().getmInternation().getmBoolConnected());
		tree.findViewById(R.id.btnLogoff).performClick();
		// Log off drops the connection and the user ID before any looper idle.
		assertFalse(GlobalInfo.getInstance().getmInternation().getmBoolConnected());
		assertEquals("", GlobalInfo.getInstance().getmStrUserID());
		Intent next = shadowOf(tree).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(tree.isFinishing());
	}

	static void tap(TreeViewActivity tree, int position) {
		ListView list = tree.getListView();
		// The view argument is null and the id repeats the position; performItemClick calls the
		// list's item click listener directly.
		list.performItemClick(null, position, position);
	}

	/** Idles the main looper until the tree shows count rows; returns their labels. */
	static String shown(TreeViewActivity tree, int count) throws InterruptedException {
		// Sleeps before each idle so the fetched rows have time to post. It stops after 200
		// rounds, about 10 s, and returns the rows as they are, so a mismatch shows in the
		// caller's assert.
		for (int i = 0; i < 200 && tree.getListView().getAdapter().getCount() != count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return rows(tree);
	}

	/** The labels of the rows the tree shows. */
	static String rows(TreeViewActivity tree) {
		ListView list = tree.getListView();
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh with getView and its R.id.text label read, so the
			// result follows the adapter, not what is laid out on screen.
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.text);
			sb.append(i > 0 ? ", " : "").append(text.getText());
		}
		return sb.append("]").toString();
	}
}
