/*
 * Shows the guide layout and, when its start button is tapped, stores the first-use flag as false
 * in the default preferences, then opens the main screen and finishes itself, so the next launch
 * skips the guide.
 */
package com.jh.mvp.start.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.main.activity.BBStoryMainActivity;

/**
 * First-use guide, shown by InitActivity while Constants.KEY_APP_FIRST_USE is true or absent.
 * Starting from it records the first use as over and opens the main screen.
 */
public class GuideActivity extends BaseCollectActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidelayout);
		findViewById(R.id.guid_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guid_start) {
			// InitActivity reads the key from the default preferences; nothing else writes it.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// commit() writes synchronously and returns only once the value is stored, so the flag
			// holds even if the process ends right after the main screen opens.
			sp.edit().putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
			BBStoryMainActivity.startActivity(this);
			// Finishing takes the guide off the back stack, so back from the main screen does not
			// return to it.
			finish();
		}
	}
}
