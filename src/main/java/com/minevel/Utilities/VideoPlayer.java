package com.minevel.Utilities;

import android.app.Activity;

public class VideoPlayer extends Activity {
}
