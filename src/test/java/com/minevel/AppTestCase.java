/*
 * Base class for Robolectric tests that drive the app end to end against a local content server.
 * resetApp runs before every test: it starts the shared server and clears the static state that
 * one test would otherwise leak into the next. A test sets main.xml overrides with mainXmlSetting
 * and mainXmlStart, then calls launch, which starts Main, applies the overrides and opens the
 * activity Main asked for. The other helpers step the main looper, tap views, search view trees
 * and read what the server received.
 */
package com.minevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.HudManager;
import com.minevel.Utilities.MusicService;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does: the content server on this machine, Main as a launcher starts
 * it, then the service and the activity that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	public static final int PORT = 8360;
	public static final File CONTENT = new File("stubs/server/content");
	/**
	 * Shared by every test in the JVM and restarted only when it serves a different folder, so
	 * server start-up is paid once.
	 */
	static ContentServer server;

	protected Main main;
	protected Activity activity;
	// The controller of the activity started last, to pause or resume it as the system does
	protected static ActivityController<? extends Activity> controller;

	/*
	 * main.xml is packed into the app's resources, so a test gives other settings as Main would
	 * have read them from it: the start screen's vt/px in the intent that Main starts, apn, ct and
	 * spwr in GlobalSettings once Main has read main.xml, and pars as the file that the server
	 * serves.
	 */
	String startViewType, startParamXml;
	/**
	 * Holds only apn, ct and spwr, as strings; launch converts them after Main has started.
	 */
	HashMap<String, String> settings = new HashMap<String, String>();

	@Before
	public void resetApp() throws IOException {
		// A server left running on the overlay folder by serveAs is stopped, so every test starts
		// from the plain content.
		if (server != null && !server.getFolder().getCanonicalFile().equals(CONTENT.getCanonicalFile())) serverDown();
		serverUp();
		ContentServer.received.clear();
		ContentServer.requested.clear();
		ContentServer.bodies.clear();
		// GlobalSettings fields are static and survive between tests in the same JVM, so each one
		// is reset here.
		GlobalSettings.mediaController = null;
		GlobalSettings.myDbHelper = null;
		GlobalSettings.splashActivity = null;
		GlobalSettings.currentView = null;
		GlobalSettings.pushRequested = false;
		GlobalSettings.pushNotificationPayload = null;
		GlobalSettings.registerAPNIntent = null;
		GlobalSettings.tabBarView = null;
		GlobalSettings.storeAction = null;
		GlobalSettings.audioManager = null;
		GlobalSettings.alarmManagerAlert = null;
		GlobalSettings.codeScanActivity = null;
		GlobalSettings.userManager = null;
		GlobalSettings.analytics = null;
		HudManager.hideHud();
	}

	// One main.xml cfg setting: apn, ct, spwr or pars
	protected void mainXmlSetting(String key, String value) throws IOException {
		// Unknown keys throw, so a test cannot set a setting that launch would silently ignore.
		if (key.equals("pars")) serveAs(value, "pars.xml");
		else if (key.equals("apn") || key.equals("ct") || key.equals("spwr")) settings.put(key, value);
		else throw new UnsupportedOperationException("main.xml setting " + key);
	}

	// The first element of main.xml: the start screen's type (t for the tab bar) and XML
	protected void mainXmlStart(String viewType, String paramXml) {
		startViewType = viewType;
		startParamXml = paramXml;
	}

	// Serves the content folder with one file served under another name
	protected void serveAs(String file, String asFile) throws IOException {
		File overlay = new File("target/content-overlay");
		// The overlay is a full copy of the content folder, rebuilt only when the server is not
		// already serving it. Later calls just overwrite one more file, which the running server
		// then serves.
		if (server == null || !server.getFolder().getCanonicalFile().equals(overlay.getCanonicalFile())) {
			serverDown();
			copy(CONTENT, overlay);
		}
		Files.copy(new File(CONTENT, file).toPath(), new File(overlay, asFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (server == null) server = ContentServer.start(overlay, PORT);
	}

	static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
		} else Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	protected static void serverUp() throws IOException {
		try {
			// If another process already holds the port, that server is used and the field stays
			// null, so serverDown and the folder checks treat the server as not running.
			if (server == null) server = ContentServer.start(CONTENT, PORT);
		} catch (java.net.BindException e) {
			System.out.println("Using the content server that already runs on port " + PORT);
		}
	}

	protected static void serverDown() {
		if (server != null) server.stop();
		server = null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// Main as a launcher starts it, then the music service that it starts
	protected Main startMain(Intent launchIntent) {
		main = Robolectric.buildActivity(Main.class, launchIntent).setup().get();
		Intent service = shadowOf(app()).getNextStartedService();
		// Robolectric records started services without running them, so the music service that
		// Main starts is created here by hand.
		if (service != null && service.getComponent().getClassName().equals(MusicService.class.getName()))
			Robolectric.buildService(MusicService.class, service).create();
		return main;
	}

	// Launches the app and opens the activity that Main starts once the pars have loaded
	protected Activity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	protected Activity launch(Intent launchIntent) {
		startMain(launchIntent);
		// Applied after startMain so that Main's own reading of main.xml does not overwrite them;
		// for example, ct "0" becomes cacheTimeout 0.
		if (settings.get("apn") != null) GlobalSettings.apn = settings.get("apn").equals("yes");
		if (settings.get("ct") != null) GlobalSettings.cacheTimeout = Integer.parseInt(settings.get("ct"));
		if (settings.get("spwr") != null) GlobalSettings.sendPostWithRequests = settings.get("spwr").equals("yes");
		return open(mainStarted());
	}

	// The intent that Main starts once the pars have loaded, for the start screen that main.xml gives
	protected Intent mainStarted() {
		// Main starts its activity only once the pars have loaded from the server, so the looper
		// is run until a started activity is recorded.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent started = shadowOf(app()).getNextStartedActivity();
		// A tab bar start replaces Main's intent with one for TabBarViewController. Any other
		// given type is added to Main's own intent as extras, and with no type Main's intent is
		// used unchanged.
		if ("t".equals(startViewType)) {
			started = new Intent(main, TabBarViewController.class).putExtra("paramXml", startParamXml);
		} else if (startViewType != null) {
			started.putExtra("viewType", startViewType).putExtra("paramXml", startParamXml);
		}
		return started;
	}

	// Starts the activity and waits for its screen
	protected Activity open(Intent intent) {
		activity = startActivity(intent);
		// A MainActivity is ready only once its top screen has loaded its configs; other
		// activities just get the short idle.
		if (activity instanceof MainActivity) waitFor(() -> screen() != null && screen().configs != null);
		idle(300);
		return activity;
	}

	@SuppressWarnings("unchecked")
	protected static Activity startActivity(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start and resume; the controller is kept
			// so a test can pause or resume it later.
			controller = Robolectric.buildActivity(type, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// The screen on top in the activity
	protected GenericViewController screen() {
		return (GenericViewController) ((MainActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	protected static void idle(long millis) {
		// Runs at least one pass, even for zero millis. Each pass advances the looper clock by 50
		// ms but sleeps only 10 ms of real time, so looper time runs ahead of the wall clock.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	// Runs the main looper (and its clock) until the condition holds, 15 seconds at most
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// The 15 seconds are measured in wall-clock time. The condition is checked before each
			// pass, so a condition that already holds costs nothing.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// A touch as a finger gives it: down, then up
	protected static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (1, 1) in the view's coordinates, with the up 50 ms after the down;
		// the looper then runs so that click handlers fire.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	// Taps the navigation bar button (or other touchable row) that shows the caption
	protected void tapButton(String caption) {
		View text = viewWithText(screen().getView(), caption);
		assertTrue("no button " + caption, text != null);
		// The label's parent is tapped, because the row or button around the caption is what takes
		// the touch.
		tap((View) text.getParent());
	}

	// The texts shown in a view tree, in order
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collectTexts(view, out);
		return out;
	}

	private static void collectTexts(View view, List<String> out) {
		// Invisible and gone views are skipped along with their whole subtree, and empty texts are
		// left out.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
	}

	// The first view of that type in the tree
	protected static <T extends View> T find(View root, Class<T> type) {
		// Depth-first pre-order: the root matches before any of its children, and earlier children
		// win over later ones.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	// The first view in the tree that shows the text
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	// The form fields of the posts that the server received with that act
	protected static List<Map<String, String>> posted(String act) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		// The list is read under its own lock, as CacheTest also does, so a post arriving
		// meanwhile cannot change it during the loop.
		synchronized (ContentServer.received) {
			for (Map<String, String> post : ContentServer.received) if (act.equals(post.get("act"))) out.add(post);
		}
		return out;
	}
}
