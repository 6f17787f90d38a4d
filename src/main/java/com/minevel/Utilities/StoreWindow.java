/*
 * Dialog that takes title, product id and description as its argument list and offers Buy, Restore
 * and Close through BillingController. It listens to billing only between onStart and onStop. Each
 * purchase reported as PURCHASED is posted as an x-action carrying product and receipt, and the
 * window closes when that purchase is its own product.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;

import net.robotmedia.billing.BillingController;

/**
 * The store window of sswt_i_d_ (title, product id, description): Buy asks the billing for the
 * product, Restore for the purchases made before, Close dismisses. Each purchase that the billing
 * answers paid is posted as the x-action "purchase"; the server's answer activates the product.
 */
public class StoreWindow extends Dialog implements BillingController.IBillingObserver {

	private final Activity activity;
	private final String title, product, description;

	public StoreWindow(Activity activity, ArrayList<String> args) {
		super(activity);
		this.activity = activity;
		// Missing arguments become empty strings, so a short list never throws.
		this.title = args.size() > 0 ? args.get(0) : "";
		this.product = args.size() > 1 ? args.get(1) : "";
		this.description = args.size() > 2 ? args.get(2) : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storewindow);
		((TextView) findViewById(R.id.Title)).setText(title);
		((TextView) findViewById(R.id.Description)).setText(description);

		findViewById(R.id.BuyButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BillingController.requestPurchase(activity, product);
			}
		});
		findViewById(R.id.RestoreButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BillingController.restoreTransactions(activity);
			}
		});
		findViewById(R.id.CloseButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so a window that is no longer showing gets
		// no billing events.
		BillingController.registerObserver(this);
	}

	@Override
	protected void onStop() {
		BillingController.unregisterObserver(this);
		super.onStop();
	}

	// A paid purchase (bought now or restored) goes to the server, which answers with its activation
	public void onPurchaseStateChanged(String itemId, BillingController.PurchaseState state, String receipt) {
		UtilitiesClass.DebugLog("Purchase of " + itemId + ": " + state);
		// Only paid purchases go on to the server; other states are just logged.
		if (state != BillingController.PurchaseState.PURCHASED) return;
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "purchase");
		xAction.put("product", itemId);
		xAction.put("receipt", receipt);
		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, true);
		// Restored purchases of other products are posted too but leave the window open.
		if (itemId.equals(product)) dismiss();
	}

	public void onTransactionsRestored() {
		UtilitiesClass.DebugLog("Purchases restored");
	}
}
