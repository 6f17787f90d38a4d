package com.minevel.Utilities;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;

public class StoreWindow extends Dialog {
	public StoreWindow(Activity activity, ArrayList<String> args) {
		super(activity);
	}
}
