/*
 * Checks the cold start: the splash from startMain, then the first screen started from the intent
 * main queues, with its placed widgets and its install and launch posts. Also checks the offline
 * message when the server is down, on phone and tablet sizes.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Launch, the offline launch and the first screen's widgets. */
public class LaunchTest extends AppTestCase {

	// The ImageView of the image widget at that element index, once it has loaded
	static ImageView widgetImage(View screen, int index) {
		// widgetID + index is each element's frame id. Returns null while that frame does not
		// exist yet.
		FrameLayout cell = (FrameLayout) screen.findViewById(R.id.widgetID + index);
		return cell == null ? null : find(cell, ImageView.class);
	}


	static boolean shows(ImageView view) {
		// True only once a bitmap is actually set, so an empty or placeholder view does not count.
		return view != null && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	@Test
	public void launchShowsSplashThenFirstScreen() {
		startMain(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		ImageView splash = find(content, ImageView.class);
		assertTrue("the splash image shows while the pars load", shows(splash));

		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// Starts the first screen by hand from the intent that main queued.
		activity = startActivity(shadowOf(app()).getNextStartedActivity());
		waitFor(() -> shows(widgetImage(screen().getView(), 0)) && shows(widgetImage(screen().getView(), 1)));
		View root = screen().getView();
		assertTrue(texts(root).contains("Sport360"));
		assertNotNull(viewWithText(root, "Info"));
		View second = root.findViewById(R.id.widgetID + 1);
		assertEquals(170f, second.getTranslationX(), 0.5f);
		// y scales by display height / 480 in integer arithmetic. For example, 10 stays 10 on a
		// 480 px display and becomes 20 on a 960 px one.
		assertEquals(10 * main.getWindowManager().getDefaultDisplay().getHeight() / 480, (int) second.getTranslationY());
		assertEquals(140, second.getLayoutParams().width);

		// installdone is posted once and launchdone on every launch. installsaved in preferences
		// is what keeps the later launch from posting installdone again.
		waitFor(() -> posted("installdone").size() == 1 && posted("launchdone").size() == 1);
		waitFor(() -> GlobalSettings.sharedPreferences.getBoolean("installsaved", false));
		// The 1500 ms idle lets the splash fade and its holder be removed.
		idle(1500);
		assertEquals("the splash has faded", null, root.findViewById(R.id.splashHolder));

		launch();
		waitFor(() -> posted("launchdone").size() == 2);
		assertEquals("installdone is posted once", 1, posted("installdone").size());
	}

	@Test
	public void offlineLaunchSaysNetworkUnavailable() {
		serverDown();
		startMain(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		waitFor(() -> texts(main.findViewById(android.R.id.content)).contains("Network unavailable"));
		assertTrue(texts(main.findViewById(android.R.id.content)).contains("Please connect to the internet"));
		// Offline, the launcher starts no screen at all.
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
	}

	// main.xml names no tablet splash (padspli), so a tablet shows none before the pars fail
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void offlineLaunchWithoutSplashSaysNetworkUnavailable() {
		serverDown();
		startMain(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		waitFor(() -> texts(main.findViewById(android.R.id.content)).contains("Network unavailable"));
	}

	@Test
	public void buttonShowsItsAlert() {
		launch();
		tapButton("Info");
		assertEquals("Welcome to Sport360", shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString());
		// Tapping the button's alert leaves pushNotificationsActivated unset in the GlobalSettings
		// preferences.
		assertFalse(app().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getBoolean("pushNotificationsActivated", false));
	}
}
