package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minevel.LocalContentSources.LCSNotifications.LocalNotification;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ObjectSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationsTest extends AppTestCase {

	final TimeZone zone = TimeZone.getDefault();

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@SuppressWarnings("unchecked")
	static ArrayList<LocalNotification> stored() throws Exception {
		return (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs", null));
	}

	static long at(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}

	// Launches the app with the start screen that main.xml would name. mainXmlStart cannot do it
	// here: Robolectric reads the assets from resources.ap_, which holds the shipped main.xml.
	void open(String viewType, String paramXml) {
		startMain(new Intent(Intent.ACTION_MAIN));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent start = shadowOf(app()).getNextStartedActivity();
		activity = startActivity(start.putExtra("viewType", viewType).putExtra("paramXml", paramXml));
		waitFor(() -> screen() != null && screen().configs != null);
		idle(300);
	}

	// A navigation bar button: its layout, around the caption, takes the touch
	void button(String caption) {
		tap((View) viewWithText(screen().getView(), caption).getParent());
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// In a zone away from UTC, as most phones are: the dates are wall-clock times there
	@Test
	public void scheduleSetsAlarmBeforeTheDateAndStoresIt() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		open("Widget", "fixtures.xml");
		button("Final");
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(at("2030-06-01 19:45:00"), alarm.triggerAtTime);
		assertEquals("The final kicks off soon", stored().get(0).alertBody);

		screen().selectedItem = 0;
		button("Remind");
		assertEquals(at("2030-05-10 19:25:00"), alarms().getNextScheduledAlarm().triggerAtTime);
		button("1 h before");
		assertEquals(at("2030-05-10 18:30:00"), alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(3, stored().size());
		assertEquals("Derby day", stored().get(2).alertBody);

		screen().selectedItem = 1;
		button("Remind");
		assertEquals("No date associated with item", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(3, stored().size());
	}
}
