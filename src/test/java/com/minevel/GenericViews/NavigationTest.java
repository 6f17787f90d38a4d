package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;

import com.minevel.AppTestCase;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation (push, location push, modal, replace, back) and the general actions of a screen,
 * from the buttons and elements of nav_home.xml and the screens it leads to.
 */
public class NavigationTest extends AppTestCase {

	// Starts the app at that screen. main.xml is also read from the resource apk, where a changed
	// main.xml does not reach; then the app's own first screen is replaced by it (r:), which makes
	// it the first screen all the same.
	void launchAt(String paramXml) throws Exception {
		mainXmlStart("Widget", paramXml);
		launch();
		if (!paramXml.equals(screen().paramXml)) screen().r_(new ArrayList<String>(Arrays.asList(paramXml)));
		waitFor(() -> screen() != null && paramXml.equals(screen().paramXml) && screen().getView() != null);
		idle(200);
	}

	// Taps the navigation bar button that shows the text (the touch goes to its layout)
	void tapButton(String text) {
		View label = viewWithText(screen().getView(), text);
		assertTrue("no button " + text + " in " + texts(screen().getView()), label != null);
		tap((View) label.getParent());
	}

	void waitForScreen(String title) {
		waitFor(() -> screen() != null && screen().getView() != null && texts(screen().getView()).contains(title));
		idle(200);
	}

	int depth() {
		return ((MainActivity) activity).getSupportFragmentManager().getBackStackEntryCount();
	}

	static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	// The posts that carried the field with that value
	static List<Map<String, String>> postedWith(String field, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (ContentServer.received) {
			for (Map<String, String> post : ContentServer.received) if (value.equals(post.get(field))) out.add(post);
		}
		return out;
	}

	@Test
	public void pushPostsItsDataAndShowsTheScreen() throws Exception {
		launchAt("nav_home.xml");
		tapButton("Push");
		waitForScreen("Second");
		assertEquals(1, depth());
		Map<String, String> post = postedWith("data", "hello").get(0);
		assertEquals("sampleclient", post.get("client"));
		assertEquals("sport360", post.get("appId"));
		// The screen's first-show actions ran
		assertEquals("Welcome to the second screen", message(latestDialog()));
	}
}
