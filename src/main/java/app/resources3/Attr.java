/*
 * Collects fixed integer identifiers keyed by attribute names for alpha, font provider settings,
 * font style and weight, nested scroll styling, query patterns and ttcIndex. The class is final
 * and holds nothing but these constants, so it serves only as a lookup namespace.
 */
package app.resources3;

public final class Attr {
    public static final int alpha = 2130968626;
    public static final int font = 2130968984;
    public static final int fontProviderAuthority = 2130968986;
    public static final int fontProviderCerts = 2130968987;
    public static final int fontProviderFetchStrategy = 2130968988;
    public static final int fontProviderFetchTimeout = 2130968989;
    public static final int fontProviderPackage = 2130968990;
    public static final int fontProviderQuery = 2130968991;
    public static final int fontProviderSystemFontFamily = 2130968992;
    public static final int fontStyle = 2130968993;
    public static final int fontVariationSettings = 2130968994;
    public static final int fontWeight = 2130968995;
    public static final int nestedScrollViewStyle = 2130969283;
    public static final int queryPatterns = 2130969347;
    public static final int shortcutMatchRequired = 2130969388;
    public static final int ttcIndex = 2130969607;
}
