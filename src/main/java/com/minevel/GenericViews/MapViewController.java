/*
 * Renders the elements that have coordinates as an HTML list in a WebView, and can follow the
 * device location through LocationManager. startRequestLocation registers locationListener with
 * every enabled provider except the passive one. Each update is stored in foundLocation and pushed
 * into the loaded page by calling its moveTo script. mapPage reads foundLocation, so a page built
 * after a fix already shows the last known position. stopRequestLocation unregisters the listener
 * and lets a later start register again.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * The places of the elements ("lat", "lon", named by "n" and "d") in a map page shown in a
 * WebView; while the screen shows, location updates move the map to the user.
 */
public class MapViewController extends GenericViewController {
	WebView webView;
	LocationManager locationManager;
	/**
	 * True once at least one provider accepted the listener; it keeps a repeated start from
	 * registering twice.
	 */
	boolean requestingLocation = false;

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Kept so that a page built later by mapPage can show it.
			foundLocation = location;
			// An update that comes while the page still loads is lost; the next one moves the map
			if (webView != null) webView.loadUrl("javascript:moveTo(" + location.getLatitude() + "," + location.getLongitude() + ")");
		}
	};

	public MapViewController(Intent intent) {
		super(intent);
	}

	public void startRequestLocation() {
		if (requestingLocation) return;
		locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are listed (the true argument); each non-passive one gets a
			// minimum interval of 5000 ms and 10 m, and several providers may feed the same
			// listener.
			for (String provider : locationManager.getProviders(true))
				if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
					locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
					requestingLocation = true;
				}
		} catch (SecurityException e) {
			// Registration stops at the provider that throws; providers registered before it stay
			// active and requestingLocation keeps its value.
			UtilitiesClass.DebugLog("No location permission: " + e);
		}
	}

	public void stopRequestLocation() {
		// removeUpdates detaches the listener from all providers at once.
		if (locationManager != null) locationManager.removeUpdates(locationListener);
		requestingLocation = false;
	}

	@Override
	public View initializeChild() {
		webView = new WebView(parentActivity);
		// JavaScript must be on for the moveTo calls made through javascript: URLs.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	@Override
	public void configureChild() {
		// No base URL, so the page comes entirely from mapPage's string.
		webView.loadDataWithBaseURL(null, mapPage(), "text/html", "utf-8", null);
	}

	/*
	 * The map page: a marker for each element with a place, and moveTo(lat, lon), which the
	 * location updates call, to put the user on it. The page starts at the user's last known
	 * place, if any.
	 */
	String mapPage() {
		StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/><script>"
				+ "function moveTo(lat, lon) { document.getElementById('user').innerHTML = 'You are here: ' + lat + ', ' + lon; }"
				+ "</script></head><body><ul>");
		if (elements != null)
			for (HashMap<String, Object> element : elements) {
				// Elements missing either coordinate are left out rather than shown without a
				// place.
				if (element.get("lat") == null || element.get("lon") == null) continue;
				// Every element text is HTML-encoded, so a name such as A<B shows literally and
				// cannot break the markup.
				page.append("<li class=\"marker\" data-lat=\"").append(TextUtils.htmlEncode(getString(element, "lat")))
					.append("\" data-lon=\"").append(TextUtils.htmlEncode(getString(element, "lon"))).append("\"><b>")
					.append(TextUtils.htmlEncode(UtilitiesClass.grabValue(element, "n"))).append("</b> ")
					.append(TextUtils.htmlEncode(UtilitiesClass.grabValue(element, "d"))).append("</li>");
			}
		page.append("</ul><p id=\"user\">");
		if (foundLocation != null) page.append("You are here: ").append(foundLocation.getLatitude()).append(", ").append(foundLocation.getLongitude());
		return page.append("</p></body></html>").toString();
	}

	@Override
	public String[] padSettings() {
		return new String[] {};
	}
}
