/*
 * Declares an ad type with one string accessor, plus two nested callbacks handed an instance of
 * it: on load, and with a name string on a custom click.
 */
package d5;

import androidx.annotation.RecentlyNonNull;

@Deprecated
public interface NativeCustomTemplateAd {
    @RecentlyNonNull
    String a();

    /**
     * Both callbacks receive the NativeCustomTemplateAd instance the event is about.
     */
    public interface OnCustomClickListener {
         void onCustomClick(@RecentlyNonNull NativeCustomTemplateAd ad, @RecentlyNonNull String name);
    }

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(@RecentlyNonNull NativeCustomTemplateAd ad);
    }
}
