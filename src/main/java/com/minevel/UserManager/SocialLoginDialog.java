/*
 * Builds one clickable text row per registered adapter inside buttonsLayout; each click toggles
 * that adapter's login and rewrites the row's text.
 */
package com.minevel.UserManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;

/**
 * Lists the social providers, one row each with its name and whether the user is logged in;
 * a tap on a row logs in or out through that provider.
 */
public class SocialLoginDialog extends Dialog {
	private LinearLayout rows;

	public SocialLoginDialog(Context context) {
		super(context);
		setTitle("Accounts");
		setContentView(R.layout.sociallogindialog);
		rows = (LinearLayout) findViewById(R.id.buttonsLayout);
		for (final UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			final TextView row = new TextView(context);
			row.setTextColor(Color.BLACK);
			row.setTextSize(18);
			row.setPadding(20, 20, 20, 20);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (adapter.isLogged) adapter.logout();
					else adapter.login();
					// Rewrites the row from isLogged right after the call; logout has already
					// cleared the flag by then.
					showState(row, adapter);
				}
			});
			showState(row, adapter);
			rows.addView(row);
		}
	}

	/**
	 * Static: it works only from its arguments.
	 */
	private static void showState(TextView row, UserManagerAdapter adapter) {
		row.setText(adapter.getName() + ": " + (adapter.isLogged ? "logged in" : "not logged in"));
	}
}
