/*
 * Turns a systolic or diastolic reading into a category index 0-4 and uses it to pick from the
 * parallel COLORS and ICONS arrays, so both arrays must keep the same five-entry order.
 */
package app.bloodpressure;

import com.obdarix.healthlete.raldetra.R;

/**
 * Blood-pressure categories (normal, elevated, stage 1, stage 2, crisis) with their colour and
 * icon resources. Systolic bounds 120/130/140/180, diastolic 80/90/120.
 */
public class BpRanges {

    private static final int[] COLORS = {R.color.bp_normal, R.color.bp_elevated,
            R.color.bp_stage1, R.color.bp_stage2, R.color.bp_crisis};
    private static final int[] ICONS = {R.drawable.ic_bp_normal, R.drawable.ic_bp_elevated,
            R.drawable.ic_bp_stage1, R.drawable.ic_bp_stage2, R.drawable.ic_bp_crisis};

    static int systolicCategory(int systolic) {
        // Each bound is an exclusive upper limit: 119 gives 0, 120 gives 1, 139 gives 2, 179 gives
        // 3 and 180 gives 4.
        return systolic < 120 ? 0 : systolic < 130 ? 1 : systolic < 140 ? 2 : systolic < 180 ? 3 : 4;
    }

    static int diastolicCategory(int diastolic) {
        // No diastolic value yields 1; 85 gives 2 and 95 gives 3.
        return diastolic < 80 ? 0 : diastolic < 90 ? 2 : diastolic < 120 ? 3 : 4;
    }

    public static int systolicColor(int systolic) {
        return COLORS[systolicCategory(systolic)];
    }

    public static int diastolicColor(int diastolic) {
        return COLORS[diastolicCategory(diastolic)];
    }

    public static int systolicIcon(int systolic) {
        return ICONS[systolicCategory(systolic)];
    }

    public static int diastolicIcon(int diastolic) {
        return ICONS[diastolicCategory(diastolic)];
    }
}
