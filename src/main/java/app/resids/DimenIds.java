/*
 * Declares dimension resource ids as public static final int constants, grouped by name prefix.
 */
package app.resids;

/**
 * As with the attribute ids, these are compile-time constants, so callers inline them and only
 * recompiled code sees a changed value.
 */
public final class DimenIds {

    /**
     * The seven compat entries take consecutive values, as do the fastscroll, item_touch_helper
     * and notification runs, with gaps between the groups.
     */
    public static final int compat_button_inset_horizontal_material = 2131165285;
    public static final int compat_button_inset_vertical_material = 2131165286;
    public static final int compat_button_padding_horizontal_material = 2131165287;
    public static final int compat_button_padding_vertical_material = 2131165288;
    public static final int compat_control_corner_material = 2131165289;
    public static final int compat_notification_large_icon_max_height = 2131165290;
    public static final int compat_notification_large_icon_max_width = 2131165291;
    public static final int fastscroll_default_thickness = 2131165356;
    public static final int fastscroll_margin = 2131165357;
    public static final int fastscroll_minimum_range = 2131165358;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165368;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165369;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165370;
    /**
     * Like the rest of the table, these fifteen notification entries are in name order, with
     * values rising by one per line.
     */
    public static final int notification_action_icon_size = 2131165614;
    public static final int notification_action_text_size = 2131165615;
    public static final int notification_big_circle_margin = 2131165616;
    public static final int notification_content_margin_start = 2131165617;
    public static final int notification_large_icon_height = 2131165618;
    public static final int notification_large_icon_width = 2131165619;
    public static final int notification_main_column_padding_top = 2131165620;
    public static final int notification_media_narrow_margin = 2131165621;
    public static final int notification_right_icon_size = 2131165622;
    public static final int notification_right_side_padding_top = 2131165623;
    public static final int notification_small_icon_background_padding = 2131165624;
    public static final int notification_small_icon_size_as_large = 2131165625;
    public static final int notification_subtext_size = 2131165626;
    public static final int notification_top_pad = 2131165627;
    public static final int notification_top_pad_large_text = 2131165628;
}
