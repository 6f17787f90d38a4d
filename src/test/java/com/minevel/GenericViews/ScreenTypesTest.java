/*
 * Launches each view type from a crafted main.xml entry (List, Widget, Web, Map, Codescan and the
 * t tab bar) and checks what it builds under Robolectric: list rows and their taps, widget
 * placement and list growth, web content, map markers and location following, scanner results,
 * tabs and toolbar menus. launchWith puts the type and file into main.xml's first element and
 * returns the launched activity; most tests then read screen() and its view. The toolbar helpers
 * work on the latest popup window, so they only ever see the most recent menu. The failure paths
 * stop the server or make activity resolution strict, then read the latest toast.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevel.AppTestCase;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ScreenTypesTest extends AppTestCase {
	// The app launched with main.xml's first element (vt, px)
	Activity launchWith(String vt, String px) {
		mainXmlStart(vt, px);
		return launch();
	}

	/**
	 * Reads the newest dialog's message; fails if none is shown or it is not an AlertDialog.
	 */
	static String alertMessage() {
		return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
	}

	static void tapRow(ListView list, int position) {
		// Passes the same index as view position, position and id. The 100 ms idle lets the row's
		// action show its dialog before the caller reads it.
		list.performItemClick(list.getChildAt(position), position, position);
		idle(100);
	}

	@Test
	public void listShowsRowsAndTapPerformsRowOrGenericAction() throws Exception {
		launchWith("List", "list.xml");
		ListView list = find(screen().getView(), ListView.class);
		assertTrue(texts(list).containsAll(Arrays.asList("Final", "Lions 2 - 1 Eagles", "Semi-final", "Eagles 3 - 0 Bears")));
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.imgViewLogo);
		// Row 0's logo loads asynchronously, so the test waits for a drawable with real width. Row
		// 1's logo view is GONE rather than left empty.
		waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgViewLogo).getVisibility());

		tapRow(list, 0);
		// A tap records the row in selectedItem before acting. Row 0 shows its own action's alert,
		// while row 1 falls back to the screen's generic action.
		assertEquals(0, screen().selectedItem);
		assertEquals("Lions win the cup", alertMessage());
		tapRow(list, 1);
		assertEquals(1, screen().selectedItem);
		assertEquals("Match details", alertMessage());
	}

	@Test
	public void widgetPlacesImagesAndNestedListGrowingToItsRows() throws Exception {
		launchWith("Widget", "widget.xml");
		WidgetViewController widget = (WidgetViewController) screen();
		View root = widget.getView();
		// Waits for both rows of the nested list, since the list's height, and so its frame's,
		// depend on them.
		waitFor(() -> find(root, ListView.class) != null && find(root, ListView.class).getChildCount() == 2);
		idle(200);
		assertTrue(texts(root).containsAll(Arrays.asList("Today", "Final", "Semi-final")));
		// x, w scale by width/320 (320 px wide), y, h by height/480 (470 px high)
		View ball = root.findViewById(R.id.widgetID), listFrame = root.findViewById(R.id.widgetID + 1);
		// At 320 px wide, horizontal values pass through unchanged. Vertical ones are multiplied
		// by 470/480, so 96 in the 480 scale gives the 94 px height.
		assertEquals(Arrays.asList(10f, 47f, 100, 94), Arrays.asList(ball.getTranslationX(), ball.getTranslationY(), ball.getWidth(), ball.getHeight()));
		ImageView image = find(ball, ImageView.class);
		waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
		// ah: the list's frame takes its rows' height plus ahe, and the screen grows with it
		int listHeight = ((ListViewController) widget.views.get(1)).listHeight;
		assertTrue(listHeight > 2 * 40);
		assertEquals(188f, listFrame.getTranslationY(), 0);
		assertEquals("100% of the screen's width", 320, listFrame.getWidth());
		// ahe adds 20 to the rows' height. For example, with listHeight 100 the frame is 120 high
		// and the bucket 188 + 120 = 308.
		assertEquals(listHeight + 20, listFrame.getHeight());
		assertEquals(188 + listHeight + 20, widget.bucket.getLayoutParams().height);
	}

	// widget-rebuild.xml: a plain element (no widget) before the ah list, and rpl yes
	@Test
	public void widgetListAfterAPlainElementGrowsToItsRows() {
		launchWith("Widget", "widget-rebuild.xml");
		WidgetViewController widget = (WidgetViewController) screen();
		waitFor(() -> find(widget.getView(), ListView.class) != null && find(widget.getView(), ListView.class).getChildCount() == 2);
		idle(200);
		// Here the list is views index 0 yet sits in frame widgetID + 1. The plain element before
		// it takes frame widgetID but adds no child screen.
		int listHeight = ((ListViewController) widget.views.get(0)).listHeight;
		assertEquals(listHeight + 20, widget.getView().findViewById(R.id.widgetID + 1).getHeight());
	}

	@Test
	public void widgetRebuiltOnRefreshDropsItsEarlierChildScreens() {
		launchWith("Widget", "widget-rebuild.xml");
		WidgetViewController widget = (WidgetViewController) screen();
		Fragment first = widget.views.get(0);
		// Under rpl yes, refresh(false) rebuilds the widget. The wait ends when views[0] is a new
		// object, and the old child must then no longer be added.
		widget.refresh(false);
		waitFor(() -> widget.views.get(0) != first);
		idle(200);
		assertFalse(first.isAdded());
	}

	@Test
	public void webShowsFirstElementsUrlElseItsContent() throws Exception {
		launchWith("Web", "web.xml");
		WebView web = find(screen().getView(), WebView.class);
		// web.xml's first element has a URL, which is loaded as is. webcontent.xml has none, so
		// its content is loaded as data and no URL is loaded at all.
		assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());

		open(new Intent(app(), MainActivity.class).putExtra("viewType", "Web").putExtra("paramXml", "webcontent.xml"));
		web = find(screen().getView(), WebView.class);
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals("<h1>Offside</h1><p>Level is onside.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void mapMarksPlacesAndFollowsTheUserWhileShown() throws Exception {
		// Grants location permissions before launch so the map can subscribe to location updates.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		launchWith("Map", "map.xml");
		WebView web = find(screen().getView(), WebView.class);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("data-lat=\"51.5560\" data-lon=\"-0.2796\"><b>Lions Park</b> Home of the Lions") && page.contains("Eagles Arena"));

		ShadowLocationManager locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		locations.simulateLocation(here);
		idle(100);
		// Each fix reaches the page as a moveTo call inside a javascript: URL.
		assertEquals("javascript:moveTo(51.5,-0.125)", shadowOf(web).getLastLoadedUrl());

		// While paused the listener is removed, so the fix at 52.0 leaves the last URL unchanged.
		// Resume must register exactly one distinct listener; the HashSet collapses repeated
		// registrations.
		controller.pause();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		here.setLatitude(52.0);
		locations.simulateLocation(here);
		idle(100);
		assertEquals("javascript:moveTo(51.5,-0.125)", shadowOf(web).getLastLoadedUrl());
		controller.resume();
		assertEquals(1, new java.util.HashSet<Object>(locations.getLocationUpdateListeners()).size());
	}

	@Test
	public void codeScanStartsScannerAndPerformsGenericActionWithTheText() throws Exception {
		launchWith("Codescan", "codescan.xml");
		// The Codescan screen stores itself in GlobalSettings.codeScanActivity and starts the scan
		// intent for a result.
		assertSame(screen(), GlobalSettings.codeScanActivity);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

		// A cancelled scan shows nothing. An OK result hands its SCAN_RESULT text to the generic
		// action, whose alert shows that text.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(latestDialog());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TICKET-4711"));
		idle(100);
		assertEquals("TICKET-4711", alertMessage());
	}

	@Test
	public void tabBarMakesOneTabPerElementAndScreensHideItWithTbvNo() throws Exception {
		// The t type yields the TabBarViewController activity itself, also kept in
		// GlobalSettings.tabBarView. Tabs are tagged tab0, tab1 and so on by element index.
		TabBarViewController tabBar = (TabBarViewController) launchWith("t", "tabs.xml");
		assertSame(tabBar, GlobalSettings.tabBarView);
		ShadowTabHost tabs = shadowOf(tabBar.getTabHost());
		waitFor(() -> tabs.getSpecByTag("tab2") != null);
		assertEquals(Arrays.asList("Results", "Stadiums", "Rules"), Arrays.asList(shadowOf(tabs.getSpecByTag("tab0")).getIndicatorLabel(),
				shadowOf(tabs.getSpecByTag("tab1")).getIndicatorLabel(), shadowOf(tabs.getSpecByTag("tab2")).getIndicatorLabel()));
		Intent results = shadowOf(tabs.getSpecByTag("tab0")).getContentAsIntent();
		assertEquals(Arrays.asList("List", "list.xml", true), Arrays.asList(results.getStringExtra("viewType"), results.getStringExtra("paramXml"), results.getBooleanExtra("menuBarChild", false)));

		open(shadowOf(tabs.getSpecByTag("tab2")).getContentAsIntent());
		// Opening the Rules tab, a Web screen, hides the tab widget; opening the results tab shows
		// it again.
		assertTrue(screen() instanceof WebViewController);
		assertEquals(View.GONE, tabBar.tabWidget.getVisibility());
		open(results);
		// a tab's screen has no navigation bar of its own
		assertEquals(Arrays.asList("Final", "Lions 2 - 1 Eagles", "Semi-final", "Eagles 3 - 0 Bears"), texts(screen().getView()));
		assertEquals(View.VISIBLE, tabBar.tabWidget.getVisibility());

		// andtlv: a screen shown over the tab bar puts its toolbar menu above the tab widget
		open(new Intent(app(), MainActivity.class).putExtra("viewType", "List").putExtra("paramXml", "toolbar.xml"));
		waitFor(() -> menu() != null);
		// Over the tab bar the menu window's y offset is positive, which lifts it above the tab
		// widget. Without a tab bar, as in the next test, it is 0 or below.
		assertTrue(menuY() > 0);
	}

	// The captions of the toolbar menu while it shows, else null
	static List<String> menu() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// Returns null both when no popup was ever made and when the latest one is hidden.
		return (popup != null && popup.isShowing()) ? texts(popup.getContentView()) : null;
	}

	@Test
	public void toolbarMenuShowsForItsDurationAndItemRunsActionAndHides() throws Exception {
		launchWith("List", "toolbar.xml");
		waitFor(() -> menu() != null);
		assertTrue(menuY() <= 0);
		assertEquals(Arrays.asList("Share", "Table"), menu());
		// andtld 2: gone two seconds later
		long shown = System.currentTimeMillis();
		while (menu() != null) idle(100);
		// Polls in 100 ms steps until the menu hides; the elapsed time must exceed 1500 ms, so it
		// did not close at once.
		assertTrue(System.currentTimeMillis() - shown > 1500);
		assertFalse(screen().mMenu.isShowing());

		// doMenu(false) brings the menu back. Tapping Share then runs its action and hides the
		// menu.
		screen().doMenu(false);
		tap(menuItem("Share"));
		assertEquals("Shared with your friends", alertMessage());
		assertNull(menu());
	}

	// How far above the bottom of the screen the menu's window sits
	static int menuY() {
		return ((WindowManager.LayoutParams) shadowOf(app()).getLatestPopupWindow().getContentView().getRootView().getLayoutParams()).y;
	}

	// Shows the menu afresh, as on a return to the screen
	static List<String> showMenu(GenericViewController screen) {
		// Calls doMenu(true) and then doMenu(false) every time, so the captions read back reflect
		// the swaps made since the last show.
		screen.doMenu(true);
		screen.doMenu(false);
		return menu();
	}

	static View menuItem(String caption) {
		// Returns the caption's parent, the view that takes the tap.
		return (View) viewWithText(shadowOf(app()).getLatestPopupWindow().getContentView(), caption).getParent();
	}

	@Test
	public void toolbarButtonsDisableAndSwapEachOnItsOwn() throws Exception {
		launchWith("List", "toolbar.xml");
		GenericViewController match = screen();
		TextView info = (TextView) viewWithText(match.getView(), "Info");
		// A disabled action greys every button that carries it, on the screen and in the menu, and
		// taps on those buttons do nothing. removeDisable restores white and the action.
		match.addDisable("alert:");
		showMenu(match);
		assertEquals(Color.GRAY, info.getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) viewWithText(menuItem("Share"), "Share")).getCurrentTextColor());
		tap((View) info.getParent());
		tap(menuItem("Share"));
		assertNull(latestDialog());
		assertEquals(Arrays.asList("Share", "Table"), menu());
		match.removeDisable("alert:");
		assertEquals(Color.WHITE, info.getCurrentTextColor());
		tap((View) info.getParent());
		assertEquals("Lions against Eagles", alertMessage());

		// Swaps are kept per action: url: swaps Table for League table, and alert: swaps Share and
		// Info. Each changes on its own, so removing url: brings Table back while Share again
		// stays.
		match.addSwap("url:");
		assertEquals(Arrays.asList("Share", "League table"), showMenu(match));
		match.toggleSwap("alert:");
		assertEquals(Arrays.asList("Share again", "League table"), showMenu(match));
		assertEquals("More info", info.getText().toString());
		match.removeSwap("url:");
		assertEquals(Arrays.asList("Share again", "Table"), showMenu(match));
		match.toggleSwap("alert:");
		assertEquals(Arrays.asList("Share", "Table"), showMenu(match));
		assertEquals("Info", info.getText().toString());
	}

	// andtlv on a screen without buttons: there is no menu to show
	@Test
	public void autoShownToolbarWithoutButtonsShowsNoMenu() throws Exception {
		launchWith("Widget", "nobuttons.xml");
		// The full second gives an auto-shown menu time to appear, and still none does.
		idle(1000);
		assertNull(menu());
		assertTrue(texts(screen().getView()).contains("Line-ups"));
	}

	@Test
	public void screenWithoutCfgSaysSo() throws Exception {
		mainXmlStart("Widget", "nocfg.xml");
		// Starts the screen that main queued by hand, so the missing cfg surfaces as a toast.
		startMain(new Intent(Intent.ACTION_MAIN));
		startActivity(mainStarted());
		waitFor(() -> "Error parsing server response!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tabBarWithoutServerAndScanWithoutScannerSayWhy() throws Exception {
		// no server: the tab bar has no tabs and says so
		mainXmlStart("t", "tabs.xml");
		startMain(new Intent(Intent.ACTION_MAIN));
		Intent tabs = mainStarted();
		// Stops the server only after main.xml was read, so only the tab bar's own load fails.
		serverDown();
		TabBarViewController tabBar = (TabBarViewController) open(tabs);
		waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(tabBar.getTabHost()).getSpecByTag("tab0"));
		serverUp();

		// no scanner app installed
		shadowOf(app()).checkActivities(true);
		open(new Intent(app(), MainActivity.class).putExtra("viewType", "Codescan").putExtra("paramXml", "codescan.xml"));
		assertEquals("Please install the Barcode Scanner app", ShadowToast.getTextOfLatestToast());
	}
}
