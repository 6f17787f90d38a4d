/*
 * Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): sign-in and posting.
 * It keeps what it is told and logs it; no network. authorize() signs in at once with a made-up
 * local token; request() records the post and answers a made-up id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Facebook {

    private static final String TAG = "Facebook";
    /** Lifetime of a token made by authorize(): 60 days, in ms. */
    public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    /** Called back by authorize(). */
    public interface DialogListener {
        void onComplete(Bundle values);

        /** By default handed on to onError. */
        default void onFacebookError(Exception e) {
            onError(e);
        }

        void onError(Exception e);

        void onCancel();
    }

    /** One call of request(). */
    public static class Post {
        public final String graphPath;
        /** The params Bundle, each value as a String. */
        public final Map<String, String> params;
        public final String method;
        /** Access token at the time of the call (null when signed out). */
        public final String accessToken;
        /** The id answered. */
        public final String id;

        Post(String graphPath, Map<String, String> params, String method, String accessToken, String id) {
            this.graphPath = graphPath;
            this.params = params;
            this.method = method;
            this.accessToken = accessToken;
            this.id = id;
        }

        @Override
        public String toString() {
            return method + " " + graphPath + " " + params;
        }
    }

    /** Every request() made, in order. */
    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    private static final AtomicInteger counter = new AtomicInteger();

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
        Log.d(TAG, "new Facebook app " + appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
        Log.d(TAG, "setAccessToken " + (token == null ? "null" : "(set)"));
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Takes the expiry as the app stores it: milliseconds since the epoch, as a String.
     * "0" means no expiry; null, empty or unreadable leaves 0.
     */
    public void setAccessExpiresIn(String expiresMillis) {
        // The real SDK reads this string as seconds from now, adds it to the current time ("0"
        // meaning no expiry), leaves the expiry unchanged on null and throws on an unreadable
        // number. This stub instead takes an absolute time in ms and sets 0 on null or unreadable
        // input.
        long value = 0;
        if (expiresMillis != null) {
            try {
                value = Long.parseLong(expiresMillis.trim());
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        setAccessExpires(value);
    }

    /** Expiry in ms since the epoch; 0 means no expiry. */
    public void setAccessExpires(long expiresMillis) {
        accessExpires = expiresMillis;
        Log.d(TAG, "setAccessExpires " + expiresMillis);
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    /** A token is set and the expiry is 0 or in the future. */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Signs in at once without any dialog or network: sets a made-up local token that expires in
     * 60 days and calls listener.onComplete with "access_token" and "expires_in" (the expiry in ms
     * since the epoch, as a String, the form setAccessExpiresIn takes).
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        int n = counter.incrementAndGet();
        setAccessToken("local-fb-token-" + n);
        setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        Log.d(TAG, "authorize (local, no network) permissions "
                + (permissions == null ? "none" : String.join(",", permissions)));
        if (listener != null) {
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            // The real SDK's callback gives expires_in in seconds from now. This stub gives the
            // absolute expiry in ms.
            values.putString("expires_in", String.valueOf(accessExpires));
            listener.onComplete(values);
        }
    }

    /** Signs out: clears the token and the expiry. */
    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
        Log.d(TAG, "logout");
    }

    /** Records the post in {@link #posts} and answers {"id":"<n>"}. */
    public String request(String graphPath, Bundle params, String method) {
        Map<String, String> copy = new LinkedHashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                copy.put(key, value == null ? null : String.valueOf(value));
            }
        }
        String id = String.valueOf(counter.incrementAndGet());
        posts.add(new Post(graphPath, copy, method, accessToken, id));
        Log.d(TAG, "request " + method + " " + graphPath + " " + copy + " -> id " + id);
        return "{\"id\":\"" + id + "\"}";
    }
}
