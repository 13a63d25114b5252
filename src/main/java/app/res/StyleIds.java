/*
 * Holds named integer ids for style resources: notification action and text appearances, and the
 * coordinator layout widget style.
 */
package app.res;

/**
 * Style resource identifiers.
 */
public final class StyleIds {

    public static final int Widget_Compat_NotificationActionContainer = 2131886705;

    public static final int Widget_Compat_NotificationActionText = 2131886706;

    public static final int Widget_Support_CoordinatorLayout = 2131886837;

    public static final int TextAppearance_Compat_Notification_Title = 2131886472;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886470;

    public static final int TextAppearance_Compat_Notification_Time = 2131886471;

    /**
     * Base notification text appearance; the Title, Line2, Time and Info ids are its variants for
     * each line of a notification.
     */
    public static final int TextAppearance_Compat_Notification = 2131886468;

    public static final int TextAppearance_Compat_Notification_Info = 2131886469;
}
