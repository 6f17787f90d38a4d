/*
 * Logs in through the shared Facebook client with publish permission, stores the session in
 * preferences on success and reports through loggedIn or loginFailed. logout clears both the
 * client session and the stored keys. share posts to the feed on a background thread, and its
 * outcome is only logged.
 */
package com.minevel.UserManager;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * Facebook through GlobalSettings.userManager.facebook. The session is kept in the preferences
 * FBAccessTokenKey and FBExpirationDateKey (ms since the epoch, as a String), which Main restores.
 */
public class FacebookUserManagerAdapter extends UserManagerAdapter {
	/**
	 * Requested at login; the feed post in share depends on it.
	 */
	private static final String[] PERMISSIONS = { "publish_stream" };

	public String getUid() { return "facebook"; }

	public void login() {
		// Final so the listener can read the token and expiry after authorization.
		final Facebook facebook = GlobalSettings.userManager.facebook;
		facebook.authorize(currentActivity(), PERMISSIONS, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				GlobalSettings.sharedPreferences.edit()
					.putString("FBAccessTokenKey", facebook.getAccessToken())
					.putString("FBExpirationDateKey", String.valueOf(facebook.getAccessExpires()))
					.commit();
				loggedIn();
			}

			// Errors and cancellation both go through loginFailed, with the exception text or
			// "cancelled".
			public void onError(Exception e) { loginFailed(String.valueOf(e)); }

			public void onCancel() { loginFailed("cancelled"); }
		});
	}

	public void logout() {
		GlobalSettings.userManager.facebook.logout(currentActivity());
		GlobalSettings.sharedPreferences.edit().remove("FBAccessTokenKey").remove("FBExpirationDateKey").commit();
		// isLogged drops at once; no callback runs on logout.
		isLogged = false;
	}

	// Posts to the user's feed: the text as message, the title as name, the url as link, the image as picture
	public void share(HashMap<String, Object> item) {
		final Bundle params = new Bundle();
		// The item's values are cast, so each must be a String or absent.
		params.putString("message", (String) item.get("text"));
		params.putString("name", (String) item.get("title"));
		params.putString("link", (String) item.get("url"));
		// A missing or empty itemimage sends no picture parameter at all.
		if (item.get("itemimage") != null && ((String) item.get("itemimage")).length() > 0)
			params.putString("picture", (String) item.get("itemimage"));
		// The Graph request goes over the network, so not on the main thread
		new Thread(new Runnable() {
			public void run() {
				try {
					UtilitiesClass.DebugLog("Facebook share: " + GlobalSettings.userManager.facebook.request("me/feed", params, "POST"));
				} catch (Exception e) {
					UtilitiesClass.DebugLog("Facebook share failed: " + e);
				}
			}
		}).start();
	}
}
