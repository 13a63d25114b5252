/*
 * Decides at launch whether to prompt for a rating. It stops if rating was declined or already
 * flagged. Otherwise it counts the launch and either redirects to the delegated screen after a
 * save-exit or shows the dialog once past ten launches.
 */
package app.json;

import android.content.Context;

import app.bloodpressure.ScreenNavigator;
import app.core.AppUtils;
import app.dialogs.AppRateDialog;

public class RatePrompt {
	
	public static  void checkRatePrompt(Context context) {
	    // If the user previously decided to do not show prompt, just return
	    if (AppUtils.getPrefBoolean("dontshowagain",false)) {
	        return;
	    }
	
	    // if the rater flag is already set, just return
	    try {
	 	    // A failure reading the flag is ignored, and the launch is counted as if the flag were
	 	    // 0.
	 	    int raterFlag =  AppUtils.getPrefInt("APP_RATER", 0);
		    if (raterFlag != 0 ) return;
	    } catch (Exception e) {
	    }
	
	    long launchCount = AppUtils.getPrefLong("launch_count", 0);
	    // The count is incremented before the check, so the dialog first appears on the 11th
	    // launch and then on every launch until a flag stops it.
	    ++launchCount;
	    AppUtils.putPrefLong("launch_count", launchCount);
	
	    boolean exitFromSave = AppUtils.getPrefBoolean("APP_IS_EXIT_FROM_SAVE", false);
	    if ( exitFromSave == true) {
	    	// The flag is cleared first, so the redirect happens only once per save-exit.
	    	AppUtils.putPrefBoolean("APP_IS_EXIT_FROM_SAVE", false);
	    	ScreenNavigator.openDelegatedScreen(context);
	    } else {
		    // Wait for more than 10 app launches before the rate app prompt shows up
		    if (launchCount > 10) {
			   	AppRateDialog.showAppRateDialog(context);
		    }
	    }
	}

}
