/*
 * Taps the third home row and checks that the next started activity is LoginActivity carrying the
 * TV live login type.
 */
package com.dalrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void tappedRowOpensLoginWithItsType() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.home_view);
		assertEquals(4, list.getAdapter().getCount());

		// Position 2 is the third row, which maps to Const.LOGIN_TVLive.
		shadowOf(list).performItemClick(2);

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Const.LOGIN_TVLive, next.getIntExtra(Const.LOGIN_TYPE, -1));
	}
}
