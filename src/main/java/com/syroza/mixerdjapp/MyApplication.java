// Stand-in: the ad service is not rebuilt here (no ad SDK is served), so AdMobBanner leaves the
// banner slot empty.
package com.syroza.mixerdjapp;

import android.app.Activity;
import android.app.Application;
import android.widget.RelativeLayout;

public class MyApplication extends Application {
    /**
     * Would place an ad banner in the given slot; the stand-in shows none.
     */
    static void AdMobBanner(Activity activity, RelativeLayout slot) {
        slot.removeAllViews();
    }
}
