package com.minevel.UserManager;

import android.app.Dialog;
import android.content.Context;

public class SocialLoginDialog extends Dialog {
	public SocialLoginDialog(Context context) {
		super(context);
	}
}
