/*
 * Custom view that draws three equaliser bars cut from one bitmap. Their heights come from a row
 * of FRAMES picked by the uptime clock, and each draw schedules the next one, so the bars animate
 * for as long as the view keeps being drawn.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.minevel.Dolphin.R;

/**
 * The equaliser of the navigation bar while music plays: three bars cut from R.drawable.eqw,
 * their heights changing every FRAME_MS as long as the view is shown.
 */
public class GIFEQView extends View {

	static final int FRAME_MS = 150;
	// Bar heights in percent of the view, one row per frame
	static final int[][] FRAMES = { {40, 80, 60}, {70, 50, 90}, {100, 30, 70}, {60, 90, 40}, {30, 60, 100} };

	Bitmap eq;
	Rect source = new Rect(), target = new Rect();

	public GIFEQView(Context context) {
		super(context);
		this.eq = BitmapFactory.decodeResource(context.getResources(), R.drawable.eqw);
	}

	int frame() {
		// Frames step every 150 ms and loop: at uptime 1000 ms, 1000 / 150 = 6 and 6 % 5 = 1,
		// giving row {70, 50, 90}.
		return (int) ((SystemClock.uptimeMillis() / FRAME_MS) % FRAMES.length);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft(), top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight(), height = getHeight() - top - getPaddingBottom();
		if (this.eq == null || width <= 0 || height <= 0) return;
		int[] bars = FRAMES[frame()];
		// Three bars with a one-bar gap between each need five slots: a 100 px width gives bars 20
		// px wide at x 0, 40 and 80.
		int barWidth = width / (bars.length * 2 - 1);
		for (int i = 0; i < bars.length; i++) {
			int barHeight = height * bars[i] / 100;
			int x = left + i * 2 * barWidth;
			// The bar shows the lower part of the image, as tall as the bar
			this.source.set(0, this.eq.getHeight() - this.eq.getHeight() * bars[i] / 100, this.eq.getWidth(), this.eq.getHeight());
			this.target.set(x, top + height - barHeight, x + barWidth, top + height);
			canvas.drawBitmap(this.eq, this.source, this.target, null);
		}
		// The redraw is rescheduled only after a full draw, so an early return above stops the
		// animation until something invalidates the view.
		postInvalidateDelayed(FRAME_MS);
	}
}
