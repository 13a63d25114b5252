/*
 * Publishes int resource ids as static final fields, one per named asset. The class holds no state
 * or behaviour beyond these values.
 */
package app.resources;

/**
 * Provider of Android resource ids of the library
 */
public final class ResourceIds {
	/**
	 * The literal-initialized fields are compile-time constants, so the compiler copies their
	 * values into each class that reads them. Changing one of these numbers only takes effect in a
	 * caller after that caller is recompiled.
	 */
	public static final int common_google_signin_btn_icon_dark = 2131230823;
	public static final int common_google_signin_btn_icon_dark_focused = 2131230824;
	public static final int common_google_signin_btn_icon_dark_normal = 2131230825;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131230826;
	public static final int common_google_signin_btn_icon_disabled = 2131230827;
	public static final int common_google_signin_btn_icon_light = 2131230828;
	public static final int common_google_signin_btn_icon_light_focused = 2131230829;
	public static final int common_google_signin_btn_icon_light_normal = 2131230830;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131230831;
	public static final int common_google_signin_btn_text_dark = 2131230832;
	public static final int common_google_signin_btn_text_dark_focused = 2131230833;
	public static final int common_google_signin_btn_text_dark_normal = 2131230834;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131230835;
	public static final int common_google_signin_btn_text_disabled = 2131230836;
	public static final int common_google_signin_btn_text_light = 2131230837;
	public static final int common_google_signin_btn_text_light_focused = 2131230838;
	public static final int common_google_signin_btn_text_light_normal = 2131230839;
	public static final int common_google_signin_btn_text_light_normal_background = 2131230840;
	public static final int googleg_disabled_color_18 = 2131230847;
	public static final int googleg_standard_color_18 = 2131230848;
	/**
	 * This blank final gets its value in the static block, so it is not a constant expression.
	 * Callers read it at run time, which also triggers class initialization, and a changed value
	 * reaches them without recompiling.
	 */
	public static final int common_full_open_on_phone;

	static {
		common_full_open_on_phone = 2131230822;
	}
}
