/*
 * Drives the social features: the Facebook and Twitter adapters in GlobalSettings.userManager,
 * their login dialog, sharing, and the user data form. Login state lives in the GlobalSettings
 * shared preferences under the FB and TW token keys. Launch reads those keys to log adapters in,
 * login writes them and logout removes them. The Facebook and Twitter classes record what they
 * send in static posts lists, and FlurryAgent keeps age and gender as static fields. These are
 * cleared before each test so results do not leak between tests.
 */
package com.minevel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.minevel.AppTestCase;
import com.minevel.Main.GlobalSettings;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ObjectSerializer;
import com.twitter.android.Twitter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialTest extends AppTestCase {


	@Before
	public void clearStandIns() {
		Facebook.posts.clear();
		Twitter.posts.clear();
		// Setting age and gender to -1 lets a test tell whether a session has set them.
		FlurryAgent.age = -1;
		FlurryAgent.gender = -1;
	}

	// The app launched with the social screen first
	void open() {
		mainXmlStart("Widget", "social.xml");
		launch();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
	}

	// Taps the navigation bar button showing the text (the touch goes to the button around it)
	void press(String text) {
		tap((View) viewWithText(screen().getView(), text).getParent());
	}

	static List<String> state() {
		List<String> out = new ArrayList<String>();
		// Gives one entry per adapter, such as "facebook in", built from getUid and isLogged in
		// the manager's order.
		for (UserManagerAdapter a : GlobalSettings.userManager.adapters) out.add(a.getUid() + (a.isLogged ? " in" : " out"));
		return out;
	}

	@Test
	public void storedSessionsLogAdaptersInAtLaunch() {
		// Facebook is restored only with a token and an expiry still ahead, here one minute from
		// now. Twitter is restored from its token and secret.
		prefs().edit().putString("FBAccessTokenKey", "fb").putString("FBExpirationDateKey", "" + (System.currentTimeMillis() + 60000))
			.putString("TWAccessTokenKey", "tw").putString("TWSecretTokenKey", "tws").commit();
		launch();
		assertEquals(Arrays.asList("facebook in", "twitter in"), state());
	}

	@Test
	public void storedSessionsThatNoLongerHoldStayLoggedOut() {
		// An expired Facebook date, and a Twitter token without its secret, both leave the
		// adapters logged out.
		prefs().edit().putString("FBAccessTokenKey", "fb").putString("FBExpirationDateKey", "" + (System.currentTimeMillis() - 1000))
			.putString("TWAccessTokenKey", "tw").commit();
		launch();
		assertEquals(Arrays.asList("facebook out", "twitter out"), state());
	}

	@Test
	public void loginDialogListsAdaptersAndTogglesThem() {
		prefs().edit().putString("TWAccessTokenKey", "tw").putString("TWSecretTokenKey", "tws").commit();
		open();
		press("Accounts");
		SocialLoginDialog dialog = (SocialLoginDialog) latestDialog();
		View root = dialog.getWindow().getDecorView();
		assertTrue(texts(root).containsAll(Arrays.asList("Facebook: not logged in", "Twitter: logged in")));
		// A click, as the finger gives it (tap() would add a second click to a row's own)
		viewWithText(root, "Facebook: not logged in").performClick();
		viewWithText(root, "Twitter: logged in").performClick();
		// Each click toggles an adapter. Logging in stores its tokens, and logging out removes
		// them.
		assertTrue(texts(root).containsAll(Arrays.asList("Facebook: logged in", "Twitter: not logged in")));
		assertEquals(Arrays.asList("facebook in", "twitter out"), state());
		assertTrue(prefs().contains("FBAccessTokenKey"));
		assertFalse(prefs().contains("TWAccessTokenKey"));
	}

	@Test
	public void loginStoresTokensThatTheNextLaunchRestoresAndLogoutRemovesThem() {
		open();
		// These navigation buttons log in or out directly. The stored tokens must match the ones
		// the live clients hold.
		press("FB in");
		press("Twitter");
		assertEquals(GlobalSettings.userManager.facebook.getAccessToken(), prefs().getString("FBAccessTokenKey", null));
		assertEquals(GlobalSettings.userManager.twitter.getAccessTokenSecret(), prefs().getString("TWSecretTokenKey", null));
		// Opening again relaunches the app, and the adapters come back logged in from the stored
		// tokens.
		open();
		assertEquals(Arrays.asList("facebook in", "twitter in"), state());
		press("FB out");
		press("Twitter");
		assertEquals(Arrays.asList("facebook out", "twitter out"), state());
		for (String key : new String[] { "FBAccessTokenKey", "FBExpirationDateKey", "TWAccessTokenKey", "TWSecretTokenKey" })
			assertFalse(key, prefs().contains(key));
	}

	@Test
	public void shareWithProviderLogsInFirstThenPosts() {
		open();
		press("Post");
		// Post names Facebook as its provider, so the adapter logs in first and then sends the
		// feed request using the token it has just stored.
		waitFor(() -> Facebook.posts.size() == 1);
		Facebook.Post post = Facebook.posts.get(0);
		assertEquals("POST me/feed", post.method + " " + post.graphPath);
		assertEquals(prefs().getString("FBAccessTokenKey", null), post.accessToken);
		assertEquals("What a goal", post.params.get("message"));
		assertEquals("Goal", post.params.get("name"));
		assertEquals("http://127.0.0.1:8360/goal", post.params.get("link"));
		assertEquals("http://127.0.0.1:8360/images/ball.png", post.params.get("picture"));
		assertTrue(Twitter.posts.isEmpty());
	}

	@Test
	public void shareWithoutProviderLetsTheUserPick() {
		open();
		press("Share pic");
		AlertDialog chooser = (AlertDialog) latestDialog();
		assertEquals(Arrays.asList("Facebook", "Twitter"), Arrays.asList(shadowOf(chooser).getItems()));
		// The chooser lists both providers. Item 1 is Twitter, which logs in and tweets the
		// message followed by the link.
		shadowOf(chooser).clickOnItem(1);
		waitFor(() -> Twitter.posts.size() == 1);
		assertEquals("What a goal http://127.0.0.1:8360/goal", Twitter.posts.get(0));
		assertTrue(prefs().contains("TWAccessTokenKey"));

		press("Share");
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		waitFor(() -> Facebook.posts.size() == 1);
		// Share carries no picture, so the Facebook post has no picture field, and Twitter's count
		// stays at one.
		assertNull(Facebook.posts.get(0).params.get("picture"));
		assertEquals(1, Twitter.posts.size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void userDataIsPostedStoredAndGivenToTheNextAnalyticsSession() throws Exception {
		mainXmlSetting("pars", "pars-flurry.xml");
		open();
		press("Age");
		press("Gender");
		// Age and Gender fill the form. Send posts it as JSON udata in a devAct request and stores
		// it serialized under lastUserData.
		press("Send");
		waitFor(() -> posted("devAct").size() == 1);
		JSONObject udata = new JSONObject(posted("devAct").get(0).get("udata"));
		assertEquals("30 male", udata.getString("age") + " " + udata.getString("gender"));
		Map<String, String> stored = (HashMap<String, String>) ObjectSerializer.deserialize(prefs().getString("lastUserData", null));
		assertEquals("30", stored.get("age"));
		// The running Flurry session is not updated. Only the next launch hands the stored age 30
		// and male, as 1, to its session.
		assertEquals(-1, FlurryAgent.age);
		launch();
		assertEquals(30, FlurryAgent.age);
		assertEquals(1, FlurryAgent.gender);
	}
}
