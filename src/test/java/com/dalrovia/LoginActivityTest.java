/*
 * Checks LoginActivity against a local PlatformServer whose replies come from stubs/platform.txt.
 * It covers good and bad credentials, an empty name, the demo shortcut, a stopped server and the
 * save-password box. Login results arrive through the main looper, so they are awaited with
 * nextStarted() and nextToast(), which idle the looper in a loop. MapTest and TreeViewActivityTest
 * share the static helpers: they call startServer() and stopServer() around each test and
 * openTree() to get a logged-in tree. startServer() must run before any login, because it sets the
 * platform.port property and clears GlobalInfo.
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartadex.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private PlatformServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
	}

	@After
	public void tearDown() throws Exception {
		stopServer(mServer);
	}

	@Test
	public void goodLoginOpensTreeWithUser() throws Exception {
		LoginActivity login = login("demo", "demo");
		Intent next = nextStarted(login);
		assertEquals(TreeViewActivity.class.getName(), next.getComponent().getClassName());
		// The user ID, club name and node list come from the server's reply and are kept in
		// GlobalInfo for the next screens.
		assertEquals("U1000", GlobalInfo.getInstance().getmStrUserID());
		assertEquals("Demo Club", GlobalInfo.getInstance().getmStrClubName());
		assertEquals(2, GlobalInfo.getInstance().getmVecNetRetNodeInfos().size());
		// the save-password box was left unchecked: no password is kept
		assertEquals("", login.getSharedPreferences("logindata", 0).getString("password", ""));
	}

	@Test
	public void refusedLoginsShowTheirToasts() throws Exception {
		login("demo", "wrong");
		// nextToast counts toasts from the start of the test, so the first refusal waits for one
		// toast and the second for two.
		assertEquals(text(R.string.login_psw_error), nextToast(1));
		login("nobody", "demo");
		assertEquals(text(R.string.login_user_error), nextToast(2));
		// A refused login leaves the user ID empty.
		assertEquals("", GlobalInfo.getInstance().getmStrUserID());
	}

	@Test
	public void emptyUserNameIsRefusedWithoutConnecting() throws Exception {
		// The empty name is caught before any connection is made: no dialog, no connection and no
		// next activity follow.
		LoginActivity login = login("", "demo");
		assertEquals(text(R.string.login_parameter_error), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(GlobalInfo.getInstance().getmInternation().getmBoolConnected());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void demoRowsLogInAtOnce() throws Exception {
		// The login-type extra alone logs in as U1000 once the activity is set up, with nothing
		// typed.
		Intent intent = new Intent().putExtra(Const.LOGIN_TYPE, Const.LOGIN_WeddingLive);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(TreeViewActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("U1000", GlobalInfo.getInstance().getmStrUserID());
	}

	@Test
	public void noServerShowsConnectError() throws Exception {
		// With the server stopped, the connection fails and shows the connect-error toast.
		mServer.stop();
		login("demo", "demo");
		assertEquals(text(R.string.login_connect_error), nextToast(1));
	}

	@Test
	public void savedPasswordFillsNextLoginAndExitGoesHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_view_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_view_password)).setText("demo");
		((CheckBox) login.findViewById(R.id.check_savepsw)).setChecked(true);
		// The box is checked this time, so the password is saved in the preferences that the next
		// LoginActivity reads.
		login.findViewById(R.id.login).performClick();
		nextStarted(login);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_view_password)).getText().toString());
		again.findViewById(R.id.login_exit).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the platform stand-in on a free port, points the client at it, clears the session. */
	static PlatformServer startServer() throws Exception {
		// Closes any connection a previous test left before clearing the session.
		GlobalInfo.getInstance().getmInternation().close();
		GlobalInfo.getInstance().clearInfo();
		// Port 0 lets the server pick a free port, which is read back with getPort().
		PlatformServer server = new PlatformServer(0, "stubs/platform.txt");
		server.start();
		System.setProperty("platform.port", String.valueOf(server.getPort()));
		// LoginActivity reads the device ID, which needs this permission
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return server;
	}

	static void stopServer(PlatformServer server) throws Exception {
		GlobalInfo.getInstance().getmInternation().close();
		GlobalInfo.getInstance().clearInfo();
		server.stop();
	}

	/** Types the credentials into a new LoginActivity and presses login. */
	static LoginActivity login(String user, String psw) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_view_username)).setText(user);
		((EditText) login.findViewById(R.id.login_view_password)).setText(psw);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in as demo and builds the tree view from the intent LoginActivity starts. */
	static TreeViewActivity openTree() throws Exception {
		Intent next = nextStarted(login("demo", "demo"));
		return Robolectric.buildActivity(TreeViewActivity.class, next).setup().get();
	}

	/** Idles the main looper until the activity has started another (worker threads post there). */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s, before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	/** Idles the main looper until the count-th toast is shown; returns its text. */
	static String nextToast(int count) throws InterruptedException {
		// Gives up after about 10 s and returns the latest toast anyway, so the caller's
		// assertEquals shows what was actually shown.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
