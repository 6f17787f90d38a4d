package com.minevel.Utilities;

import android.app.Activity;

public class VimeoPlayer extends Activity {
}
