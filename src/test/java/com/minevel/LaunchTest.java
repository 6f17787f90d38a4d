package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

	@Test
	public void launchShowsFirstScreen() {
		launch();
		View root = screen().getView();
		System.out.println(texts(root));
		assertTrue(texts(root).contains("Sport360"));
		assertNotNull(viewWithText(root, "Info"));
		waitFor(() -> posted("installdone").size() == 1 && posted("launchdone").size() == 1);
	}
}
