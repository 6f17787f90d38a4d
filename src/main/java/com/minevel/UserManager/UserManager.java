/*
 * Holds the registered social adapters, the shared clients they use, and the user's data. Adapters
 * come in by class name through reflection. Sharing finds the adapter by the item's provider or
 * asks the user to pick one, and logs in first by parking the item on the adapter. setUserInfo
 * keeps the user data in memory and also stores a String copy of it in the preferences on every
 * change.
 */
package com.minevel.UserManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.android.Facebook;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.twitter.android.Twitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The social providers (adapters) that Main registers, their clients, and the data of the user.
 */
public class UserManager {
	/**
	 * Registration order is also the order of the share chooser and of the login dialog's rows.
	 */
	public ArrayList<UserManagerAdapter> adapters = new ArrayList<UserManagerAdapter>();
	public Facebook facebook;
	public Twitter twitter;
	// Sent as "udata" with every posted request once set (DataSource.postBuilder)
	public HashMap<String, Object> userData = null;

	// Adds an adapter of the class com.minevel.UserManager.<className>
	public void registerUserAdapter(String className) {
		try {
			// The class must be a UserManagerAdapter with a public no-argument constructor;
			// otherwise the failure is logged and no adapter is added.
			adapters.add((UserManagerAdapter) Class.forName("com.minevel.UserManager." + className).newInstance());
		} catch (Exception e) {
			UtilitiesClass.DebugLog("Could not register the user adapter " + className + ": " + e);
		}
	}

	// Keeps the value under the key, and the whole user data in the preferences as lastUserData,
	// from which Main gives age and gender to the next analytics session
	public void setUserInfo(String key, String value) {
		if (userData == null) userData = new HashMap<String, Object>();
		// A later value for the same key replaces the earlier one.
		userData.put(key, value);

		HashMap<String, String> lastUserData = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : userData.entrySet())
			lastUserData.put(entry.getKey(), String.valueOf(entry.getValue()));
		try {
			GlobalSettings.sharedPreferences.edit().putString("lastUserData", ObjectSerializer.serialize(lastUserData)).commit();
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Could not store the user data: " + e);
		}
	}

	// Shares the item (title, text, url, itemimage) through the adapter named by its "provider",
	// or through the one the user picks when it names none; logs in first when needed
	public void loginAndExecuteShare(final HashMap<String, Object> item) {
		Object provider = item.get("provider");
		if (provider != null) {
			for (UserManagerAdapter adapter : adapters)
				if (adapter.getUid().equals(provider)) {
					executeShare(adapter, item);
					return;
				}
			// A named but unknown provider shares nothing and shows no chooser.
			UtilitiesClass.DebugLog("No user adapter for the provider " + provider);
			return;
		}

		Activity activity = UserManagerAdapter.currentActivity();
		if (adapters.isEmpty() || activity == null) {
			UtilitiesClass.DebugLog("Nothing to share with");
			return;
		}
		String[] names = new String[adapters.size()];
		for (int i = 0; i < names.length; i++) names[i] = adapters.get(i).getName();
		new AlertDialog.Builder(activity)
			.setTitle("Share with")
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes names, built in adapter order, so it maps back to the same
					// adapter.
					executeShare(adapters.get(which), item);
				}
			})
			.show();
	}

	private void executeShare(UserManagerAdapter adapter, HashMap<String, Object> item) {
		if (adapter.isLogged) {
			adapter.share(item);
		} else {
			// Stored on the adapter before login() so the item is still there when the
			// asynchronous login completes.
			adapter.pendingShare = item;
			adapter.login();
		}
	}
}
