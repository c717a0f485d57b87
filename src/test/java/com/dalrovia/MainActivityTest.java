/*
 * Builds mainActivity with its built-in device list and checks that tapping a row starts
 * H264Android with that row's media address, port and name. It also checks that the media.host
 * system property replaces only the address.
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.utility.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void tappedRowOpensPlayerWithItsAddress() {
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		ListView list = (ListView) main.listView;
		// The adapter shows one row for each entry in m_vecDeviceInfos.
		assertEquals(main.m_vecDeviceInfos.size(), list.getAdapter().getCount());

		shadowOf(list).performItemClick(3);

		DeviceInfo row = main.m_vecDeviceInfos.get(3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(H264Android.class.getName(), next.getComponent().getClassName());
		assertEquals(row.getnMediaPort(), next.getIntExtra("port", -1));
		assertEquals(row.getStrMediaIPAddress(), next.getStringExtra("ip"));
		assertEquals(row.getStrDevName(), next.getStringExtra("DeviceName"));

		// media.host points the entry at another host; its port and name stay
		System.setProperty("media.host", "127.0.0.1");
		try {
			shadowOf(list).performItemClick(3);
		} finally {
			System.clearProperty("media.host");
		}
		next = shadowOf(main).getNextStartedActivity();
		assertEquals("127.0.0.1", next.getStringExtra("ip"));
		assertEquals(row.getnMediaPort(), next.getIntExtra("port", -1));
		assertEquals(row.getStrDevName(), next.getStringExtra("DeviceName"));
	}
}
