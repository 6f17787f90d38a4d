/*
 * Base for one social sign-in provider: subclasses supply the id and the login, logout and share
 * steps, and their sign-in callbacks call loggedIn or loginFailed. A share asked for before
 * sign-in can be parked in pendingShare. loggedIn sends it once and loginFailed discards it, so
 * each parked share is sent at most once.
 */
package com.minevel.UserManager;

import android.app.Activity;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * One social provider. isLogged is set by Main for a stored session, and by the adapter on
 * login / logout.
 */
public abstract class UserManagerAdapter {
	public boolean isLogged = false;
	// A share waiting for the login under way; loggedIn() sends it, a failed login drops it
	HashMap<String, Object> pendingShare = null;

	public abstract String getUid();
	public abstract void login();
	public abstract void logout();
	public abstract void share(HashMap<String, Object> item);

	// The name shown to the user: the id with a capital first letter ("facebook" -> "Facebook")
	public String getName() {
		String uid = getUid();
		// The id needs at least one character, since substring(0, 1) throws on an empty one; a
		// one-letter id gives just that letter upper-cased.
		return uid.substring(0, 1).toUpperCase() + uid.substring(1);
	}

	// The activity of the screen showing, which the providers sign in with (null when none shows)
	protected static Activity currentActivity() {
		if (GlobalSettings.currentView == null) return null;
		// Assumes the current view is a GenericViewController; any other type stored there throws
		// ClassCastException.
		return ((GenericViewController) GlobalSettings.currentView).getActivity();
	}

	// Called by the provider's sign-in callback
	protected void loggedIn() {
		isLogged = true;
		if (pendingShare != null) {
			// The field is cleared before share runs, so if share starts a new login and parks the
			// item again, that new parking is not wiped.
			HashMap<String, Object> item = pendingShare;
			pendingShare = null;
			share(item);
		}
	}

	// Called by the provider's sign-in callback when it fails or the user cancels
	protected void loginFailed(String reason) {
		UtilitiesClass.DebugLog(getName() + " login failed: " + reason);
		pendingShare = null;
	}
}
