/* Stand-in for the StartApp SDK. */
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdPreferences preferences) {
    }

    /**
     * This stub reports failure at once, while StartApp loads the ad in the background.
     */
    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }
}
