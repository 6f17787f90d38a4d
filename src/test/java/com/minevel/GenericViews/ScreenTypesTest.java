package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.minevel.AppTestCase;
import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;

import org.junit.Test;

public class ScreenTypesTest extends AppTestCase {

	/*
	 * Launches the app with main.xml's first element (vt, px): Main starts the activity for it.
	 * A main.xml written by mainXmlStart is not read (Robolectric takes the assets from
	 * resources.ap_), so this starts for (vt, px) what Main starts for the shipped element.
	 */
	Activity launchWith(String vt, String px) {
		startMain(new Intent(Intent.ACTION_MAIN));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent started = shadowOf(app()).getNextStartedActivity();
		Intent intent = new Intent(started).setClass(app(), vt.equals("t") ? TabBarViewController.class : MainActivity.class);
		intent.putExtra("viewType", vt).putExtra("paramXml", px);
		activity = startActivity(intent);
		if (activity instanceof MainActivity) waitFor(() -> screen() != null && screen().configs != null);
		idle(300);
		return activity;
	}

	// The first view of that class in the tree
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	static String alertMessage() {
		return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idle(100);
	}

	@Test
	public void listShowsRowsAndTapPerformsRowOrGenericAction() throws Exception {
		launchWith("List", "list.xml");
		ListView list = find(screen().getView(), ListView.class);
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("Final", "Lions 2 - 1 Eagles", "Semi-final", "Eagles 3 - 0 Bears")));
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.imgViewLogo);
		waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgViewLogo).getVisibility());

		tapRow(list, 0);
		assertEquals(0, screen().selectedItem);
		assertEquals("Lions win the cup", alertMessage());
		tapRow(list, 1);
		assertEquals(1, screen().selectedItem);
		assertEquals("Match details", alertMessage());
	}
}
