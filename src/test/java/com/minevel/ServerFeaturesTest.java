/*
 * Launches the app under Robolectric through AppTestCase's helpers and checks the features that
 * rely on the content server or on outside libraries: image loading and caching, sliced background
 * images, posted server actions and the dialogs they answer with, analytics sessions, the ad
 * banner's layout and the push prompt. Each test chooses its start screen or a settings file with
 * mainXmlStart or mainXmlSetting before launch. Images and server replies arrive on other threads,
 * so the tests poll with waitFor. The analytics classes expose what they were given as static
 * fields, which the assertions read after launch. GlobalSettings holds app-wide state such as the
 * database helper and the push flag, and some tests reset that state between launches.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.adwhirl.AdWhirlLayout;
import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ObjectSerializer;

import java.util.HashMap;

import org.junit.Test;

/** Images, server x-actions, analytics, ads and the push prompt. */
public class ServerFeaturesTest extends AppTestCase {

	/**
	 * The ball image on the local content server. The image test expects its cache entry under
	 * exactly this string, and the slice test requests it directly.
	 */
	static final String BALL = "http://127.0.0.1:8360/images/ball.png";

	@Test
	public void imagesFromAssetsAndServerShowAndServerOnesAreKept() {
		launch();
		// Widget images 0 and 1 load asynchronously, so both must be showing before the cache and
		// the pixels are checked.
		waitFor(() -> LaunchTest.shows(LaunchTest.widgetImage(screen().getView(), 0)) && LaunchTest.shows(LaunchTest.widgetImage(screen().getView(), 1)));
		// After download, the server image is kept in the database cache keyed by its URL.
		assertTrue(GlobalSettings.myDbHelper.check_image(BALL));
		Bitmap ball = ((BitmapDrawable) LaunchTest.widgetImage(screen().getView(), 1).getDrawable()).getBitmap();
		// Shifting right by 24 keeps the alpha byte of the ARGB pixel. The corner is fully
		// transparent because the radius cuts it away, while the centre (32, 32) of the 64 px ball
		// stays opaque at 255.
		assertEquals("radius rounds the corners", 0, ball.getPixel(0, 0) >>> 24);
		assertEquals(255, ball.getPixel(32, 32) >>> 24);

		// With the server down, the second launch can only show image 1 from the cache, which
		// proves the downloaded copy was kept.
		serverDown();
		launch();
		waitFor(() -> LaunchTest.shows(LaunchTest.widgetImage(screen().getView(), 1)));
	}

	@Test
	public void slicedImagesThatFailOrHaveATallTopCapKeepTheLoaderGoingAndDropTheSpinner() {
		// the navigation bar's sliced image is missing on the server; the ball queued after it loads
		mainXmlStart("Widget", "slice.xml");
		launch();
		waitFor(() -> LaunchTest.shows(LaunchTest.widgetImage(screen().getView(), 0)));

		// Builds the request by hand so the same loader cuts the ball into slices. The image
		// view's parent is the layout the slices and the spinner are put into.
		ImageRequest request = new ImageRequest();
		request.url = BALL;
		request.imageView = LaunchTest.widgetImage(screen().getView(), 0);
		request.backgroundLayout = (RelativeLayout) request.imageView.getParent();
		request.leftCap = 10;
		request.topCap = 40; // the ball is 64 px high
		// getImage returns before the slices are cut, which is why the spinner can be checked
		// straight after it.
		GlobalSettings.imageManager.getImage(activity, request, false);
		assertNotNull("the spinner shows while the slices are cut", request.backgroundLayout.findViewById(android.R.id.progress));
		// A TableLayout as the first child means the slices were laid out. With a top cap of 40 on
		// a 64 px image, the loader must still finish and remove the spinner.
		waitFor(() -> request.backgroundLayout.getChildAt(0) instanceof TableLayout);
		assertNull(request.backgroundLayout.findViewById(android.R.id.progress));
	}

	@Test
	public void slicedNavigationBarImageShowsBehindTheBar() throws Exception {
		// Makes the server answer the navigation bar's image path with the ball, so the slice
		// layout has a real image to cut this time.
		serveAs("images/ball.png", "images/missing.png");
		mainXmlStart("Widget", "slice.xml");
		launch();
		// Passes once a TableLayout appears anywhere on the screen, which means the sliced image
		// was laid out behind the bar.
		waitFor(() -> find(screen().getView(), TableLayout.class) != null);
	}

