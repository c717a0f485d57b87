/*
 * Shows one camera's stream in a RealPlay view and builds its control buttons in code, all handled
 * by one onClick that compares the clicked view by identity. onCreate reads the intent extras ip,
 * port, DeviceName, DeviceID and IsCloudDev and starts the stream at once. Two things come back
 * through mHandler: a NO_DATA_IN message, and the snapshot poll that waits for RealPlay to report
 * a file name. Previous and Next look up the current device ID in GlobalInfo's cached child lists
 * and switch the same RealPlay with Slide; Back stops and clears it.
 */
package com.dalrovia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gartadex.GlobalInfo;
import com.tree.TreeNode;

import java.util.LinkedList;

/**
 * Live view of one camera: RealPlay shows its stream; the bar below has play/stop, snapshot,
 * previous/next camera of the same site and, for PTZ cameras, the PTZ pad.
 */
public class H264Android extends Activity implements View.OnClickListener {
	public static final String TAG = "H264Android";
	/**
	 * The only msg.what the handler acts on; other messages are ignored. It resets the label to
	 * "Play" so the next tap on that button starts the stream again.
	 */
	private static final int NO_DATA_IN = 3;
	private static final int PTZ_TURN = 1;
	private static final int PTZ_SPEED = 4;
	private static final int CAPTURE_CHECK_MS = 200;

	private RealPlay mRealPlay;
	private String mStrIP;
	private int mIntPort;
	private String mStrDeviceName;
	private String mStrDeviceID;

