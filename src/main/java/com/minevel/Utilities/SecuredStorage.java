/*
 * Keeps one string-to-string map per product id in a private preferences file, stored as
 * ObjectSerializer text. GlobalSettings.mainActivity must be set before any call.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.minevel.Main.GlobalSettings;

import java.io.IOException;
import java.util.HashMap;

/**
 * What the app knows of bought products: one bundle (key -> value, e.g. "uses", "until") per
 * product, kept serialized in private shared preferences.
 */
public class SecuredStorage {

	private static final String PREFS_FILE = "SecuredStorage";

	private static SharedPreferences preferences() {
		return GlobalSettings.mainActivity.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	// The product's bundle, null when nothing is stored for it
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getSecuredBundle(String product) {
		try {
			// A missing key gives null to deserialize, so nothing stored and unreadable data both
			// return null.
			return (HashMap<String, String>) ObjectSerializer.deserialize(preferences().getString(product, null));
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Unreadable bundle of product " + product + ": " + e);
			return null;
		}
	}

	public static void putSecuredBundle(String product, String key, String value) {
		// Read-modify-write of the whole bundle: other keys are kept, while an unreadable bundle
		// is replaced by a new one holding only this key.
		HashMap<String, String> bundle = getSecuredBundle(product);
		if (bundle == null) bundle = new HashMap<String, String>();
		bundle.put(key, value);
		try {
			// commit writes synchronously before returning.
			preferences().edit().putString(product, ObjectSerializer.serialize(bundle)).commit();
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Cannot store " + key + " of product " + product + ": " + e);
		}
	}

	public static void removeSecuredBundle(String product) {
		preferences().edit().remove(product).commit();
	}
}
