/*
 * Exercises music playback, the player dialog and video links through the same actions the app's
 * buttons perform. MediaPlayer here is Robolectric's shadow. media registers a duration and a
 * delay for each URL before the screen opens, so songs load, play and end on simulated time, and
 * addException makes a URL fail. Actions are built as the dictionary a button carries and run
 * through ActionManager against the current screen. Codes ending in q only change the queue, and
 * the other forms open an AudioManager dialog. Assertions read MusicService's playlist, mState,
 * song and current fields and the notifications the service posts.
 */
package com.minevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.minevel.AppTestCase;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.GIFEQView;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.MusicService.State;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Utilities.VimeoPlayer;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends AppTestCase {

	static final String MEDIA = "http://127.0.0.1:8360/media/";

	static void media(String url, int duration) {
		// The second MediaInfo argument is the preparation delay, so a song stays Loading for 2000
		// ms before it plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 2000));
	}

	// The music screen, its songs lasting duration ms
	void openMusic(int duration) throws Exception {
		// Registers song1 to song3, the songs the music screen lists, before launch so the player
		// can prepare them.
		for (int i = 1; i <= 3; i++) media(MEDIA + "song" + i + ".mp3", duration);
		open("music.xml");
	}

	void open(String px) throws Exception {
		mainXmlStart("Widget", px);
		launch();
	}

	// Performs an action on the screen as its buttons do
	void act(String a, String pr) {
		// The map has the shape actionFromDictionary reads: "a" is the action code and the
		// optional "pr" holds its parameters, separated by |.
		HashMap<String, Object> button = new HashMap<String, Object>();
		button.put("a", a);
		if (pr != null) button.put("pr", pr);
		new ActionManager().performAction(new ActionManager().actionFromDictionary(button), screen());
		// A short idle lets posted work, such as a dialog or the service's state change, run
		// before the caller asserts.
		idle(100);
	}

	// Taps the element at index (a song's action: anpq: index)
	void tapSong(int index) {
		// Widget elements take ids from widgetID plus their index, so index 0 is the first song.
		tap(screen().getView().findViewById(R.id.widgetID + index));
	}

	static MusicService music() {
		return GlobalSettings.mediaController;
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static void assertNotificationShows(String song, String artist) {
		// There must be exactly one notification, with the song as its title and the artist as its
		// text.
		assertEquals(1, notifications().size());
		assertEquals(song, notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(artist, notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}


	@Test
	public void queueAndPlay() throws Exception {
		openMusic(600000);
		tapButton("Queue all");
		// mpaaq appends the three songs again, so after Queue all the list holds six. mpraq then
		// replaces the list with the screen's three without starting playback.
		act("mpaaq", null);
		assertEquals(6, music().playlist.size());
		act("mpraq", null);
		assertEquals(3, music().playlist.size());
		assertEquals(State.Stopped, music().mState);
		assertTrue(notifications().isEmpty());

		// selectedItem picks where mprpq starts. Index 1 is Final Whistle, which stays Loading for
		// its 2000 ms delay before it plays.
		screen().selectedItem = 1;
		act("mprpq", null);
		assertEquals(3, music().playlist.size());
		assertEquals(State.Loading, music().mState);
		assertNotificationShows("Final Whistle", "Referees");
		waitFor(() -> music().mState == State.Playing);
		act("next", null);
		assertEquals("Extra Time", music().song);
		act("prev", null);
		assertEquals("Final Whistle", music().song);

		// apq alone appends the selected Final Whistle at index 3, and apq: with 0 appends Anthem
		// at index 4, giving five entries.
		act("apq", null);
		act("apq:", "0");
		assertEquals("Final Whistle", music().playlist.get(3).get("n"));
		assertEquals("Anthem", music().playlist.get(4).get("n"));
		// anpq: with 2 appends Extra Time and plays it at once. anpq alone does the same for the
		// selected Final Whistle, making seven entries.
		act("anpq:", "2");
		assertEquals("Extra Time", music().song);
		act("anpq", null);
		assertEquals("Final Whistle", music().song);
		// Tapping the first song runs its own anpq action, so Anthem becomes the eighth entry and
		// plays.
		tapSong(0);
		assertEquals(8, music().playlist.size());
		assertNotificationShows("Anthem", "The Fans");
		// The | fields fill the name and then the d, m, i and l keys in order, here Goal, Crowd, a
		// song URL, an image URL and an empty last field. amq only queues, while amnpq queues and
		// plays, so Kick Off is the tenth entry and the one playing.
		act("amq:d:m:i:l:", "Goal|Crowd|" + MEDIA + "song2.mp3|http://127.0.0.1:8360/images/ball.png|");
		act("amnpq:d:m:i:l:", "Kick Off|Crowd|" + MEDIA + "song3.mp3||");
		assertEquals(10, music().playlist.size());
		assertEquals("Goal", music().playlist.get(8).get("n"));
		waitFor(() -> music().mState == State.Playing);
		assertNotificationShows("Kick Off", "Crowd");

		// mpclr empties the list, stops playback and removes the notification.
		act("mpclr", null);
		assertEquals(0, music().playlist.size());
		assertEquals(State.Stopped, music().mState);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void playerDialog() throws Exception {
		openMusic(600000);
		// mpaa is the form of mpaaq that is not queue-only, so it opens the AudioManager dialog.
		act("mpaa", null);
		Dialog player = latestDialog();
		assertTrue(player instanceof AudioManager && player.isShowing());
		View root = player.findViewById(R.id.TopLayout);
		assertTrue(texts(root).containsAll(List.of("Prev", "Play", "Next", "Close", "Anthem - The Fans", "Final Whistle - Referees", "Extra Time - The Bench")));
		assertEquals(0xE6223344, ((ColorDrawable) player.findViewById(R.id.AlbumLayout).getBackground()).getColor());
		assertEquals(0xE6334455, ((ColorDrawable) player.findViewById(R.id.Playlist).getBackground()).getColor());
		assertTrue(root.getBackground() instanceof BitmapDrawable);

		// Tapping a playlist row plays that song and fills the song and artist labels.
		tap(viewWithText(root, "Final Whistle - Referees"));
		assertEquals("Final Whistle", ((TextView) player.findViewById(R.id.AudioManagerSong)).getText().toString());
		assertEquals("Referees", ((TextView) player.findViewById(R.id.AudioManagerArtist)).getText().toString());
		waitFor(() -> music().mState == State.Playing);
		assertNotNull(((android.widget.ImageView) player.findViewById(R.id.AlbumImage)).getDrawable());
		tap(viewWithText(root, "Pause"));
		assertEquals(State.Paused, music().mState);
		// While paused the notification is no longer flagged as ongoing.
		assertFalse((notifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		tap(viewWithText(root, "Play"));
		assertEquals(State.Playing, music().mState);
		tap(viewWithText(root, "Next"));
		assertEquals("Extra Time", ((TextView) player.findViewById(R.id.AudioManagerSong)).getText().toString());
		tap(viewWithText(root, "Prev"));
		assertEquals("Final Whistle", music().song);
		tap(viewWithText(root, "Close"));
		assertFalse(player.isShowing());
		// Close dismisses the dialog and also clears the reference held in GlobalSettings.
		assertNull(GlobalSettings.audioManager);

		// Every non-q form of the media actions opens the player
		screen().selectedItem = 0;
		// Each form must open a fresh dialog. The loop keeps the latest one, so the next check
		// requires a different dialog.
		String[][] forms = { {"mpra", null}, {"mprp", null}, {"ap", null}, {"anp", null}, {"ap:", "1"}, {"anp:", "2"},
			{"am:d:m:i:l:", "Goal|Crowd|" + MEDIA + "song1.mp3||"}, {"amnp:d:m:i:l:", "Kick Off|Crowd|" + MEDIA + "song2.mp3||"} };
		for (String[] form : forms) {
			act(form[0], form[1]);
			assertTrue(form[0], latestDialog() != player && latestDialog() instanceof AudioManager && latestDialog().isShowing());
			player = latestDialog();
		}
		// The last form leaves Kick Off by Crowd playing, and the Goal entry added by the am form
		// is listed.
		assertTrue(texts(player.findViewById(R.id.TopLayout)).containsAll(List.of("Kick Off", "Crowd", "Goal - Crowd")));
	}

	@Test
	public void equaliserButtonAndExitWhilePlaying() throws Exception {
		openMusic(600000);
		// No equaliser shows before anything plays. Tapping a song adds one to the screen.
		assertNull(find(screen().getView(), GIFEQView.class));
		tapSong(1);
		GIFEQView eq = find(screen().getView(), GIFEQView.class);
		assertNotNull(eq);
		// Tapping the equaliser's parent opens the player dialog.
		tap((View) eq.getParent());
		assertTrue(latestDialog() instanceof AudioManager && latestDialog().isShowing());
		latestDialog().dismiss();
		waitFor(() -> music().mState == State.Playing);

		// A screen opened while it plays shows it too
		Intent videos = new Intent(activity, activity.getClass()).putExtra("viewType", "Widget").putExtra("paramXml", "videos.xml");
		// activity is reassigned so that helpers such as screen() act on the new activity, which
		// opens while the song plays.
		activity = startActivity(videos);
		// Waits until the new screen's configs are parsed before looking for its equaliser.
		waitFor(() -> screen() != null && screen().configs != null);
		idle(300);
		assertNotNull(find(screen().getView(), GIFEQView.class));

		// Leaving by back keeps the music playing
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) latestDialog();
		// Confirming exit finishes the activity, but while music plays no service is stopped.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app()).getNextStoppedService());
		assertEquals(State.Playing, music().mState);
		assertNotificationShows("Final Whistle", "Referees");
	}

	@Test
	public void exitWithoutMusicStopsTheService() throws Exception {
		openMusic(600000);
		activity.onBackPressed();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// With nothing playing, confirming exit stops MusicService.
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void songsFollowEachOtherAndTheLastEndsPlayback() throws Exception {
		// Songs of 3000 ms let playback run to its end within waitFor.
		openMusic(3000);
		act("mpraq", null);
		screen().selectedItem = 1;
		act("mprpq", null);
		// From Final Whistle, its end moves playback on to Extra Time, the last song. The end of
		// Extra Time stops playback and removes the notification, and after an idle the equaliser
		// is gone too.
		waitFor(() -> "Extra Time".equals(music().song) && music().mState == State.Playing);
		assertNotNull(find(screen().getView(), GIFEQView.class));
		waitFor(() -> music().mState == State.Stopped);
		assertTrue(notifications().isEmpty());
		idle(100);
		assertNull(find(screen().getView(), GIFEQView.class));
		// Next at the last song and previous at the first change nothing
		act("next", null);
		assertEquals(State.Stopped, music().mState);
		screen().selectedItem = 0;
		// Starting again at index 0 and pressing prev stays on Anthem with current at 0.
		act("mprpq", null);
		act("prev", null);
		assertEquals("Anthem", music().song);
		assertEquals(0, music().current);
	}

	@Test
	public void badSongsAndIndexes() throws Exception {
		openMusic(600000);
		// The shadow player throws IOException for this URL, so playing it leaves the state
		// Stopped and posts no notification.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "broken.mp3"), new java.io.IOException("unreadable"));
		act("amnpq:d:m:i:l:", "Broken|Nobody|" + MEDIA + "broken.mp3||");
		assertEquals(State.Stopped, music().mState);
		assertTrue(notifications().isEmpty());
		// An index past the screen's elements adds nothing
		act("anpq:", "3");
		assertEquals(1, music().playlist.size());
		// The player's play starts the current song again
		act("tmp", null);
		tap(viewWithText(latestDialog().findViewById(R.id.TopLayout), "Play"));
		assertEquals(State.Stopped, music().mState);
	}

	// A background video without a background colour (bc) plays behind the screen
	@Test
	public void backgroundVideoWithoutColourPlays() throws Exception {
		open("bgvideo.xml");
		VideoView video = find(screen().getView(), VideoView.class);
		assertEquals(MEDIA + "clip.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void videoLinks() throws Exception {
		open("videos.xml");
		// YouTube without its app: the stream that parseYouTube finds (none: the feed is not reachable)
		tapSong(0);
		Intent video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals(UtilitiesClass.parseYouTube("http://gdata.youtube.com/feeds/api/videos?q=goal360&fields=entry(media:group(media:content))"), video.getStringExtra("videoLink"));
		// Given that link, VideoPlayer finishes as soon as it starts.
		assertTrue(startActivity(video).isFinishing());

		// With the YouTube app: the video by its id, without the leading "-"
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:goal360"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.google.android.youtube";
		app.activityInfo.name = "WatchActivity";
		// Registering an activity for the vnd.youtube intent makes the app see the YouTube app as
		// installed.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(youtube, app);
		tapSong(0);
		// The started intent carries the vnd.youtube URI with the video's id.
		assertEquals(youtube.getData(), shadowOf(app()).getNextStartedActivity().getData());

		tapSong(1);
		video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VimeoPlayer.class.getName(), video.getComponent().getClassName());
		// VimeoPlayer's content view holds a WebView as its first child, and that WebView loads
		// the Vimeo page.
		WebView page = (WebView) ((ViewGroup) startActivity(video).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://vimeo.com/360360", shadowOf(page).getLastLoadedUrl());

		tapSong(2);
		video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		// A direct file link plays in VideoPlayer's own VideoView.
		VideoView player = (VideoView) startActivity(video).findViewById(R.id.videoPlayer);
		assertEquals(MEDIA + "clip.mp4", shadowOf(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
	}
}
