/*
 * Keeps at most one indeterminate "Loading..." progress dialog in a static field; showing a new
 * one dismisses the old one first.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading indicator: one progress dialog at a time.
 */
public class HudManager {

	private static ProgressDialog hud = null;

	public static void showHud(Activity activity) {
		hideHud();
		hud = ProgressDialog.show(activity, null, "Loading...", true);
	}

	public static void hideHud() {
		if (hud != null) {
			if (hud.isShowing()) hud.dismiss();
			hud = null;
		}
	}

	public static boolean isDisplayed() {
		return hud != null && hud.isShowing();
	}
}
