/*
 * Activity whose whole content is a WebView with JavaScript enabled; it loads the page URL from
 * the starting intent, or closes at once when there is none.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Vimeo page of the extra "videoLink" in a WebView, which plays it; links open inside.
 */
public class VimeoPlayer extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.webView = new WebView(this);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient());
		setContentView(this.webView);
		String videoLink = getIntent().getStringExtra("videoLink");
		UtilitiesClass.DebugLog("Vimeo video: " + videoLink);
		if (videoLink != null) this.webView.loadUrl(videoLink);
		else finish();
	}

	@Override
	protected void onDestroy() {
		// The WebView is created even when onCreate finishes early, so it is always there to
		// destroy.
		this.webView.destroy();
		super.onDestroy();
	}
}
