/*
 * Drives the app through Robolectric from nav_home.xml (or nav_second.xml), tapping buttons and
 * pressing Back, then checks the fragment back stack depth, the posts ContentServer recorded,
 * dialogs, toasts and started intents. Each test first calls launchAt, which puts the Widget type
 * and the given file into main.xml's first element and launches. waitForScreen then polls until
 * the top screen's texts hold a title and lets queued work settle before any depth or post is
 * read. Helpers such as pushTwoThenPopToRoot and swapAboveTheFirstThenBack chain taps in a fixed
 * order and always end with the first screen on top, so other steps can reuse them.
 * ContentServer.received is only read under its own lock.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.AppTestCase;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ObjectSerializer;

import contentserver.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation (push, location push, modal, replace, back) and the general actions of a screen,
 * from the buttons and elements of nav_home.xml and the screens it leads to.
 */
public class NavigationTest extends AppTestCase {

	void launchAt(String paramXml) {
		mainXmlStart("Widget", paramXml);
		launch();
	}

	/**
	 * Checks screen() and its view for null first, because the fragment and its view appear
	 * asynchronously after a tap. The 200 ms idle lets work queued behind the first show, such as
	 * its actions' dialogs, run before the caller asserts.
	 */
	void waitForScreen(String title) {
		waitFor(() -> screen() != null && screen().getView() != null && texts(screen().getView()).contains(title));
		idle(200);
	}

	/**
	 * Counts entries in the activity's fragment back stack. The count is 0 with only the first
	 * screen and 1 after one push, and a replace leaves it unchanged.
	 */
	int depth() {
		return ((MainActivity) activity).getSupportFragmentManager().getBackStackEntryCount();
	}

	/**
	 * Handles only AlertDialog; any other dialog fails the cast and so fails the test.
	 */
	static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	// The posts that carried the field with that value
	static List<Map<String, String>> postedWith(String field, String value) {
		// Copies the matches out while holding the lock, so callers can index the result freely.
		// An empty result means no such post, and get(0) on it fails the test.
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (ContentServer.received) {
			for (Map<String, String> post : ContentServer.received) if (value.equals(post.get(field))) out.add(post);
		}
		return out;
	}

	// The current position, as the location manager knows it
	static void somewhere() {
		// Builds a GPS fix at 51.5, -0.125 stamped with the current time. The located push and
		// Directions read it back, which is why those figures appear in their expected strings.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.125);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void pushPostsItsDataAndShowsTheScreen() {
		launchAt("nav_home.xml");
		tapButton("Push");
		waitForScreen("Second");
		// One entry, because the pushed screen sits above the first.
		assertEquals(1, depth());
		// Finds the post by its data field, then checks client and appId on that same post.
		Map<String, String> post = postedWith("data", "hello").get(0);
		assertEquals("sampleclient", post.get("client"));
		assertEquals("sport360", post.get("appId"));
		// The screen's first-show actions ran
		assertEquals("Welcome to the second screen", message(latestDialog()));
	}

	@Test
	public void locatedPushSendsThePosition() {
		launchAt("nav_home.xml");
		// Sets the fix before the tap so the push has a position to send with its data.
		somewhere();
		tapButton("Located");
		waitForScreen("Second");
		Map<String, String> post = postedWith("data", "here").get(0);
		assertEquals("51.5", post.get("latitude"));
		assertEquals("-0.125", post.get("longitude"));
	}

	@Test
	public void animatedPushPushesAsPush() {
		launchAt("nav_home.xml");
		tapButton("Slide");
		waitForScreen("Second");
		assertEquals(1, depth());
	}

	@Test
	public void selectedPushNeedsASelectedItem() {
		launchAt("nav_home.xml");
		// Takes the request count before the tap. With no item selected, the push must send
		// nothing and leave Navigation showing.
		int requests = ContentServer.received.size();
		tapButton("Selected");
		idle(500);
		assertTrue(texts(screen().getView()).contains("Navigation"));
		assertEquals(requests, ContentServer.received.size());
		// As a list does on a tap; the pushed screen gets the selected element
		HashMap<String, Object> item = screen().elements.get(0);
		screen().selectedItem = 0;
		tapButton("Selected");
		waitForScreen("Second");
		// assertEquals compares the maps by content, so the pushed screen's parentElement must
		// equal element 0 of the first screen.
		assertEquals(item, screen().parentElement);
	}

	@Test
	public void replaceSwapsTheTopScreen() {
		launchAt("nav_home.xml");
		swapAboveTheFirstThenBack();
	}

