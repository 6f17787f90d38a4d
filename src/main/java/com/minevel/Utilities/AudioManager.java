package com.minevel.Utilities;

import android.app.Activity;
import android.app.Dialog;

public class AudioManager extends Dialog {
	public AudioManager(Activity activity) {
		super(activity);
	}
}
