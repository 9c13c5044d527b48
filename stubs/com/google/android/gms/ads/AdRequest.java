/* Stand-in for the Google Mobile Ads SDK. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int GENDER_MALE = 1;

    public static class Builder {
        /**
         * Keywords are dropped in this stub, while the SDK's builder adds them to the request.
         */
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
