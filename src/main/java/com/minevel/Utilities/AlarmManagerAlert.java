/*
 * Activity that shows a dialog with the "alarm_message" extra of its starting intent. It registers
 * itself in GlobalSettings.alarmManagerAlert so it can be dismissed from elsewhere. Both OK and
 * cancel finish it, and onDestroy drops the registration.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.minevel.Main.GlobalSettings;

/**
 * Shows a due local notification's "alarm_message" when no screen of the app is showing;
 * AlarmReceiver starts it. OK (or back) finishes it, and Main.onCreate dismisses and finishes it
 * when the app is opened.
 */
public class AlarmManagerAlert extends Activity {
	public AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the dialog shows, so a newer alert replaces an older one here.
		GlobalSettings.alarmManagerAlert = this;
		
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getIntent().getStringExtra("alarm_message"));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Only this alert is forgotten, not a newer one that replaced it
		if (GlobalSettings.alarmManagerAlert == this) GlobalSettings.alarmManagerAlert = null;
		super.onDestroy();
	}
}
