/* Stand-in for the AdMob ad request (Google Mobile Ads can't be had here); it carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * This Builder takes no keywords, extras or test devices, unlike the library's.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
