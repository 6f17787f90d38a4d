/*
 * Schedules, lists, fires and cancels local notifications through the fixtures and reminders
 * screens, and through ActionManager directly. Each test checks Robolectric's alarm manager, the
 * serialized list under appc_notifs, the shown notifications, and the dialogs or AlarmManagerAlert
 * activity a fired alarm opens. Alarm times come from wall-clock dates in the default zone, so one
 * test changes that zone and restoreZone resets it after every test. scheduleFinalAndDerby leaves
 * two alarms and two stored entries, which later steps cancel, list or fire.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import com.minevel.LocalContentSources.LCSNotifications.LocalNotification;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AlarmManagerAlert;
import com.minevel.Utilities.ObjectSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationsTest extends AppTestCase {

	/**
	 * Captured when the test instance is built, before any test changes the default zone.
	 */
	final TimeZone zone = TimeZone.getDefault();

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@SuppressWarnings("unchecked")
	static ArrayList<LocalNotification> stored() throws Exception {
		return (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs", null));
	}

	static long at(String date) throws Exception {
		// Parses in the current default zone, so expected times follow the same zone the app uses.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}

	// What a button or an element with that action does on the screen
	void perform(String a, String pr) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("a", a);
		dictionary.put("pr", pr);
		// Builds the action from a and pr as a tapped element would, then runs it on the current
		// screen.
		new ActionManager().performAction(new ActionManager().actionFromDictionary(dictionary), screen());
		idle(100);
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// In a zone away from UTC, as most phones are: the dates are wall-clock times there
	@Test
	public void scheduleSetsAlarmBeforeTheDateAndStoresIt() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		mainXmlStart("List", "fixtures.xml");
		launch();
		tapButton("Final");
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The final's alarm is set a quarter hour before its start, as the reminders list shows.
		assertEquals(at("2030-06-01 19:45:00"), alarm.triggerAtTime);
		assertEquals("The final kicks off soon", stored().get(0).alertBody);

		tapRow(0);
		tapButton("Remind");
		// Remind alerts five minutes before the derby starts, and 1 h before sixty minutes before.
		// That leaves three entries: the final's and two for the derby.
		assertEquals(at("2030-05-10 19:25:00"), alarms().getNextScheduledAlarm().triggerAtTime);
		tapButton("1 h before");
		assertEquals(at("2030-05-10 18:30:00"), alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(3, stored().size());
		assertEquals("Derby day", stored().get(2).alertBody);

		tapRow(1);
		tapButton("Remind");
		// Row 1 has no date, so nothing is scheduled and the stored list keeps its three entries.
		assertEquals("No date associated with item", message(latestDialog()));
		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(3, stored().size());
	}

	// A tap on a reminder in the list performs the template's rpn: [uid]
	@Test
	public void cancelRemovesTheAlarmAndItsEntry() throws Exception {
		scheduleFinalAndDerby();
		assertEquals(2, alarms().getScheduledAlarms().size());
		mainXmlStart("List", "reminders.xml");
		launch();
		// The first row is the final's reminder; cancelling it leaves only the derby's alarm and
		// entry.
		tapRow(0);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(at("2030-05-10 19:25:00"), alarms().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(1, stored().size());
		assertEquals("Derby day", stored().get(0).alertBody);
	}

	@Test
	public void firedAlarmNotifiesAndShowsOnTheScreen() throws Exception {
		mainXmlStart("List", "fixtures.xml");
		launch();
		tapButton("Final");
		// Fired while the screen shows: a notification is posted, the alert opens on the screen,
		// the entry is removed and the wake lock is released. OK on the alert then clears the
		// notification.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle(100);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sport360", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("The final kicks off soon", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals("The final kicks off soon", message(dialog));
		assertTrue(stored().isEmpty());
		assertFalse(shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).getLatestWakeLock().isHeld());
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	// With no screen showing (the user left through back), the alarm opens AlarmManagerAlert;
	// OK closes it, and opening the app again closes one left showing
	@Test
	public void firedAlarmWithNoScreenOpensTheAlertActivity() throws Exception {
		scheduleFinalAndDerby();
		activity.onBackPressed();
		tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		// peekNextScheduledAlarm returns the earliest alarm, so the derby's fires first. The first
		// alert is closed with OK and the second by starting main; both finish the alert activity.
		for (int i = 0; i < 2; i++) {
			alarms().fireAlarm(alarms().peekNextScheduledAlarm());
			idle(100);
			Activity alert = startActivity(shadowOf(app()).getNextStartedActivity());
			assertEquals(i == 0 ? "Derby day" : "The final kicks off soon", message(((AlarmManagerAlert) alert).alertDialog));
			assertEquals(1 - i, stored().size());
			if (i == 0) tap(((AlarmManagerAlert) alert).alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));
			else startMain(new Intent(Intent.ACTION_MAIN));
			assertTrue(alert.isFinishing());
			assertFalse(((AlarmManagerAlert) alert).alertDialog.isShowing());
		}
		assertNull(GlobalSettings.alarmManagerAlert);
	}

	// A date that does not parse, an unknown id to cancel, an alarm whose entry is gone: nothing
	// is scheduled, and the stored list stays as it was
	@Test
	public void badDatesAndUnknownIdsChangeNothing() throws Exception {
		mainXmlStart("List", "fixtures.xml");
		launch();
		// None of the parts is a date the app parses, so nothing is scheduled and appc_notifs is
		// never written.
		perform("spn:d:b:", "Someday|next Sunday|5");
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(GlobalSettings.sharedPreferences.getString("appc_notifs", null));
		tapButton("Final");
		// 12345 matches no stored uid, so the final's alarm and entry remain.
		perform("rpn:", "12345");
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(1, stored().size());
		Intent other = new Intent(app(), AlarmReceiver.class).putExtra("alarm_message", "Old").putExtra("uid", "12345");
		// An alarm whose uid has no entry still shows its message but removes nothing from the
		// list.
		new AlarmReceiver().onReceive(app(), other);
		assertEquals("Old", message(latestDialog()));
		assertEquals(1, stored().size());
	}

	// The list screen reads the stored notifications through its template, dates in lcspr's
	// pattern
	@Test
	public void listShowsStoredNotifications() throws Exception {
		scheduleFinalAndDerby();
		tapButton("Reminders");
		// Waits for both the reminders screen and its list, since the tap opens them
		// asynchronously.
		waitFor(() -> screen().paramXml.equals("reminders.xml") && find(screen().getView(), ListView.class) != null);
		ListView list = find(screen().getView(), ListView.class);
		waitFor(() -> list.getChildCount() == 2);
		// The template shows each event's time and its alert time in lcspr's day/month pattern.
		assertEquals(Arrays.asList("The final kicks off soon", "01/06 20:00 (alert 01/06 19:45)", "Derby day", "10/05 19:30 (alert 10/05 19:25)"), texts(list));
	}

	// The user sets two reminders on the fixtures screen: the final's, then one for the derby
	void scheduleFinalAndDerby() {
		mainXmlStart("List", "fixtures.xml");
		launch();
		tapButton("Final");
		tapRow(0);
		tapButton("Remind");
	}

	// A tap on a row of the list screen
	void tapRow(int position) {
		ListView list = find(screen().getView(), ListView.class);
		// Rows appear only after layout, so the test waits until the position exists. The real
		// item id is passed, not the position.
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle(100);
	}

}
