/*
 * Starts an external barcode scan the first time the screen is configured and turns the scanned
 * text into a copy of the screen's generic action. Control runs from configureChild to startScan
 * to startActivityForResult. The result comes back through onActivityResult, which hands the new
 * action to ActionManager with this controller as its target. scanStarted keeps every later
 * configureChild from launching the scanner again, so after the first attempt only a tap on the
 * grey text starts another scan.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ActionManager.Action;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;

/**
 * A code scan through the barcode scanner app; the scanned text performs the screen's generic
 * action as its parameter.
 */
public class CodescanViewController extends GenericViewController {
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult, so
	 * results of other requests are ignored.
	 */
	static final int SCAN_REQUEST = 0x5c;
	/**
	 * Set before the launch and never cleared in this class, so the automatic scan happens at most
	 * once per controller.
	 */
	boolean scanStarted = false;

	public CodescanViewController(Intent intent) {
		super(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalSettings.codeScanActivity = this;
	}

	@Override
	public View initializeChild() {
		// Shown behind the scanner; a tap scans again
		TextView scanAgain = new TextView(parentActivity);
		scanAgain.setText("Tap to scan");
		scanAgain.setGravity(Gravity.CENTER);
		scanAgain.setTextColor(Color.GRAY);
		scanAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan();
			}
		});
		return scanAgain;
	}

	@Override
	public void configureChild() {
		if (!scanStarted) startScan();
	}

	public void startScan() {
		scanStarted = true;
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_REQUEST);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(parentActivity, "Please install the Barcode Scanner app", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans, other request codes and missing result data all end here without
		// performing anything.
		if (requestCode != SCAN_REQUEST || resultCode != Activity.RESULT_OK || data == null) return;
		String scanned = data.getStringExtra("SCAN_RESULT");
		UtilitiesClass.DebugLog("Scanned: " + scanned);
		if (scanned == null || genericAction == null) return;
		// The generic action with the scanned text as its parameter
		Action action = new Action();
		action.name = genericAction.name;
		action.product = genericAction.product;
		action.parameters = new ArrayList<String>();
		action.parameters.add(scanned);
		new ActionManager().performAction(action, this);
	}

	@Override
	public String[] padSettings() {
		return new String[] {};
	}
}
