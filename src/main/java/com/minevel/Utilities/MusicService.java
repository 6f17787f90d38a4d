package com.minevel.Utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicService extends Service {

	public enum State { Stopped, Loading, Playing, Paused }

	public State mState = State.Stopped;
	public String artist = "";
	public String song = "";

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalSettings.mediaController = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void addSongs(ArrayList<HashMap<String, Object>> songs, boolean replace) {}
	public void addSong(HashMap<String, Object> song) {}
	public void playSong(int index) {}
	public void playLast() {}
	public void playNext() {}
	public void playPrevious() {}
	public void removeAllSongs() {}
	public void updateNotification(String artist, String song, String state) {}
}
