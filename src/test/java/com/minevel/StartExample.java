/*
 * Launches the app, lets it run for two seconds, prints the first screen's texts and draws the
 * whole window into a bitmap saved under target. It asserts nothing.
 */
package com.minevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: does the host's part (Main as a launcher starts it, the service and activity that
 * the app asks for), waits for the first screen, prints its texts and saves it as a PNG. Run with
 * the content server up: mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTestCase {

	@Test
	public void start() throws Exception {
		launch();
		idle(2000);
		View window = activity.getWindow().getDecorView();
		System.out.println("First screen: " + texts(window));
		// The bitmap takes the decor view's laid-out size, which the idle above gives time to
		// settle.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric ends the splash's fade without drawing frames, so the faded splash still waits
		// for the frame that lets it go
		screen().tempLayout.clearDisappearingChildren();
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/first-screen.png");
	}
}