	private Button mBtnPlay;
	private Button mBtnSnapshot;
	private Button mBtnPrevious;
	private Button mBtnNext;
	private LinearLayout mLayoutPTZ;
	// PTZ ctrl codes (RealPlay.SendPTZCommand): 2 up, 7 down, 4 left, 6 right, 0 stop
	private final Button[] mBtnPTZ = new Button[5];
	/**
	 * PTZ_WORDS, PTZ_CTRLS and mBtnPTZ are parallel by index: button i shows PTZ_WORDS[i] and
	 * sends PTZ_CTRLS[i], so all three must keep the same length of 5.
	 */
	private static final String[] PTZ_WORDS = { "Up", "Down", "Left", "Right", "Halt" };
	private static final int[] PTZ_CTRLS = { 2, 7, 4, 6, 0 };

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NO_DATA_IN) {
				Toast.makeText(H264Android.this, R.string.NO_DATA_IN, Toast.LENGTH_LONG).show();
				mBtnPlay.setText("Play");
			}
		}
	};

	// shows the snapshot once RealPlay has written it
	private Runnable mCheckCaptured = new Runnable() {
		// Polling stops once a name is reported or the stream is no longer playing, so a snapshot
		// taken as playback ends does not poll forever. The reset keeps the next snapshot from
		// reporting this name again.
		public void run() {
			String name = mRealPlay.getCapturedName();
			if (name != null) {
				Toast.makeText(H264Android.this, name, Toast.LENGTH_LONG).show();
				mRealPlay.resetCapturedName();
			} else if (mRealPlay.getIsplaying()) {
				mHandler.postDelayed(this, CAPTURE_CHECK_MS);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent carries no extras, and the reads below would then
		// throw, so the caller must always pass them.
		Bundle extras = getIntent().getExtras();
		mStrIP = extras.getString("ip");
		mIntPort = extras.getInt("port");
		mStrDeviceName = extras.getString("DeviceName");
		mStrDeviceID = extras.getString("DeviceID");
		setContentView(R.layout.play_control_view);

		mRealPlay = new RealPlay(this);
		mRealPlay.setOnClickListener(this);
		((ViewFlipper) findViewById(R.id.viewFlipper)).addView(mRealPlay);

		LinearLayout bar = (LinearLayout) findViewById(R.id.view_button_bar);
		// Starts as "Stop" because startMonitor runs at the end of onCreate.
		mBtnPlay = addButton(bar, "Stop");
		mBtnSnapshot = addButton(bar, "Snapshot");
		mBtnPrevious = addButton(bar, "Previous");
		mBtnNext = addButton(bar, "Next");
		mLayoutPTZ = new LinearLayout(this);
		for (int i = 0; i < mBtnPTZ.length; i++) {
			mBtnPTZ[i] = addButton(mLayoutPTZ, PTZ_WORDS[i]);
		}
		// the PTZ pad takes a row of its own below the bar, so all its buttons fit the screen's width
		((LinearLayout) bar.getParent()).addView(mLayoutPTZ);
		showPTZ(extras.getBoolean("IsCloudDev"));

		// The handler and the address must be set before startMonitor uses them.
		mRealPlay.setHandler(mHandler);
		mRealPlay.setIPAndPort(mStrIP, mIntPort);
		mRealPlay.startMonitor(mStrDeviceName);
	}

	private Button addButton(LinearLayout layout, String word) {
		Button button = new Button(this);
		button.setText(word);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	private void showPTZ(boolean bShow) {
		mLayoutPTZ.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		if (v == mRealPlay) {
			mRealPlay.changeScale();
		} else if (v == mBtnPlay) {
			if (mRealPlay.getIsplaying()) {
				mRealPlay.stopMonitor();
				mBtnPlay.setText("Play");
			} else {
				mRealPlay.startMonitor(mStrDeviceName);
				mBtnPlay.setText("Stop");
			}
		} else if (v == mBtnSnapshot) {
			mRealPlay.TakePicture();
			// Dropping any pending poll first keeps a single poll chain running when Snapshot is
			// tapped several times.
			mHandler.removeCallbacks(mCheckCaptured);
			mHandler.postDelayed(mCheckCaptured, CAPTURE_CHECK_MS);
		} else if (v == mBtnPrevious) {
			slideTo(-1);
		} else if (v == mBtnNext) {
			slideTo(1);
		} else {
			// Any other view is a PTZ button or nothing: a view matching no entry sends no
			// command.
			for (int i = 0; i < mBtnPTZ.length; i++) {
				if (v == mBtnPTZ[i]) {
					mRealPlay.SendPTZCommand(PTZ_TURN, PTZ_CTRLS[i], PTZ_SPEED);
				}
			}
		}
	}

	/**
	 * Plays the nearest camera before (-1) or after (1) this one in its site's list, passing over
	 * those the tree would refuse: sub-sites, dead cameras and those whose term is due.
	 */
	private void slideTo(int step) {
		// Only the first list that holds the current ID is used, in HashMap order. For example,
		// with the device at index 3 of 6 and step 1, indexes 4 and 5 are tried; with step -1,
		// indexes 2, 1 and 0.
		for (LinkedList<TreeNode> nodes : GlobalInfo.getInstance().getmMapNode().values()) {
			int pos = indexOfDevice(nodes);
			if (pos < 0) {
				continue;
			}
			for (int i = pos + step; i >= 0 && i < nodes.size(); i += step) {
				TreeNode node = nodes.get(i);
				if (node.getmBoolHasChild() || !node.getmBoolIsAlive() || node.getmBoolAtTerm()) {
					continue;
				}
				mStrIP = node.getmStrMediaIP();
				// The node keeps its port as a long; it is narrowed to int here.
				mIntPort = (int) node.getmLongMediaPort();
				mStrDeviceName = node.getmStrNodeName();
				mStrDeviceID = node.getmStrNodeId();
				Log.v(TAG, "slide to " + mStrDeviceName);
				showPTZ(node.getmBoolIsCloudDev());
				mRealPlay.Slide(mIntPort, mStrIP, mStrDeviceName);
				// Slide replaces the stream in the same view, so a new camera is playing and the
				// label must read "Stop".
				mBtnPlay.setText("Stop");
				return;
			}
			// When no neighbour qualifies, nothing changes and no further list is searched.
			return;
		}
	}

	private int indexOfDevice(LinkedList<TreeNode> nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			// Calling equals on the node's ID means a null mStrDeviceID simply never matches and
			// the result is -1.
			if (nodes.get(i).getmStrNodeId().equals(mStrDeviceID)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The pending snapshot poll is removed first so it cannot reach RealPlay after Clear.
			mHandler.removeCallbacks(mCheckCaptured);
			mRealPlay.stopMonitor();
			mRealPlay.Clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
