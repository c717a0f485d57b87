/*
 * Reaches the Map activity from the tree's context menu and checks its pins. West Gate's pin is on
 * the first overlay and Car Park's on the second. A tap on the first starts the player for Gate
 * PTZ, while a tap on the second only brings an alert. The test runs against the local platform
 * server through LoginActivityTest's helpers; taps go through MapView's touch handling, and each
 * result is awaited by idling the main looper.
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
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
	public void mapModeShowsPinsAndLivePinPlaysFirstCamera() throws Exception {
		// Marked paid, so Gate PTZ is a camera the map may play.
		mServer.markPaid("C0101");
		TreeViewActivity tree = LoginActivityTest.openTree();
		TreeViewActivityTest.tap(tree, 1);  // West Gate's cameras are cached
		TreeViewActivityTest.shown(tree, 6);

		// The tree's context menu appears as an AlertDialog whose first item is the map mode.
		tree.openContextMenu(tree.getListView());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LoginActivityTest.text(R.string.map_mode), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Intent next = LoginActivityTest.nextStarted(tree);
		assertEquals(Map.class.getName(), next.getComponent().getClassName());

		Map map = Robolectric.buildActivity(Map.class, next).setup().get();
		MapView mapView = map.findViewById(R.id.map);
		// Overlay 0 holds West Gate's pin and overlay 1 Car Park's; each has one pin here.
		ItemizedOverlay<?> live = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		ItemizedOverlay<?> dead = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		assertEquals(1, live.size());
		assertEquals("West Gate", live.getItem(0).getTitle());
		assertEquals(1, dead.size());
		assertEquals("Car Park", dead.getItem(0).getTitle());

		// a dead pin only gets a notice
		tapPin(mapView, dead);
		// confirm() closes the notice, and no activity follows.
		confirm();
		assertNull(shadowOf(map).getNextStartedActivity());

		tapPin(mapView, live);
		confirm();
		Intent play = shadowOf(map).getNextStartedActivity();
		assertEquals(H264Android.class.getName(), play.getComponent().getClassName());
		// The pin's intent carries West Gate's first camera, Gate PTZ, with the port taken from
		// the platform data.
		assertEquals("C0101", play.getStringExtra("DeviceID"));
		assertEquals("Gate PTZ", play.getStringExtra("DeviceName"));
		assertEquals(10078, play.getIntExtra("port", 0));
		assertEquals("127.0.0.1", play.getStringExtra("ip"));
	}

	@Test
	public void emptyMapAlertReturnsToTree() throws Exception {
		// Started with no intent, the map shows an alert whose confirm returns to the tree.
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		confirm();
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(TreeViewActivity.class.getName(), next.getComponent().getClassName());
		// Building the tree from that intent checks that it can start from it.
		Robolectric.buildActivity(TreeViewActivity.class, next).setup();
	}

	/** Presses the latest alert's positive button; its click is handled through the main looper. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the map just above the bottom centre of the overlay's first pin. */
	private static void tapPin(MapView mapView, ItemizedOverlay<?> overlay) {
		Point point = mapView.getProjection().toPixels(overlay.getItem(0).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// Touches at y - 2. If the marker is bound with boundCenterBottom, its bounds run from
		// -height to 0, and Rect.contains leaves out the bottom edge, so a touch right on the
		// point (offset 0) would miss. DOWN comes before the UP that MapView acts on.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 2, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
