/*
 * Returns a random 32-hex-digit id made on the first call and kept in shared preferences, so later
 * calls return the same id until app data is cleared.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this installation, made once and kept in shared preferences.
 */
public class DeviceUUID {

	public static String generateOpenUDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String udid = prefs.getString("openudid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			prefs.edit().putString("openudid", udid).commit();
		}
		return udid;
	}
}
