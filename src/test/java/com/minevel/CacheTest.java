/*
 * Tests how screens load through DataSource against the local server. They cover cached copies
 * when the server is down or the copy has expired, refresh going to the server, clearing the cache
 * database after more than seven days, and the fields and closing boundary of every post. requests
 * counts the paths the server logged, and posted filters the server's parsed form posts by act.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.DataBaseHelper;

import contentserver.ContentServer;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** Loading through DataSource: the cache, refresh, fallback, the weekly clear and posted fields. */
public class CacheTest extends AppTestCase {

	static int requests(String path) {
		return Collections.frequency(ContentServer.requested, path);
	}

	@Test
	public void loadedScreenIsServedFromCacheWhileServerIsDown() {
		// The first launch fills the cache from the server; the second, with the server stopped,
		// can only show the screen from that cache.
		launch();
		serverDown();
		launch();
		assertTrue(texts(screen().getView()).contains("Sport360"));
	}

	@Test
	public void refreshGoesToServer() {
		launch();
		// The count is taken before refreshing, so the wait needs exactly one more request for the
		// screen's file.
		int before = requests("/home.xml");
		screen().refresh(false);
		waitFor(() -> requests("/home.xml") == before + 1);
	}

	@Test
	public void failedLoadFallsBackToCachedCopy() throws Exception {
		launch();
		serverDown();
		// A cache timeout of 0 makes the copy from the first launch expired, so the screen can
		// only show through the fallback after the failed load.
		mainXmlSetting("ct", "0");
		launch();
		assertTrue("an expired copy still shows", texts(screen().getView()).contains("Sport360"));
	}

	@Test
	public void weeklyClearEmptiesCacheOnlyAfterSevenDays() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DataBaseHelper db = new DataBaseHelper(app());
		db.createDataBase();
		db.updateFromCache("old.xml", "<x/>");
		long day = 86400000L;
		// The last clear is stored as local-time text in this format. One hour past seven days
		// must leave the entry in place, while eight days clears it.
		app().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString("lastClearCache", format.format(new Date(System.currentTimeMillis() - 7 * day - 3600000))).commit();
		startMain(new Intent(Intent.ACTION_MAIN));
		assertNotNull("7 days and an hour is not over 7 days", GlobalSettings.myDbHelper.getFromCache("old.xml"));

		// Reset so that the second start goes through Main the same way the first one did.
		GlobalSettings.myDbHelper = null;
		app().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString("lastClearCache", format.format(new Date(System.currentTimeMillis() - 8 * day))).commit();
		startMain(new Intent(Intent.ACTION_MAIN));
		assertNull(GlobalSettings.myDbHelper.getFromCache("old.xml"));
	}

	@Test
	public void postsCarryTheAppFields() {
		launch();
		waitFor(() -> posted("installdone").size() == 1);
		Map<String, String> post = posted("installdone").get(0);
		assertEquals("sport360", post.get("appId"));
		assertEquals(GlobalSettings.audid, post.get("udid"));
		assertEquals("1", post.get("ver"));
		assertEquals("3", post.get("platform"));
		assertEquals(com.minevel.GenericViews.DataSource.getTimezone(), post.get("timezone"));
		// The timestamp is in seconds and may drift up to a minute from the test's clock.
		assertTrue(Math.abs(Long.parseLong(post.get("timestamp")) - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void postedBodiesEndWithTheClosingBoundary() {
		launch();
		waitFor(() -> posted("installdone").size() == 1);
		synchronized (ContentServer.bodies) {
			for (String body : ContentServer.bodies) assertTrue(body, body.endsWith("\r\n--" + GlobalSettings.boundary + "--\r\n"));
		}
	}

	// main.xml's spwr: every request is posted, a screen's too, though it has no data of its own
	@Test
	public void withPostOnEveryRequestTheScreenIsPostedWithTheAppFields() throws Exception {
		mainXmlSetting("spwr", "yes");
		launch();
		assertTrue(texts(screen().getView()).contains("Sport360"));
		boolean screenPosted = false;
		synchronized (ContentServer.received) {
			// A post with no act but with the app fields is the screen request itself.
			for (Map<String, String> post : ContentServer.received) screenPosted |= post.get("act") == null && "sport360".equals(post.get("appId"));
		}
		assertTrue(screenPosted);
	}
}
