/*
 * Serves as the process-wide Application that holds the app's shared state in static fields. These
 * include managers, preferences, the visible view, configuration strings and flags, the music
 * service and pending push or alarm objects. Other classes read and write these fields directly:
 * AlarmReceiver checks currentView and reads PREFS_FILE, and BaseActivity clears currentView and
 * inspects apn, testMode and the music service on exit. onCreate configures BillingController with
 * the debug flag, a public key and a salt, supplied through a configuration callback object.
 */
package com.minevel.Main;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minevel.GenericViews.CodescanViewController;
import com.minevel.GenericViews.DataSource;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.UserManager.UserManager;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AlarmManagerAlert;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.DataBaseHelper;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.SplashScreenDelegate;
import com.minevel.Utilities.xActionManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import net.robotmedia.billing.BillingController;

/**
 * The static fields live as long as the process does, so ending the process in BaseActivity resets
 * all of them.
 */
public class GlobalSettings extends Application {
	
	/**
	 * Also turns on BillingController debug mode in onCreate.
	 */
	public static final boolean DEBUG=true;
	
	public static ImageManager imageManager;
	public static DataBaseHelper myDbHelper;
	public static AudioManager audioManager;
	public static xActionManager xActionManager;
	public static UserManager userManager;
	public static SharedPreferences sharedPreferences;
	public static GoogleAnalyticsTracker googleTracker;
	public static DataSource dataSource;
	/**
	 * Typed as Object but cast to GenericViewController by AlarmReceiver, which treats null as no
	 * view on screen.
	 */
	public static Object currentView;
	public static HashMap<String, Object> activeViews;
	public static CodescanViewController codeScanActivity;
	public static SplashScreenDelegate splashActivity = null;
	
	public static String appVersion;
	
	public static int splashTimeout;
	public static boolean currentOrientationIsLandscape;
	public static boolean startApp;
	public static boolean isLandscape;
	public static boolean portraitAllowed;
	public static boolean landscapeAllowed;
	public static boolean isIML;
	public static float ratioForImages;
	public static boolean deviceIsTablet;
	public static boolean testMode;
	public static boolean apn;
	public static boolean statusBar;
	public static boolean blackStatusBar;
	public static int cacheTimeout;
	public static String dispatchUrl;
	public static String imageSentinel;
	public static String remoteSentinel;
	public static String xUrl;
	public static String userApiEndpoint;
	public static String commentsApiEndpoint;
	public static String boundary = "0xKhTmLbOuNdArY";
	public static String packageName;
	public static boolean sendPostWithRequests;
	public static String mbak;
	public static String audid;
	public static boolean hasMultitouch;
	public static String urlSuffix = "";
	public static int mpc;
	public static int mppc;
	public static String FlurryCode;
	public static int mainWidth;
	public static int mainHeight;
	/**
	 * Starts false and stays false unless some other code sets it.
	 */
	public static boolean billingEnabled = false;
	public static String adKey;
	public static ActionManager.Action storeAction = null;
	
	//For MediaPlayer Service
	public static Intent musicServiceIntent;
	/**
	 * Its mState decides in BaseActivity whether exiting ends the process or leaves playback
	 * running.
	 */
	public static MusicService mediaController;
	
	public static BaseActivity mainActivity;
	
	/**
	 * Name of the private SharedPreferences file that holds "appName" and the serialized alarm
	 * list "appc_notifs".
	 */
	public static final String PREFS_FILE = "GlobalSettings";
	
	public static String appName;
	public static String appDescription;
	public static String appId;
	public static String appUrl;
	public static String analytics;
	
	public static String spli;
	
	//Register APN
	public static Intent registerAPNIntent = null;
	public static TabBarViewController tabBarView = null;
	
	//Alarm Notifications
	public static AlarmManagerAlert alarmManagerAlert = null;
	
	//Active Push Notifications
	public static boolean pushRequested = false;
	/**
	 * Holds a push notification's payload for the rest of the app, with pushRequested marking that
	 * one was requested.
	 */
	public static String pushNotificationPayload;
	
	public static HashMap<String, Object> shareParams;

	
	@Override
	public void onCreate() {
		// Must run first so the Application is initialized before billing is configured.
		super.onCreate();

		BillingController.setDebug(DEBUG);
		
		final String PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
		
		final byte[] SALT = new byte[] {
			      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
			    };
		// The anonymous configuration captures the two final locals, so every call returns the
		// same key and the same salt array.
		BillingController.setConfiguration(new BillingController.IConfiguration() {

			@Override
			public byte[] getObfuscationSalt() {
				return SALT;
			}
	
			@Override
			public String getPublicKey() {
				return PUBLIC_KEY;
			}
			
		});

	}
	
}
