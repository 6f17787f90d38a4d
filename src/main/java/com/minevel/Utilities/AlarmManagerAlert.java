package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlertDialog;

public class AlarmManagerAlert extends Activity {
	public AlertDialog alertDialog;
}
