/*
 * Handles a scheduled alarm broadcast by showing its message and then dropping that alarm from the
 * saved list. It always posts a status-bar notification with id 112 that opens Main. It also shows
 * the message in a dialog over the current view when one exists, or in a separate alert activity
 * when none does. It then removes the entry whose uid matches from the serialized list stored
 * under "appc_notifs". A wake lock is held from the start of this work until the end.
 */
package com.minevel.LocalPushNotifications;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Utilities.AlarmManagerAlert;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.WakeLocker;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		// The message is used both as the notification text and as the dialog or alert text, and
		// uid selects the stored entry to remove below.
		final String message = extras.getString("alarm_message");
		String uid = extras.getString("uid");
		
		// Acquired before any work and released after the stored list has been updated.
		WakeLocker.acquire(context);
		
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// BaseActivity sets currentView to null when the user exits, so a null value here sends
		// the message to a standalone alert activity instead of an in-app dialog.
		if(GlobalSettings.currentView != null)
		{
			Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
			notification.flags  |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			Intent myIntent = new Intent(context, Main.class);
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Fixed request code 112 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the
			// fixed notification id 112 makes each alarm replace the previous notification rather
			// than adding another.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 112, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			SharedPreferences sharedPreferences = context.getSharedPreferences(GlobalSettings.PREFS_FILE, Context.MODE_PRIVATE);
			// The title comes from the stored "appName" preference and is empty when it was never
			// saved.
			notification.setLatestEventInfo(context, sharedPreferences.getString("appName", ""), message, contentIntent);
			notificationManager.notify(112, notification);
			
			// The cast requires the current view to be a GenericViewController, whose activity
			// hosts the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(((GenericViewController)GlobalSettings.currentView).getActivity()).create();
			
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// The user has seen the message in the app, so the matching status-bar
					// notification is cleared.
					notificationManager.cancel(112);
				}
			});
			alertDialog.show();
		}
		else
		{
			Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
			notification.flags  |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			Intent myIntent = new Intent(context, Main.class);
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 112, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			SharedPreferences sharedPreferences = context.getSharedPreferences(GlobalSettings.PREFS_FILE, Context.MODE_PRIVATE);
			notification.setLatestEventInfo(context, sharedPreferences.getString("appName", ""), message, contentIntent);
			notificationManager.notify(112, notification);
			
			Intent alarm = new Intent(context, AlarmManagerAlert.class);
			alarm.putExtra("alarm_message", message);
			// NEW_TASK is needed because a receiver's context is not an activity.
			alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarm);
		}//end else
		
		try 
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences(GlobalSettings.PREFS_FILE, Context.MODE_PRIVATE);
			ArrayList<LCSNotifications.LocalNotification> parsedElements = (ArrayList<LCSNotifications.LocalNotification>) ObjectSerializer.deserialize(sharedPreferences.getString("appc_notifs", null));
			// A null list means there is nothing stored to clean up.
			if(parsedElements != null)
			{
				for(LCSNotifications.LocalNotification aNotif : parsedElements)
				{
					if(aNotif.uid.equals(uid))
					{
						// Only the first entry with a matching uid is removed, and the break below
						// stops the for-each before its iterator runs again on the changed list.
						parsedElements.remove(aNotif);
						
						try 
						{
							// The shortened list is written back under the same key.
							sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(parsedElements)).commit();
						} 
						catch (IOException e) 
						{
						}
						break;
					}
				}
			}
		} 
		catch (IOException e) 
		{
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
		
		WakeLocker.release();
	}
}
