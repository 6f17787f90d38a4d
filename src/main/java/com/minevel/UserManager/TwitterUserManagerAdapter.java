/*
 * Logs in through the shared Twitter client, stores the returned token pair in preferences and
 * reports through loggedIn or loginFailed. logout clears both the client session and the stored
 * keys. share posts a status on a background thread, and its outcome is only logged.
 */
package com.minevel.UserManager;

import android.os.Bundle;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;
import com.twitter.android.Twitter;

import java.util.HashMap;

/**
 * Twitter through GlobalSettings.userManager.twitter. The token and its secret are kept in the
 * preferences TWAccessTokenKey and TWSecretTokenKey, which Main restores.
 */
public class TwitterUserManagerAdapter extends UserManagerAdapter {
	public String getUid() { return "twitter"; }

	public void login() {
		GlobalSettings.userManager.twitter.authorize(currentActivity(), new Twitter.DialogListener() {
			public void onComplete(Bundle values) {
				GlobalSettings.sharedPreferences.edit()
					.putString("TWAccessTokenKey", values.getString("access_token"))
					.putString("TWSecretTokenKey", values.getString("secret_token"))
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
		GlobalSettings.userManager.twitter.logout();
		GlobalSettings.sharedPreferences.edit().remove("TWAccessTokenKey").remove("TWSecretTokenKey").commit();
		// isLogged drops at once; no callback runs on logout.
		isLogged = false;
	}

	// Tweets the text followed by the url (a tweet has no title or picture here)
	public void share(HashMap<String, Object> item) {
		// Text "Hello" with url "u" gives "Hello u"; a missing value shows as the word null.
		final String status = item.get("text") + " " + item.get("url");
		// The status update goes over the network, so not on the main thread
		new Thread(new Runnable() {
			public void run() {
				try {
					UtilitiesClass.DebugLog("Twitter share: " + GlobalSettings.userManager.twitter.updateStatus(status));
				} catch (Exception e) {
					UtilitiesClass.DebugLog("Twitter share failed: " + e);
				}
			}
		}).start();
	}
}
