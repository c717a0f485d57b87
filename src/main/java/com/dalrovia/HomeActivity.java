/*
 * Builds a four-row list from parallel arrays indexed like LOGIN_TYPES and turns a tapped row into
 * a LoginActivity start. The chosen type goes in the Const.LOGIN_TYPE extra, and the home screen
 * then finishes itself.
 */
package com.dalrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页：每种登录方式一行，点击后以该方式打开登录界面
 */
public class HomeActivity extends Activity {
	public static final String TAG = "HomeActivity";

	// Row position N opens the login with LOGIN_TYPES[N].
	private static final int[] LOGIN_TYPES = { Const.LOGIN_RowLogin,
			Const.LOGIN_ShowOnline, Const.LOGIN_TVLive, Const.LOGIN_WeddingLive };
	/**
	 * ICONS, TITLES and COMMENTS are read with the same index as LOGIN_TYPES, so each must be at
	 * least as long.
	 */
	private static final int[] ICONS = { R.drawable.icon_login,
			R.drawable.icon_show_online, R.drawable.icon_tv_live,
			R.drawable.icon_wedding_live };
	private static final String[] TITLES = { "用户登录", "在线展示", "电视直播", "婚宴直播" };
	private static final String[] COMMENTS = { "使用自己的账号查看监控", "无需账号，浏览演示站点",
			"无需账号，收看电视直播", "无需账号，观看婚宴直播" };

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_view);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < LOGIN_TYPES.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These keys must match the from-array given to the SimpleAdapter below, or the row
			// shows nothing in that view.
			map.put("iconLeft", ICONS[i]);
			map.put("textTitle", TITLES[i]);
			map.put("textTitleComments", COMMENTS[i]);
			listItem.add(map);
		}

		mListView = (ListView) findViewById(R.id.home_view);
		mListView.setAdapter(new SimpleAdapter(this, listItem, R.layout.home_row,
				new String[] { "iconLeft", "textTitle", "textTitleComments" },
				new int[] { R.id.iconLeft, R.id.textTitle, R.id.textTitleComments }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the type: the third row, position 2, opens
				// Const.LOGIN_TVLive.
				gotoLoginActivity(LOGIN_TYPES[position]);
			}
		});
	}

	private void gotoLoginActivity(int nLoginType) {
		Intent intent = new Intent();
		intent.putExtra(Const.LOGIN_TYPE, nLoginType);
		intent.setClass(HomeActivity.this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the home screen, so Back from the login does not return to it.
		finish();
	}
}
