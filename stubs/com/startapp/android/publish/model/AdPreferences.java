/* Stand-in for the StartApp SDK. */
package com.startapp.android.publish.model;

public class AdPreferences {
    public AdPreferences setKeywords(String keywords) {
        return this;
    }
}
