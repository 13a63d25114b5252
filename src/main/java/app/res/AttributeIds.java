/*
 * Holds named integer ids for attribute resources: coordinator layout and anchoring attributes,
 * font attributes, and the settings of a downloadable font provider. The class has only static
 * constants, so code reads its fields directly and never needs an instance.
 */
package app.res;

/**
 * Attribute resource identifiers.
 */
public final class AttributeIds {

    public static final int coordinatorLayoutStyle = 2130968839;

    public static final int statusBarBackground = 2130969433;

    public static final int layout_anchorGravity = 2130969098;

    public static final int layout_insetEdge = 2130969158;

    public static final int layout_keyline = 2130969159;

    public static final int layout_anchor = 2130969097;

    public static final int alpha = 2130968626;

    public static final int ttcIndex = 2130969607;

    public static final int fontStyle = 2130968993;

    public static final int fontWeight = 2130968995;

    /**
     * This constant and the other five fontProvider ones describe where a downloadable font comes
     * from and how it is fetched.
     */
    public static final int fontProviderPackage = 2130968990;

    public static final int fontProviderQuery = 2130968991;

    public static final int fontProviderCerts = 2130968987;

    public static final int fontProviderFetchStrategy = 2130968988;

    public static final int fontProviderFetchTimeout = 2130968989;

    public static final int fontProviderAuthority = 2130968986;

    public static final int font = 2130968984;

    public static final int fontVariationSettings = 2130968994;

    /**
     * Like the other layout_ constants, this names an attribute set on a child of a coordinator
     * layout.
     */
    public static final int layout_dodgeInsetEdges = 2130969148;

    public static final int layout_behavior = 2130969099;

    public static final int keylines = 2130969083;
}