	// A screen pushed from the first, replaced, then Back to the first
	void swapAboveTheFirstThenBack() {
		tapButton("Push");
		waitForScreen("Second");
		// Swap replaces Second with Third, so depth stays 1 and Back lands on Navigation rather
		// than Second.
		tapButton("Swap");
		waitForScreen("Third");
		assertEquals(1, depth());
		activity.onBackPressed();
		waitForScreen("Navigation");
		assertEquals(0, depth());
	}

	@Test
	public void modalCancelGoesBackWhereItWasOpened() {
		launchAt("nav_home.xml");
		tapButton("Modal");
		waitForScreen("Modal");
		// isModal marks the modal apart from a pushed screen. Cancel closes it back to where it
		// was opened, leaving depth 0.
		assertTrue(screen().isModal);
		tapButton("Cancel");
		waitForScreen("Navigation");
		assertEquals(0, depth());
		// once the modal is closed, poptr goes back to the first screen again
		pushTwoThenPopToRoot();
	}

	@Test
	public void popAndBackGoOneScreenPoptrToTheFirst() {
		launchAt("nav_home.xml");
		tapButton("Push");
		waitForScreen("Second");
		tapButton("Deeper");
		waitForScreen("Third");
		// Takes the count after Second's first-show alert has already been shown. An equal count
		// after Back therefore means that alert did not run again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tapButton("Back");
		waitForScreen("Second");
		// Shown again, not first shown: its actions do not run again
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		activity.onBackPressed();
		waitForScreen("Navigation");
		pushTwoThenPopToRoot();
		// Top (poptr) from Third pops both entries, so the back stack is empty again.
		assertEquals(0, depth());
	}

	// After poptr the first screen is still the bottom one: a replace above it goes back to it,
	// and a replace on it swaps it
	@Test
	public void afterPoptrReplaceAndBackKeepTheFirstScreen() {
		launchAt("nav_home.xml");
		// Leaves the first screen on top after two pushes and a pop to root.
		pushTwoThenPopToRoot();
		swapAboveTheFirstThenBack();
	}

	@Test
	public void afterPoptrReplaceOnTheFirstScreenSwapsIt() {
		launchAt("nav_home.xml");
		pushTwoThenPopToRoot();
		// Replace on the first screen swaps it for Second without adding a back stack entry, so
		// depth stays 0.
		tapButton("Replace");
		waitForScreen("Second");
		assertEquals(0, depth());
	}

	// Two screens pushed from the first, then poptr from the third
	void pushTwoThenPopToRoot() {
		// Each tap waits for the next title first, so the following tap acts on the newly shown
		// screen.
		tapButton("Push");
		waitForScreen("Second");
		tapButton("Deeper");
		waitForScreen("Third");
		tapButton("Top");
		waitForScreen("Navigation");
	}

