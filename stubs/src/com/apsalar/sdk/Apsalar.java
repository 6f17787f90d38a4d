/*
 * Stand-in for the Apsalar analytics SDK: the static members the app calls.
 * It keeps what it is told and logs it; no network.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Apsalar {

    private static final String TAG = "Apsalar";

    /** API key of the last session started; null when none. */
    public static String apiKey;
    /** Secret of the last session started; null when none. */
    public static String secret;
    /** Number of sessions started. */
    public static int sessionCount;
    /** Events sent, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private Apsalar() {}

    public static void startSession(Context context, String key, String sessionSecret) {
        apiKey = key;
        secret = sessionSecret;
        sessionCount++;
        Log.d(TAG, "startSession " + key);
    }

    public static void event(String name) {
        events.add(name);
        Log.d(TAG, "event " + name);
    }
}
