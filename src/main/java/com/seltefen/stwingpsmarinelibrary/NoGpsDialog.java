/*
 * Shows a full-screen alarm that GPS has been lost, with a message built from the NOGPSTIME extra
 * (10 when the extra is absent). It also posts a notification through StService when the caller
 * reports that the main activity is not in the foreground. Back, a tap on the base frame and the
 * snooze button all go through dismissGpsAlarm, which broadcasts the alarm action and closes the
 * screen. The settings button closes the screen without that broadcast.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;

import app.ixtatro.AppUtils;

import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import androidx.fragment.app.FragmentActivity;

public class NoGpsDialog extends Activity {

	private TextView messageView;

	boolean closing= false;
	private boolean finishing= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.noGpsDialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		Intent intent = getIntent();
		int nogpstime= intent.getIntExtra("NOGPSTIME",10);

		AppUtils.prepareActivity(this);

		messageView = (TextView)findViewById(ViewIds.noGpsMessage);

		// The count is turned into text first, so a count of 10 reaches the format call as "10".
		String message= String.format(getResources().getString(ResourceIds.noGpsAlarmMessage),nogpstime+"");
		messageView.setText(message);

		boolean inForeground= intent.getBooleanExtra("MainactivityInForeground", false);
		if (!inForeground) {
			StService.showGpsAlarmNotification(this,message);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Sends actionGpsAlarm with actionGpsAlarmExtra set to true before finishing, so any
	 * registered receiver hears of the dismissal.
	 */
	private void dismissGpsAlarm() {
		Intent intent= new Intent();
		intent.setAction("actionGpsAlarm");
		intent.putExtra("actionGpsAlarmExtra", true);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		dismissGpsAlarm();
	}

	public void onBaseFrameClick(View root) {
		dismissGpsAlarm();
	}

	public void onGpsAlarmSnoozesClick(View root) {
		dismissGpsAlarm();
	}

	public void onGpsAlarmSettingsClick(View root) {
		Intent intent = new Intent(this, SettingsFragmentsAdaptiveActivity.class);
		intent.putExtra("settingsDirectToPage", 0);

		// The settings page is started from the main activity, when there is one.
		FragmentActivity mainActivity = MainActivity.activeInstance;
		// With no active main activity the settings page is not opened and the dialog just closes.
		if (mainActivity != null) {
			mainActivity.startActivityForResult(intent, 2);
		}

		finish();
	}
}
