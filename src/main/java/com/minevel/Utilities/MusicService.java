/*
 * Service that holds the playlist and one MediaPlayer, and registers itself in
 * GlobalSettings.mediaController on creation so screens and the player dialog can call it.
 * playSong drops the old player, prepares a new one asynchronously and moves the state through
 * Loading to Playing. On completion it plays the next song, or stops after the last one. Every
 * change goes through setState, which updates the notification and foreground status, then on the
 * main thread updates the equaliser button and any open AudioManager dialog. Listeners ignore
 * events from players that have since been replaced.
 */
package com.minevel.Utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the playlist of the app: element maps with "n" (song), "d" (artist), "m" (media URL),
 * "i" (image) and "itms" (link). One MediaPlayer is prepared asynchronously per song; the state
 * goes Loading, then Playing once prepared, and the next song follows on completion.
 */
public class MusicService extends Service {

	public enum State { Stopped, Loading, Playing, Paused }

	static final int NOTIFICATION_ID = 360;
	static final String CHANNEL_ID = "music";

	public State mState = State.Stopped;
	public String artist = "";
	public String song = "";

	public ArrayList<HashMap<String, Object>> playlist = new ArrayList<HashMap<String, Object>>();
	// The playlist index of the song loaded or playing, -1 before the first one
	public int current = -1;
	MediaPlayer player;
	Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalSettings.mediaController = this;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it kills it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		// The screens read mediaController unguarded, so it stays set, stopped.
		setState(State.Stopped);
		super.onDestroy();
	}

	// Adds copies of the elements that carry a media URL; replace empties the playlist first
	public void addSongs(ArrayList<HashMap<String, Object>> songs, boolean replace) {
		// replace also releases the player and stops playback, through removeAllSongs.
		if (replace) removeAllSongs();
		if (songs != null)
			for (HashMap<String, Object> song : songs) addSong(song);
	}

	public void addSong(HashMap<String, Object> song) {
		if (song == null || UtilitiesClass.grabValue(song, "m").length() == 0) {
			UtilitiesClass.DebugLog("Song without media URL not added: " + song);
			return;
		}
		// A copy is stored, so later changes to the caller's map do not reach the playlist; adding
		// refreshes the dialog but never starts playback.
		this.playlist.add(new HashMap<String, Object>(song));
		refreshPlayer();
	}

	public void playSong(int index) {
		if (index < 0 || index >= this.playlist.size()) return;
		// The old player is released and replaced first, so its listeners' mp != player checks
		// drop any late events from it.
		releasePlayer();
		this.current = index;
		HashMap<String, Object> item = this.playlist.get(index);
		this.song = UtilitiesClass.grabValue(item, "n");
		this.artist = UtilitiesClass.grabValue(item, "d");
		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (mp != player) return;
				mp.start();
				setState(State.Playing);
			}
		});
		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mp != player) return;
				// The last song of the playlist ends the playback
				if (current + 1 < playlist.size()) playNext();
				else {
					releasePlayer();
					setState(State.Stopped);
				}
			}
		});
		this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				UtilitiesClass.DebugLog("Media player error " + what + " on " + song);
				releasePlayer();
				setState(State.Stopped);
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener for it.
				return true;
			}
		});
		try {
			this.player.setDataSource(UtilitiesClass.grabValue(item, "m"));
			this.player.prepareAsync();
			// Loading is set only once preparation has started; Playing follows in onPrepared.
			setState(State.Loading);
		} catch (Exception e) {
			UtilitiesClass.DebugLog("Cannot play " + UtilitiesClass.grabValue(item, "m") + ": " + e);
			releasePlayer();
			setState(State.Stopped);
		}
	}

	public void playLast() {
		// On an empty playlist this asks for -1, which playSong ignores.
		playSong(this.playlist.size() - 1);
	}

	public void playNext() {
		if (this.current + 1 < this.playlist.size()) playSong(this.current + 1);
	}

	public void playPrevious() {
		if (this.current > 0) playSong(this.current - 1);
	}

	public void removeAllSongs() {
		releasePlayer();
		this.playlist.clear();
		this.current = -1;
		this.song = "";
		this.artist = "";
		setState(State.Stopped);
	}

	// The play/pause control of the player: pauses, resumes, or starts the current (else first) song
	public void playPause() {
		if (this.mState == State.Playing) {
			// In Loading none of the branches match, so play/pause does nothing until the player
			// is prepared.
			this.player.pause();
			setState(State.Paused);
		} else if (this.mState == State.Paused) {
			this.player.start();
			setState(State.Playing);
		} else if (this.mState == State.Stopped) {
			// From Stopped it replays the current song, e.g. the last one after the playlist
			// ended; with none yet it tries index 0, which an empty list ignores.
			playSong(this.current >= 0 ? this.current : 0);
		}
	}

	void releasePlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	/*
	 * setState
	 * Keeps the notification, the equaliser button of the current screen
	 * and the player dialog in step with the new state.
	 */
	void setState(State state) {
		// Compared before mState changes: the equaliser toggles only when moving between active
		// (Loading, Playing) and inactive (Stopped, Paused) states, so Loading to Playing leaves
		// it alone.
		final boolean eqChanged = isActive(this.mState) != isActive(state);
		this.mState = state;
		if (state == State.Stopped) {
			// stopForeground(true) removes the foreground notification, and cancel also removes
			// one posted with notify while paused.
			stopForeground(true);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		} else updateNotification(this.artist, this.song, state.name());
		// Views are touched through the main looper, as callers and player callbacks may run on
		// another thread.
		this.handler.post(new Runnable() {
			public void run() {
				if (eqChanged && GlobalSettings.currentView instanceof GenericViewController)
					((GenericViewController) GlobalSettings.currentView).toggleEQWButton();
				refreshPlayer();
			}
		});
	}

	static boolean isActive(State state) {
		return state == State.Loading || state == State.Playing;
	}

	void refreshPlayer() {
		if (GlobalSettings.audioManager != null) GlobalSettings.audioManager.refresh();
	}

	// An ongoing notification (while loading or playing) showing song and artist; it opens the app
	public void updateNotification(String artist, String song, String state) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null)
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else builder = new Notification.Builder(this);
		Intent open = new Intent(this, Main.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The state arrives as a name string, so it is compared with the enum names.
		boolean ongoing = state.equals(State.Loading.name()) || state.equals(State.Playing.name());
		builder.setSmallIcon(R.drawable.icon)
			.setContentTitle(song)
			.setContentText(artist)
			.setSubText(state)
			.setOngoing(ongoing)
			.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		// Active states keep the service in the foreground; Paused leaves it but keeps a
		// dismissible notification under the same id.
		if (ongoing) startForeground(NOTIFICATION_ID, builder.build());
		else {
			stopForeground(false);
			manager.notify(NOTIFICATION_ID, builder.build());
		}
	}
}
