/*
 * Stand-in for the Flurry analytics SDK: the static members the app calls.
 * It keeps what it is told and logs it; no network.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /** Last value given to setLogEvents. */
    public static boolean logEvents;
    /** Last age given to setAge; -1 when never set. */
    public static int age = -1;
    /** Last gender given to setGender (1 male, 0 other); -1 when never set. */
    public static byte gender = -1;
    /** API key of the last session started; null when none. */
    public static String sessionKey;
    /** Number of sessions started. */
    public static int sessionCount;
    /** Number of onPageView calls. */
    public static int pageViewCount;
    /** Events logged, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {}

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
        Log.d(TAG, "setLogEvents " + enabled);
    }

    public static void setAge(int value) {
        age = value;
        Log.d(TAG, "setAge " + value);
    }

    public static void setGender(byte value) {
        gender = value;
        Log.d(TAG, "setGender " + value);
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionKey = apiKey;
        sessionCount++;
        Log.d(TAG, "onStartSession " + apiKey);
    }

    public static void onPageView() {
        pageViewCount++;
        Log.d(TAG, "onPageView " + pageViewCount);
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
        Log.d(TAG, "logEvent " + eventId);
    }
}
