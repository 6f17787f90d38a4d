package com.minevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.minevel.AppTestCase;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.MusicService.State;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicTest extends AppTestCase {

	static final String MEDIA = "http://127.0.0.1:8360/media/";

	static void media(String url, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 200));
	}

	void openMusic() throws Exception {
		for (int i = 1; i <= 3; i++) media(MEDIA + "song" + i + ".mp3", 600000);
		open("music.xml");
	}

	// launch() with a Widget start screen of this job. The packed resources hold their own copy of
	// main.xml, which mainXmlStart does not reach, so the screen goes on the intent that Main gives.
	void open(String px) throws Exception {
		mainXmlStart("Widget", px);
		startMain(new Intent(Intent.ACTION_MAIN));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent start = shadowOf(app()).getNextStartedActivity();
		start.putExtra("paramXml", px);
		activity = startActivity(start);
		waitFor(() -> screen() != null && screen().configs != null);
		idle(300);
	}

	// Performs an action on the screen as its buttons do
	void act(String a, String pr) {
		HashMap<String, Object> button = new HashMap<String, Object>();
		button.put("a", a);
		if (pr != null) button.put("pr", pr);
		new ActionManager().performAction(new ActionManager().actionFromDictionary(button), screen());
		idle(100);
	}

	static MusicService music() {
		return GlobalSettings.mediaController;
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void queueAndPlay() throws Exception {
		openMusic();
		act("mpaaq", null);
		act("mpaaq", null);
		assertEquals(6, music().playlist.size());
		act("mpraq", null);
		assertEquals(3, music().playlist.size());
		assertEquals(State.Stopped, music().mState);
		// Tapping the second song queues it and plays it
		tap(screen().getView().findViewById(R.id.widgetID + 1));
		assertEquals(4, music().playlist.size());
		assertEquals("Final Whistle", music().song);
		System.out.println("STATE " + music().mState + " " + notifications());
		waitFor(() -> music().mState == State.Playing);
		System.out.println("STATE " + music().mState + " " + notifications());
		Notification n = notifications().get(0);
		System.out.println(n.extras);
	}
}
