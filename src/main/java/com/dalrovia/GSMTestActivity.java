/*
 * A test screen with Play, Pause and Stop buttons that drive a Test_AudioPlayer case. Play builds
 * a new case on each press. Pause and Stop act on the newest case if one exists, and leaving the
 * screen stops it as well.
 */
package com.dalrovia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.test.Test_AudioPlayer;

public class GSMTestActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "GSMTestActivity";

	private Button btnPlay;
	private Button btnPause;
	private Button btnStop;

	Test_AudioPlayer tstCase = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView description = new TextView(this);
		LinearLayout main = new LinearLayout(this);

		btnPlay = new Button(this);
		btnPlay.setText("Play");
		btnPlay.setOnClickListener(this);
		btnPause = new Button(this);
		btnPause.setText("Pause");
		btnPause.setOnClickListener(this);
		btnStop = new Button(this);
		btnStop.setText("Stop");
		btnStop.setOnClickListener(this);

		main.addView(btnPlay);
		main.addView(btnPause);
		main.addView(btnStop);

		setContentView(main);
	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by identity, using the references kept when they were
		// created.
		if (v == btnPlay) {
			// Each press replaces the reference, so later Pause and Stop presses reach only the
			// newest case.
			tstCase = new Test_AudioPlayer();
		} else if (v == btnPause) {
			if (tstCase != null) {
				tstCase.pause();
			}
		} else if (v == btnStop) {
			if (tstCase != null) {
				tstCase.stopCase();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// tstCase keeps its reference afterwards, so a later Stop press calls stopCase on the same
		// case again.
		if (tstCase != null) {
			tstCase.stopCase();
		}
	}
}
