/*
 * Reads the list of stored local notifications from shared preferences under "appc_notifs". It
 * turns each notification into an element with its body, formatted final and fire dates, and uid.
 * It then hands all elements to respond for template filling.
 */
package com.minevel.LocalContentSources;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LCSNotifications extends LocalContentSource {

	/**
	 * Serializable so the whole list can be stored as one string through ObjectSerializer.
	 */
	public static class LocalNotification implements Serializable {
		public Date finalDate;
		public Date fireDate; 
		public String alertBody;
		public String uid;
	}
	
	@Override
	public void retrieve() {
		// Set before respond so any of these keys that is missing is filled with an empty string.
		replaceables = new String[]{"n", "d", "df", "uid"};
		try {
			ArrayList<LocalNotification> notifArr = (ArrayList<LocalNotification>)ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs",null));
			if (notifArr != null) {
				for (LocalNotification anotif : notifArr) {
					String d;
					SimpleDateFormat prettyDate;
					// params, when non-empty, is used as the date pattern; otherwise
					// day-month-year with dashes.
					if (params == null || params.equals("")) prettyDate = new SimpleDateFormat("dd-MM-yyyy");
					else prettyDate = new SimpleDateFormat(params);
					d = prettyDate.format(anotif.finalDate);
					String df = prettyDate.format(anotif.fireDate);
					// Recreated because a previous respond leaves parsedElements null.
					if (parsedElements == null) parsedElements = new ArrayList<HashMap<String, Object>>();
					HashMap<String,Object> anElement = new HashMap<String,Object>();
					anElement.put("n", anotif.alertBody);
					anElement.put("d", d);
					anElement.put("df", df);
					anElement.put("uid", anotif.uid);
					parsedElements.add(anElement);
				}
			}
		} catch (IOException e) {
			// After a read error, respond still runs with whatever was parsed.
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
		super.respond();
	}
}
