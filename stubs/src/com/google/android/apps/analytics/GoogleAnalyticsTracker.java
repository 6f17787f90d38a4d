/*
 * Stand-in for the Google Analytics for Android SDK (GoogleAnalyticsTracker): the members the app calls.
 * It keeps what it is told and logs it; no network.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    /** Account id of the last session started; null when none. */
    public static String accountId;
    /** Dispatch period (seconds) of the last session started. */
    public static int dispatchPeriod;
    /** Number of sessions started. */
    public static int sessionCount;
    /** Page views tracked, in order. */
    public static final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());

    private GoogleAnalyticsTracker() {}

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String account, int dispatchPeriodSeconds, Context context) {
        accountId = account;
        dispatchPeriod = dispatchPeriodSeconds;
        sessionCount++;
        Log.d(TAG, "startNewSession " + account + " period " + dispatchPeriodSeconds);
    }

    public void trackPageView(String page) {
        pageViews.add(page);
        Log.d(TAG, "trackPageView " + page);
    }
}
