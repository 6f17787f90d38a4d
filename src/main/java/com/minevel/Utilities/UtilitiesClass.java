/*
 * Static helpers that the views call directly, keeping no state of their own apart from
 * GlobalSettings. Parsed XML arrives from XMLGetter.XMLParse as a map from wrapper tag to a list
 * of maps, which grabValue and getWrapper read. Screens and local content sources are built by
 * reflection from type names found in that XML. The push calls form a pair: registerAPN keeps its
 * intent in GlobalSettings so that stopRegisterAPN can later stop that same service.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by all views: parsed XML access, colours, fonts, location, push
 * registration and the view / local content source factories.
 */
public class UtilitiesClass {

	public static class Coordinates {
		private double latitude;
		private double longitude;

		public Coordinates(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	public static void DebugLog(String message) {
		if (GlobalSettings.DEBUG) Log.d("Minevel", message);
	}

	// The value of a parsed key as a String, "" when absent
	public static String grabValue(HashMap<String, Object> map, String key) {
		// A missing key and a key mapped to null both give "", so callers cannot tell them apart;
		// any other value goes through toString.
		if (map == null || map.get(key) == null) return "";
		return map.get(key).toString();
	}

	// The list of occurrences of a wrapper tag, null when the tag is absent
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, Object>> getWrapper(HashMap<String, Object> map, String tag) {
		if (map == null) return null;
		// Returns the list stored in the map itself, so a caller that changes it also changes the
		// parsed result.
		return (ArrayList<HashMap<String, Object>>) map.get(tag);
	}

	// "RRGGBB" with an optional alpha byte after it: "666666E6"
	public static int getColorFromString(String color) {
		// The first six hex digits are RGB. For example, "666666E6" gives rgb 0x666666 and alpha
		// 0xE6 = 230, while "666666" or a seven-character string gives alpha 255. Fewer than six
		// characters or non-hex digits throw.
		int rgb = (int) Long.parseLong(color.substring(0, 6), 16);
		int alpha = color.length() >= 8 ? Integer.parseInt(color.substring(6, 8), 16) : 255;
		return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	// Black on light colours, white on dark ones
	public static int ContrastColor(int color) {
		// Brightness is scaled to 0..1, with green weighted most and blue least. For example,
		// 0x666666 gives 102/255 = 0.4, so white is chosen; exactly 0.5 also gives white.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}

	// The same hue, darker
	public static int darkerColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the value channel drops, by a fifth, keeping hue, saturation and the original
		// alpha. Value 1.0 becomes 0.8, and repeated calls keep moving toward black.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	public static Typeface fontNamed(Context context, String name) {
		if (name.equals("defaultBold")) return Typeface.DEFAULT_BOLD;
		if (name.equals("default")) return Typeface.DEFAULT;
		return Typeface.create(name, Typeface.NORMAL);
	}

	public static int getAlignmentList(String alignment) {
		if (alignment.equals("l")) return RelativeLayout.ALIGN_PARENT_LEFT;
		if (alignment.equals("r")) return RelativeLayout.ALIGN_PARENT_RIGHT;
		return RelativeLayout.CENTER_IN_PARENT;
	}

	public static void statusBar(Activity activity, boolean show) {
		if (show) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean internetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Creates com.minevel.GenericViews.<vt>ViewController through its (Intent) constructor
	public static GenericViewController getViewControllerOfType(String viewType, Intent intent) {
		try {
			// The class name is built from the type: "Foo" loads
			// com.minevel.GenericViews.FooViewController, which needs a public constructor taking
			// one Intent. A missing class, a missing constructor or a constructor that throws each
			// end in a log line and null, so callers must check the result.
			return (GenericViewController) Class.forName("com.minevel.GenericViews." + viewType + "ViewController").getConstructor(Intent.class).newInstance(intent);
		} catch (Exception e) {
			DebugLog("Unknown view type: " + viewType);
			return null;
		}
	}

	// Creates com.minevel.LocalContentSources.LCS<lcst>
	public static LocalContentSource getLocalCSOfType(String type) {
		try {
			return (LocalContentSource) Class.forName("com.minevel.LocalContentSources.LCS" + type).newInstance();
		} catch (Exception e) {
			DebugLog("Unknown local content source: " + type);
			return null;
		}
	}

	// The accuracy as the Criteria constant that getGPS takes: 1 fine, 2 coarse
	public static int getAccuracy(String accuracy) {
		return accuracy.equals("1") ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE;
	}

	// The latest position known to the best provider for the accuracy, (0, 0) when none is known
	public static Coordinates getGPS(Activity activity, int accuracy) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy);
		Location location = null;
		try {
			// The best enabled provider for the accuracy is tried first. If it has no fix, every
			// enabled provider is tried in turn and the first known fix wins. A missing location
			// permission ends the search with no fix.
			String provider = lm.getBestProvider(criteria, true);
			if (provider != null) location = lm.getLastKnownLocation(provider);
			if (location == null)
				for (String p : lm.getProviders(true)) {
					location = lm.getLastKnownLocation(p);
					if (location != null) break;
				}
		} catch (SecurityException e) {
			DebugLog("No location permission: " + e);
		}
		if (location == null) return new Coordinates(0, 0);
		return new Coordinates(location.getLatitude(), location.getLongitude());
	}

	// The offset from UTC in whole hours
	public static int getTimezone() {
		// Integer division drops any part hour, so +5:30 gives 5 and -3:30 gives -3. The offset is
		// taken for the current moment, so daylight saving is included.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
	}

	// The first media:content url of a video feed, null when there is none
	public static String parseYouTube(String feedUrl) {
		// The feed is fetched with no context, so only an http URL can succeed; any other path
		// fails inside FileGrab and gives null. The call blocks until the download ends.
		byte[] feed = new XMLGetter().FileGrab(null, feedUrl);
		if (feed == null) return null;
		// The url attribute may use single or double quotes; &amp; is turned back into & because
		// the attribute value is still XML-escaped.
		Matcher m = Pattern.compile("<media:content[^>]*\\surl=['\"]([^'\"]+)['\"]").matcher(new String(feed));
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}

	public static void registerAPN(Activity activity) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", GlobalSettings.appId);
		// Stored so that stopRegisterAPN can stop this same registration later.
		GlobalSettings.registerAPNIntent = registrationIntent;
		activity.startService(registrationIntent);
	}

	public static void unregisterAPN(Activity activity) {
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		activity.startService(unregIntent);
	}

	public static void stopRegisterAPN(Activity activity) {
		// Stops the intent that registerAPN stored, so it must be called after registerAPN in the
		// same process.
		activity.stopService(GlobalSettings.registerAPNIntent);
	}
}
