/*
 * An abstract ad type that implements nothing itself: subclasses supply six strings, a c_2, a list
 * of c_2, a Double, a q_2 and an Object from k(). The nested listener is handed an instance once
 * one has loaded.
 */
package d5;

import androidx.annotation.RecentlyNonNull;

import b5.q_2;

import java.util.List;

@Deprecated
public abstract class UnifiedNativeAd {

    @RecentlyNonNull
    public abstract String a();

    @RecentlyNonNull
    public abstract String b();

    @RecentlyNonNull
    public abstract String c();

    @RecentlyNonNull
    public abstract String d();

    @RecentlyNonNull
    public abstract c_2 e();

    @RecentlyNonNull
    public abstract List<c_2> f();

    @RecentlyNonNull
    public abstract String g();

    @RecentlyNonNull
    public abstract Double h();

    @RecentlyNonNull
    public abstract String i();

    @RecentlyNonNull
    @Deprecated
    public abstract q_2 j();

    @Deprecated
    public interface OnUnifiedNativeAdLoadedListener {
        public  void onUnifiedNativeAdLoaded(@RecentlyNonNull UnifiedNativeAd ad);
    }

    /**
     * The result type is Object, so callers must cast it.
     */
    @RecentlyNonNull
    public abstract Object k();
}
