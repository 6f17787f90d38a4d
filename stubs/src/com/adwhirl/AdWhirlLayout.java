/*
 * Stand-in for the AdWhirl SDK's AdWhirlLayout: the ad banner's place.
 * It keeps the key it is given and logs it, and shows no ad (an empty layout 52dp high); no network.
 */
package com.adwhirl;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

    private static final String TAG = "AdWhirlLayout";
    /** Height of the empty banner, in dp. */
    public static final int HEIGHT_DP = 52;

    private final String key;

    public AdWhirlLayout(Activity activity, String key) {
        super(activity);
        this.key = key;
        Log.d(TAG, "banner place for key " + key + " (no ad shown)");
    }

    /** The AdWhirl key given to the constructor. */
    public String getKey() {
        return key;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
