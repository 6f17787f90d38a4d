/*
 * Activity that takes a stream URL from its starting intent and plays it in the layout's VideoView
 * with media controls. It closes itself when the stream completes or when no URL was given.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.minevel.Dolphin.R;

/**
 * Plays the video stream of the extra "videoLink" full screen, with the media controls; the end
 * of the video closes it.
 */
public class VideoPlayer extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		String videoLink = getIntent().getStringExtra("videoLink");
		UtilitiesClass.DebugLog("Video: " + videoLink);
		// A missing or empty link closes the activity before the layout's VideoView is touched, so
		// nothing is played.
		if (videoLink == null || videoLink.length() == 0) {
			// parseYouTube found no stream
			finish();
			return;
		}
		this.videoView = (VideoView) findViewById(R.id.videoPlayer);
		this.videoView.setMediaController(new MediaController(this));
		// When the video ends, control returns to the screen that started the player.
		this.videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				finish();
			}
		});
		this.videoView.setVideoURI(Uri.parse(videoLink));
		this.videoView.start();
	}
}
