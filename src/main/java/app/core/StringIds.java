package app.core;

import com.obdarix.healthlete.raldetra.R;

/**
 * String resource ids that FormatUtils formats with.
 */
class StringIds {
	static final int bp_right_wrist = R.string.bp_right_wrist;
	static final int bp_left_wrist = R.string.bp_left_wrist;
	static final int bp_right_hand = R.string.bp_right_hand;
	static final int bp_left_hand = R.string.bp_left_hand;
	static final int bp_right_leg = R.string.bp_right_leg;
	static final int bp_left_leg = R.string.bp_left_leg;
	static final int bp_upright = R.string.bp_upright;
	static final int bp_horizontal = R.string.bp_horizontal;
	static final int bp_seated = R.string.bp_seated;
	static final int bp_reclined = R.string.bp_reclined;
	static final int node_tag = R.string.node_tag;
}
