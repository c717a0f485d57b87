package com.dalrovia;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaServer;
import stubs.PlatformServer;

/**
 * The start: the platform and media stand-ins on this machine (ports from platform.port, 9100,
 * and media.port, 10078, the port in stubs/platform.txt), then HomeActivity under Robolectric;
 * prints what the home screen shows. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		PlatformServer platform = new PlatformServer(Integer.getInteger("platform.port", 9100), "stubs/platform.txt");
		platform.start();
		MediaServer media = new MediaServer(Integer.getInteger("media.port", 10078));
		System.out.println("platform stand-in on 127.0.0.1:" + platform.getPort()
				+ ", media stand-in on 127.0.0.1:" + media.getPort());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_view);
		System.out.println(home.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  [" + i + "] " + ((TextView) row.findViewById(R.id.textTitle)).getText()
					+ " - " + ((TextView) row.findViewById(R.id.textTitleComments)).getText());
		}

		media.close();
		platform.stop();
	}
}
