/* Stand-in for the AdMob ad listener (Google Mobile Ads can't be had here). */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the library's AdListener also has failure, open, close and click
 * callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
