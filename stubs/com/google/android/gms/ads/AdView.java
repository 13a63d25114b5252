/*
 * Stand-in for the AdMob banner view (Google Mobile Ads can't be had here): loadAd shows a plain
 * grey placeholder banner instead of an ad and then tells the listener the ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private boolean destroyed;

    /**
     * The ad size and ad unit in attrs are never read, whereas the library's AdView takes both
     * from XML.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Like the real banner, the ad arrives later on the main thread, not within this call. */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                TextView banner = new TextView(getContext());
                banner.setText("Advertisement");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.DKGRAY);
                banner.setBackgroundColor(Color.LTGRAY);
                // Always 50dp high, whatever ad size the layout asks for.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** A placeholder has no refresh timer or video to stop. */
    public void pause() {
    }

    public void resume() {
    }

    /** Removes the banner; a destroyed view shows no more ads. */
    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