	@Test
	public void backOnTheFirstScreenAsksToExit() {
		launchAt("nav_home.xml");
		// On the first screen Back asks before leaving. The negative button keeps the activity
		// running, and only the positive one finishes it.
		activity.onBackPressed();
		AlertDialog ask = (AlertDialog) latestDialog();
		assertEquals("Exit the application?", message(ask));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
		// Nothing plays, so the process is ended too (Robolectric records it)
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void alertShowsAndAnUnknownActionDoesNothing() {
		launchAt("nav_home.xml");
		tapButton("Alert");
		assertEquals("Hello from the navigation screen", message(latestDialog()));
		// Takes both counts after the alert, so any dialog, post or started activity caused by
		// Nothing would show up as a change.
		int dialogs = ShadowDialog.getShownDialogs().size(), requests = ContentServer.received.size();
		tapButton("Nothing");
		idle(300);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(requests, ContentServer.received.size());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(texts(screen().getView()).contains("Navigation"));
		boolean logged = false;
		// Scans every log line under the Minevel tag. The unknown action is reported only there,
		// since nothing visible happens.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Minevel")) logged |= item.msg.startsWith("No method nosuchaction");
		assertTrue(logged);
	}

	@Test
	public void refreshLoadsFromTheServerNotTheCache() throws Exception {
		launchAt("nav_home.xml");
		tapButton("Push");
		waitForScreen("Second");
		tapButton("Deeper");
		waitForScreen("Third");
		// A fresh cached copy that differs from the server's
		String served = new String(Files.readAllBytes(new File(CONTENT, "nav_third.xml").toPath()), StandardCharsets.UTF_8);
		GlobalSettings.myDbHelper.updateFromCache("nav_third.xml", served.replace("dddddd", "000000"));
		tapButton("Refresh");
		waitFor(() -> GlobalSettings.myDbHelper.getFromCache("nav_third.xml").equals(served));
		idle(200);
		View background = screen().getView().findViewById(R.id.layout_main);
		assertEquals(0xffdddddd, ((ColorDrawable) background.getBackground()).getColor());
	}

	@Test
	public void leavingTheAppStartsTheRightIntents() {
		launchAt("nav_home.xml");
		tapButton("Web");
		// getNextStartedActivity removes each intent as it is read, so each tap is checked against
		// the intent that tap started.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:8360/home.xml", intent.getDataString());
		tapButton("Text");
		intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:5550100", intent.getDataString());
		tapButton("TextBody");
		intent = shadowOf(app()).getNextStartedActivity();
		assertEquals("smsto:5550100", intent.getDataString());
		assertEquals("See you at the match", intent.getStringExtra("sms_body"));
		tapButton("Mail");
		Intent mail = mailIn(shadowOf(app()).getNextStartedActivity());
		assertEquals("fan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tapButton("MailSubject");
		assertEquals("Tickets", mailIn(shadowOf(app()).getNextStartedActivity()).getStringExtra(Intent.EXTRA_SUBJECT));
		tapButton("MailBody");
		mail = mailIn(shadowOf(app()).getNextStartedActivity());
		assertEquals("Tickets", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Two seats please", mail.getStringExtra(Intent.EXTRA_TEXT));
		tapButton("Call");
		intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:5550100", intent.getDataString());
		somewhere();
		tapButton("Directions");
		// Directions starts its intent asynchronously once it has the fix, so it is first peeked
		// in a wait and only then taken. The start address is the simulated position.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("http://maps.google.com/maps?saddr=51.5,-0.125&daddr=51.5560,-0.2795", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	// The mail intent inside the chooser
	static Intent mailIn(Intent chooser) {
		// Fails unless the chooser wraps an ACTION_SEND of type message/rfc822, then returns the
		// inner intent for the caller's extra checks.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		return mail;
	}

	@Test
	public void favouriteIsStoredOnce() throws Exception {
		launchAt("nav_second.xml");
		// The screen's first element (an image) leads to the item
		tap(((ViewGroup) screen().getView().findViewById(R.id.widgetID)).getChildAt(0));
		waitForScreen("Match report");
		tapButton("Favourite");
		assertEquals("Item added to favorites!", message(latestDialog()));
		// Waits because the post is sent asynchronously. Its itemId matches the id stored locally
		// below.
		waitFor(() -> posted("favoriteditem").size() == 1);
		assertEquals("item42", posted("favoriteditem").get(0).get("itemId"));
		// Favourites are kept as a serialized list in shared preferences under appc_favs. There,
		// itm holds the same id that was posted.
		ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs", null));
		assertEquals(1, favs.size());
		assertEquals("item42", favs.get(0).get("itm"));
		assertEquals("Late winner at the stadium", favs.get(0).get("d"));
		assertEquals("url:", favs.get(0).get("a"));
		// A second tap finds the id already stored, so it shows a different message and sends no
		// second post, checked after a 300 ms idle.
		tapButton("Favourite");
		assertEquals("Item already in your favorites list!", message(latestDialog()));
		idle(300);
		assertEquals(1, posted("favoriteditem").size());
	}

	@Test
	public void failedLoadsSaySoAndStay() {
		launchAt("nav_home.xml");
		tapButton("Missing");
		// shownToastCount counts every toast in the test. Waiting for 2 and then 3 therefore tells
		// the later failures apart, even though the third message repeats the first.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Could not load the page, please check your connection", ShadowToast.getTextOfLatestToast());
		tapButton("Broken");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Cannot show this screen", ShadowToast.getTextOfLatestToast());
		// With the server down even the plain Push fails: the back stack stays empty and
		// Navigation stays showing.
		serverDown();
		tapButton("Push");
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Could not load the page, please check your connection", ShadowToast.getTextOfLatestToast());
		assertEquals(0, depth());
		assertTrue(texts(screen().getView()).contains("Navigation"));
	}

	// A tablet takes the screen's padvt (here the only type that exists)
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void tabletsUseTheTabletViewType() {
		launchAt("nav_home.xml");
		tapButton("Broken");
		// On w800dp, the Broken screen that fails on a phone above shows through its tablet view
		// type.
		waitForScreen("Tablet only");
		assertTrue(screen() instanceof WidgetViewController);
	}
}
