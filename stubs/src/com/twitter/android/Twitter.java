/*
 * Stand-in for a Twitter client library (com.twitter.android.Twitter): sign-in and posting.
 * It keeps what it is told and logs it; no network. authorize() signs in at once with a made-up
 * local token and secret; updateStatus() records the post.
 */
package com.twitter.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Twitter {

    private static final String TAG = "Twitter";

    /** Called back by authorize(). */
    public interface DialogListener {
        void onComplete(Bundle values);

        /** By default handed on to onError. */
        default void onTwitterError(Exception e) {
            onError(e);
        }

        void onError(Exception e);

        void onCancel();
    }

    /** Every status posted through updateStatus(), in order. */
    public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicInteger counter = new AtomicInteger();

    private final String consumerKey;
    private final String consumerSecret;
    private String accessToken;
    private String accessTokenSecret;
    private boolean configured;

    public Twitter(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        Log.d(TAG, "new Twitter consumer " + consumerKey);
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setAccessToken(String token, String secret) {
        accessToken = token;
        accessTokenSecret = secret;
        Log.d(TAG, "setAccessToken " + (token == null ? "null" : "(set)"));
    }

    /** Both the token and its secret are set and not empty. */
    public boolean hasAccessToken() {
        return accessToken != null && accessToken.length() > 0
                && accessTokenSecret != null && accessTokenSecret.length() > 0;
    }

    /** Applies the stored token (nothing to do here but remember it was called). */
    public void setConfiguration() {
        configured = true;
        Log.d(TAG, "setConfiguration");
    }

    public boolean isConfigured() {
        return configured;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    /**
     * Signs in at once without any dialog or network: sets a made-up local token and secret and
     * calls listener.onComplete with "access_token" and "secret_token".
     */
    public void authorize(Activity activity, DialogListener listener) {
        int n = counter.incrementAndGet();
        setAccessToken("local-tw-token-" + n, "local-tw-secret-" + n);
        configured = true;
        Log.d(TAG, "authorize (local, no network)");
        if (listener != null) {
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            values.putString("secret_token", accessTokenSecret);
            listener.onComplete(values);
        }
    }

    /** Signs out: clears the token and secret. */
    public void logout() {
        accessToken = null;
        accessTokenSecret = null;
        configured = false;
        Log.d(TAG, "logout");
    }

    /** Records the status in {@link #posts}; always true. */
    public boolean updateStatus(String text) {
        posts.add(text);
        Log.d(TAG, "updateStatus " + text);
        return true;
    }
}
