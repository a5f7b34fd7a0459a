// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): the ad view the listener
// calls are about; BannerAdView is the one the app places.
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
