/* Stand-in for the StartApp SDK. */
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.model.AdPreferences;

/** An interstitial that never loads: a load with a listener tells it so, and showAd shows nothing. */
public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdPreferences preferences) {
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }
}
