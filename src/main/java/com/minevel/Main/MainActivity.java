/*
 * Entry activity for screens: it stores itself globally, fixes the orientation, records billing
 * support and adds the root controller chosen by the intent's viewType.
 */
package com.minevel.Main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Utilities.UtilitiesClass;

import net.robotmedia.billing.BillingController;

/**
 * Hosts the screens: the root GenericViewController of the intent's viewType, and those pushed
 * over it.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalSettings.mainActivity = this;

		// Portrait disallowed forces landscape; otherwise landscape disallowed forces portrait;
		// with both allowed, rotation stays free.
		if (!GlobalSettings.portraitAllowed) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (!GlobalSettings.landscapeAllowed) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		GlobalSettings.billingEnabled = BillingController.checkBillingSupported(this) == BillingController.BillingStatus.SUPPORTED;

		if (savedInstanceState == null) {
			GenericViewController root = UtilitiesClass.getViewControllerOfType(getIntent().getStringExtra("viewType"), getIntent());
			// Only on first creation: after a recreation the fragment manager restores the
			// existing root, and adding it again would stack a second one.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commit();
		}
	}
}
