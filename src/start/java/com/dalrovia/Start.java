package com.dalrovia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaServer;
import stubs.PlatformServer;
import stubs.WavServer;

/**
 * The start: the screen named by the property start (HomeActivity when unset, mainActivity or
 * GSMTestActivity) under Robolectric, with the stand-ins it needs on this machine; prints what the
 * screen shows. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=...]
 * - HomeActivity: the platform stand-in (platform.port, 9100) and the media stand-in (media.port,
 *   10078, the port in stubs/platform.txt).
 * - mainActivity: the media stand-in on media.port, 10078 (the first entry's port), media.host 127.0.0.1.
 * - GSMTestActivity: the WAV stand-in on a free port and gsm.test.url pointing at it.
 * A setting given on the command line is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		String screen = System.getProperty("start", "HomeActivity");
		if (screen.equals("HomeActivity")) {
			// The app's Internation reads the same platform.port, so both meet on 9100 when it is
			// unset.
			PlatformServer platform = new PlatformServer(Integer.getInteger("platform.port", 9100), "stubs/platform.txt");
			platform.start();
			MediaServer media = new MediaServer(Integer.getInteger("media.port", 10078));
			System.out.println("platform stand-in on 127.0.0.1:" + platform.getPort()
					+ ", media stand-in on 127.0.0.1:" + media.getPort());
			// setup() runs create, start and resume, so the list is filled before it is read.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			ListView list = (ListView) home.findViewById(R.id.home_view);
			System.out.println(home.getTitle());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a fresh row each time.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  [" + i + "] " + ((TextView) row.findViewById(R.id.textTitle)).getText()
						+ " - " + ((TextView) row.findViewById(R.id.textTitleComments)).getText());
			}
			media.close();
			platform.stop();
		} else if (screen.equals("mainActivity")) {
			MediaServer media = new MediaServer(Integer.getInteger("media.port", 10078));
			if (System.getProperty("media.host") == null) {
				System.setProperty("media.host", "127.0.0.1");
			}
			System.out.println("media stand-in on 127.0.0.1:" + media.getPort()
					+ ", media.host " + System.getProperty("media.host"));
			mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
			System.out.println(main.getTitle());
			for (int i = 0; i < main.listView.getAdapter().getCount(); i++) {
				View row = main.listView.getAdapter().getView(i, null, main.listView);
				System.out.println("  [" + i + "] " + ((TextView) row.findViewById(R.id.ItemTitle)).getText()
						+ " - port " + main.m_vecDeviceInfos.get(i).getnMediaPort());
			}
			media.close();
		} else if (screen.equals("GSMTestActivity")) {
			// Port 0 lets the system choose a free port; getUrl carries the port that was chosen.
			WavServer wav = new WavServer(0);
			if (System.getProperty("gsm.test.url") == null) {
				System.setProperty("gsm.test.url", wav.getUrl());
			}
			System.out.println("WAV stand-in at " + wav.getUrl() + ", gsm.test.url " + System.getProperty("gsm.test.url"));
			Activity test = Robolectric.buildActivity(GSMTestActivity.class).setup().get();
			// The first child of the content view is the layout the activity set, and its children
			// are its buttons.
			ViewGroup buttons = (ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println(test.getTitle());
			for (int i = 0; i < buttons.getChildCount(); i++) {
				System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
			}
			wav.close();
		} else {
			// An unknown name fails the run and lists the accepted ones.
			throw new IllegalArgumentException("start: HomeActivity, mainActivity or GSMTestActivity, not " + screen);
		}
	}
}
