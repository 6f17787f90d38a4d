/*
 * Dialog that mirrors GlobalSettings.mediaController. The constructor builds colours and buttons
 * once and forwards every control to the service. refresh then redraws song, artist, image, the
 * play/pause label and the playlist rows from the service's fields. A MusicService must be set in
 * GlobalSettings before the dialog is created, as refresh reads it without a check. On dismiss it
 * clears GlobalSettings.audioManager only if that still points at this dialog, which ends the
 * service's refreshes of it.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * The music player dialog: song, artist and image of the current song, play/pause, previous,
 * next and close over the player colour (pars "mpc"), then the playlist over its own colour
 * ("mppc"), all on the background image "mbak". The service refreshes it on every change.
 */
public class AudioManager extends Dialog {

	Activity activity;
	TextView songView, artistView;
	ImageView albumImage;
	Button controlButton;
	LinearLayout playlistView;
	/**
	 * The image key last shown, so refresh reloads the album picture only when the current song's
	 * image changes.
	 */
	String shownImage;

	public AudioManager(Activity activity) {
		super(activity, R.style.AudioManager);
		this.activity = activity;
		setContentView(R.layout.audiomanagerdialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (GlobalSettings.mbak != null && GlobalSettings.mbak.length() > 0) {
			Bitmap background = loadImage(GlobalSettings.mbak);
			// The background is set only when the image loads; otherwise the layout keeps its own.
			if (background != null) findViewById(R.id.TopLayout).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
		}
		findViewById(R.id.AlbumLayout).setBackgroundColor(GlobalSettings.mpc);
		this.playlistView = (LinearLayout) findViewById(R.id.Playlist);
		this.playlistView.setBackgroundColor(GlobalSettings.mppc);
		this.songView = (TextView) findViewById(R.id.AudioManagerSong);
		this.artistView = (TextView) findViewById(R.id.AudioManagerArtist);
		this.albumImage = (ImageView) findViewById(R.id.AlbumImage);
		// Text colours are derived from the player colour so song and artist stay readable on it.
		this.songView.setTextColor(UtilitiesClass.ContrastColor(GlobalSettings.mpc));
		this.artistView.setTextColor(UtilitiesClass.ContrastColor(GlobalSettings.mpc));

		// Previous and next sit either side of play/pause
		LinearLayout controls = (LinearLayout) findViewById(R.id.ControlsLayout);
		Button previous = new Button(activity);
		previous.setText("Prev");
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalSettings.mediaController.playPrevious();
			}
		});
		// Index 0 puts Prev before the layout's own buttons, and addView without an index puts
		// Next after them.
		controls.addView(previous, 0);
		Button next = new Button(activity);
		next.setText("Next");
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalSettings.mediaController.playNext();
			}
		});
		controls.addView(next);
		this.controlButton = (Button) findViewById(R.id.ControlButton);
		this.controlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalSettings.mediaController.playPause();
			}
		});
		findViewById(R.id.CloseButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (GlobalSettings.audioManager == AudioManager.this) GlobalSettings.audioManager = null;
			}
		});
		// The first refresh fills the dialog before it is shown.
		refresh();
	}

	/*
	 * refresh
	 * Shows the service's current song, its state on the play/pause
	 * button, and the playlist with the current song marked.
	 */
	public void refresh() {
		MusicService service = GlobalSettings.mediaController;
		this.songView.setText(service.song);
		this.artistView.setText(service.artist);
		this.controlButton.setText(MusicService.isActive(service.mState) ? "Pause" : "Play");

		// An index outside the playlist, such as -1 before the first song, gives an empty key,
		// which clears the picture.
		String image = service.current >= 0 && service.current < service.playlist.size() ? UtilitiesClass.grabValue(service.playlist.get(service.current), "i") : "";
		// The first call always loads, since shownImage starts null and never equals a string.
		if (!image.equals(this.shownImage)) {
			this.shownImage = image;
			this.albumImage.setImageBitmap(image.length() > 0 ? loadImage(image) : null);
		}

		// Rows are rebuilt from scratch on every refresh, so an added or cleared song never leaves
		// stale rows.
		this.playlistView.removeAllViews();
		for (int i = 0; i < service.playlist.size(); i++) {
			HashMap<String, Object> item = service.playlist.get(i);
			TextView row = new TextView(this.activity);
			row.setText(UtilitiesClass.grabValue(item, "n") + " - " + UtilitiesClass.grabValue(item, "d"));
			row.setPadding(10, 8, 10, 8);
			row.setTextColor(UtilitiesClass.ContrastColor(GlobalSettings.mppc));
			// The current song in bold
			if (i == service.current) row.setTypeface(Typeface.DEFAULT_BOLD);
			// A final copy of the loop index for the listener: tapping the third row plays index
			// 2.
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GlobalSettings.mediaController.playSong(index);
				}
			});
			this.playlistView.addView(row);
		}
	}

	// From the assets, the image cache, else the server, as the navigation bar buttons load theirs
	Bitmap loadImage(String url) {
		try {
			// The first get blocks this thread until the task finishes; the second unwraps the
			// bitmap from the task's result. Interruption or a failed task gives null.
			return new ImageUtilities().new imageNamed().execute(this.activity, url).get().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
}
