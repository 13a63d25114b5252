/*
 * Declares attribute resource ids as public static final int constants for code to reference by
 * name.
 */
package app.resids;

/**
 * Final and holding only constant fields; each is a compile-time constant that callers inline, so
 * a changed value takes effect only in code recompiled against it.
 */
public final class AttrIds {

    /**
     * Names are in alphabetical order and the values ascend in the same order.
     */
    public static final int alpha = 2130968626;
    public static final int fastScrollEnabled = 2130968955;
    public static final int fastScrollHorizontalThumbDrawable = 2130968956;
    public static final int fastScrollHorizontalTrackDrawable = 2130968957;
    public static final int fastScrollVerticalThumbDrawable = 2130968958;
    public static final int fastScrollVerticalTrackDrawable = 2130968959;
    public static final int font = 2130968984;
    public static final int fontProviderAuthority = 2130968986;
    public static final int fontProviderCerts = 2130968987;
    public static final int fontProviderFetchStrategy = 2130968988;
    public static final int fontProviderFetchTimeout = 2130968989;
    public static final int fontProviderPackage = 2130968990;
    public static final int fontProviderQuery = 2130968991;
    public static final int fontStyle = 2130968993;
    public static final int fontVariationSettings = 2130968994;
    public static final int fontWeight = 2130968995;
    public static final int layoutManager = 2130969096;
    public static final int recyclerViewStyle = 2130969357;
    public static final int reverseLayout = 2130969362;
    public static final int spanCount = 2130969407;
    public static final int stackFromEnd = 2130969418;
    public static final int ttcIndex = 2130969607;
}
