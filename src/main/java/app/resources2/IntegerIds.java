/*
 * Holds named int values, one per field, with no methods and no other state. All values are
 * distinct. Most are inlined constants, while two are set in the static block and so are read from
 * the class at run time.
 */
package app.resources2;

/**
 * Fields assigned at their declaration are compile-time constants, copied into any code that reads
 * them, so changing a value requires recompiling those readers.
 */
public final class IntegerIds {
    /**
     * Inlined into readers at compile time, so it can serve as a switch case label, unlike the two
     * fields assigned in the block.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    /**
     * Assigned in the static block, so this is not a compile-time constant: readers fetch it at
     * run time, and it cannot be a switch case label.
     */
    public static final int app_bar_elevation_anim_duration;
    public static final int bottom_sheet_slide_duration = 2131361795;
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int config_tooltipAnimTime = 2131361798;
    public static final int design_snackbar_text_max_lines = 2131361799;
    public static final int design_tab_indicator_anim_duration_ms = 2131361800;
    public static final int hide_password_duration = 2131361802;
    public static final int material_motion_duration_long_1 = 2131361803;
    public static final int material_motion_duration_long_2 = 2131361804;
    public static final int material_motion_duration_medium_1 = 2131361805;
    public static final int material_motion_duration_medium_2 = 2131361806;
    public static final int material_motion_duration_short_1 = 2131361807;
    public static final int material_motion_duration_short_2 = 2131361808;
    public static final int material_motion_path = 2131361809;
    public static final int mtrl_badge_max_character_count = 2131361811;
    public static final int mtrl_btn_anim_delay_ms = 2131361812;
    public static final int mtrl_btn_anim_duration_ms = 2131361813;
    public static final int mtrl_calendar_header_orientation = 2131361814;
    /**
     * The numbers rise with field order, and the two fields assigned in the block keep that order
     * too.
     */
    public static final int mtrl_calendar_selection_text_lines = 2131361815;
    /**
     * Also assigned in the static block, with the same consequences.
     */
    public static final int mtrl_calendar_year_selector_span;
    public static final int mtrl_card_anim_delay_ms = 2131361817;
    public static final int mtrl_card_anim_duration_ms = 2131361818;
    public static final int mtrl_chip_anim_duration = 2131361819;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361820;
    public static final int show_password_duration = 2131361821;
    public static final int status_bar_notification_info_maxnum = 2131361822;

    static {
        // Each of these final fields must be assigned exactly once; dropping a line is a compile
        // error.
        app_bar_elevation_anim_duration = 2131361794;
        // The block runs once, when IntegerIds is initialized. Reading only an inlined field from
        // another class does not initialize it, but the first read of either block-assigned field
        // does, and that read already sees the value set.
        mtrl_calendar_year_selector_span = 2131361816;
    }
}