	@Test
	public void serverAnswerIsPerformedOnThePostingScreenAndPostsQueue() {
		mainXmlStart("Widget", "xaction.xml");
		launch();
		// two taps with the main looper held: the second post waits for the answer to the first
		View ask = (View) viewWithText(screen().getView(), "Ask").getParent();
		for (int i = 0; i < 2; i++) {
			// A down and up pair at (1, 1) makes one tap. The touch goes to the label's parent,
			// which carries the action.
			ask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			ask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		// After a second only one devAct post has reached the server, showing that the second post
		// is held until the first is answered.
		sleep(1000);
		assertEquals(1, posted("devAct").size());
		waitFor(() -> posted("devAct").size() == 2);
		// The server's answer runs on the screen that posted, here as an alert with the server's
		// message.
		waitFor(() -> latestDialog() != null && "Hello from the server".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())));
	}

	@Test
	public void flurrySessionGetsStoredAgeAndGenderAndPageViews() throws Exception {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("age", "31");
		user.put("gender", "male");
		// Stores the user data serialized under lastUserData, as the app saves it, so launch has
		// an age and gender to hand to the session.
		app().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString("lastUserData", ObjectSerializer.serialize(user)).commit();
		mainXmlSetting("pars", "pars-flurry.xml");
		// The page view counter is static and survives across tests, so the test compares against
		// its value before launch.
		int views = FlurryAgent.pageViewCount;
		launch();
		assertEquals("sport360-flurry", FlurryAgent.sessionKey);
		assertEquals(31, FlurryAgent.age);
		// Gender "male" reaches the session as 1.
		assertEquals(1, FlurryAgent.gender);
		assertEquals(views + 1, FlurryAgent.pageViewCount);
		assertTrue(FlurryAgent.events.contains("Sport360"));
	}

	@Test
	public void googleAndApsalarSessionsStartWhenNamed() throws Exception {
		mainXmlSetting("pars", "pars-gan.xml");
		launch();
		assertEquals("sport360-gan", GoogleAnalyticsTracker.accountId);
		assertTrue(GoogleAnalyticsTracker.pageViews.contains("/Sport360"));

		// Clears the database cache so the second launch reads the newly set settings file instead
		// of what the first launch stored.
		GlobalSettings.myDbHelper.clearCache();
		mainXmlSetting("pars", "pars-apsalar.xml");
		launch();
		assertEquals("sport360-apsalar", Apsalar.apiKey);
		assertTrue(Apsalar.events.contains("Sport360"));
	}

	@Test
	public void adBannerTakesTheTopWithTheScreenBelow() {
		mainXmlStart("Widget", "ads.xml");
		launch();
		View ads = screen().getView().findViewById(R.id.adwhirl_layout);
		assertTrue(ads instanceof AdWhirlLayout);
		// The banner is pinned to the top of its RelativeLayout.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ads.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// Climbs five parents from the Scores label to the screen's main layout, which must be
		// placed below the banner. The depth follows the widget's view nesting.
		View mainLayout = (View) viewWithText(screen().getView(), "Scores").getParent().getParent().getParent().getParent().getParent();
		assertEquals(R.id.adwhirl_layout, ((RelativeLayout.LayoutParams) mainLayout.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
	}

	@Test
	public void pushPromptRegistersOrUnregisters() throws Exception {
		mainXmlSetting("apn", "yes");
		launch();
		AlertDialog prompt = (AlertDialog) latestDialog();
		assertEquals("Receive Push Notifications from Sport360 ?", shadowOf(prompt).getMessage().toString());
		// Yes starts the C2DM REGISTER service, with the sender taken from the settings.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sport360", register.getStringExtra("sender"));

		// Clearing pushRequested lets the next launch in the same process show the prompt again.
		GlobalSettings.pushRequested = false;
		launch();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());
		// After a No the flag still reads true, and the launch below shows that a prompt that has
		// been answered does not come back.
		assertTrue(GlobalSettings.sharedPreferences.getBoolean("pushNotificationsActivated", false));
		GlobalSettings.pushRequested = false;
		launch();
		assertTrue("no prompt once answered", latestDialog() == null || !latestDialog().isShowing());
	}

	@Test
	public void pushPayloadShowsOnFirstScreen() {
		// The payload extra on the launching intent is shown as an alert on the first screen.
		launch(new Intent(Intent.ACTION_MAIN).putExtra("PushNotificationPayload", "Kick-off in 10 minutes"));
		AlertDialog alert = (AlertDialog) latestDialog();
		assertNotNull(alert);
		assertEquals("Kick-off in 10 minutes", shadowOf(alert).getMessage().toString());
	}
}
