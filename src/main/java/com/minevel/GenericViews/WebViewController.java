/*
 * Shows one web page from the first element only: its "url" when present, otherwise its "content"
 * as inline HTML; further elements are ignored.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * A web page: the first element's "url", else its "content" shown as HTML.
 */
public class WebViewController extends GenericViewController {
	WebView webView;

	public WebViewController(Intent intent) {
		super(intent);
	}

	@Override
	public View initializeChild() {
		webView = new WebView(parentActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the screen, not in the browser
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	@Override
	public void configureChild() {
		// With no elements the WebView stays blank and only a log line is written.
		if (elements == null || elements.size() == 0) {
			UtilitiesClass.DebugLog("Web screen without elements: " + paramXml);
			return;
		}
		HashMap<String, Object> element = elements.get(0);
		// "url" wins even when "content" is also given.
		if (element.get("url") != null) webView.loadUrl(getString(element, "url"));
		else webView.loadDataWithBaseURL(null, UtilitiesClass.grabValue(element, "content"), "text/html", "utf-8", null);
	}

	@Override
	public String[] padSettings() {
		return new String[] {};
	}
}
