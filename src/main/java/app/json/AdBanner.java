/*
 * Shows or hides a banner ad inside a given root view, depending on whether an ad-free purchase is
 * active. attachView stores the root view and starts an AdFreeChecker with this object as its
 * listener. The check calls back onAdCheckResult, which either inflates the ad stub and loads an
 * ad, or hides the stub. pauseAds, resumeAds and destroyAds forward lifecycle calls and do nothing
 * until an ad has been inflated.
 */
package app.json;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.obdarix.healthlete.raldetra.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdBanner implements AdStateListener {
	
	private Context context = null;
	private AdView adView;
	private AdVisibilityListener listener;
	private View rootView;

	public AdBanner(Context context) {
		this.context = context;
		
	}
	@Override
	public void onAdCheckResult(boolean hasActivePurchase) {
    	// rootView must already have been set by attachView; otherwise this lookup throws a
    	// NullPointerException.
    	ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_import);
		if (stub != null) {
	    	if (hasActivePurchase  == false) {
				LinearLayout layout = (LinearLayout) stub.inflate();
	    		adView = (AdView) layout.findViewById(R.id.adView);
	    		final View separator1 = (View) layout.findViewById(R.id.viewAdsSeparator_1);
	    		final View separator2 = (View) layout.findViewById(R.id.viewAdsSeparator_2);
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
				AdListener adListener = new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// The separators stay hidden until an ad has actually filled the view.
						separator1.setVisibility(View.VISIBLE);
						separator2.setVisibility(View.VISIBLE);
					}
				};
				adView.setAdListener(adListener);
			} else {
				stub.setVisibility(View.GONE);
	    	}
    	}
		
		// The listener gets false whichever branch ran, even after an ad was loaded.
		if (listener != null) {
			listener.onAdsStateChanged(false);			
		}
	}

	public void pauseAds() {
		if (adView != null) {
			adView.pause();
		}
	}
	
	public void resumeAds() {
		if (adView != null) {
			adView.resume();
		}
	}
	
	public void destroyAds() {
		if (adView != null) {
			adView.destroy();
		}
	}
	
	public void attachView(View rootView) {
    	// An exception while starting the check is swallowed, so the ad area is left as it was.
    	try {
    		this.rootView = rootView;
	    	AdFreeChecker adFreeChecker = new AdFreeChecker(context);
	    	adFreeChecker.setListener(this);
	    	adFreeChecker.checkAdFree();
    	} catch (Exception e) {
    		
    	}
	}
}
