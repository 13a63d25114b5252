/*
 * Starts a Play in-app purchase flow for a given product from the current activity. getInstance
 * keeps one shared instance and refreshes its context and activity on every call. startPurchase
 * binds the billing service on first use and requests a buy intent in onServiceConnected; later
 * calls go straight to launchBuyIntent. The purchase screen is started with request code 1001, so
 * its result arrives in that activity's onActivityResult.
 */
package app.json;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

public class BillingManager {
	IInAppBillingService service;
	ServiceConnection connection;
	
	private Context context;
	private Activity activity;
	private Context appContext = null;
	
	
	/**
	 * The shared instance is created lazily; its context and activity are replaced on every
	 * getInstance call.
	 */
	private static BillingManager instance;
	
	private BillingManager(Context context){
		this.context = context;
	}

	/**
	 * Returns null unless exactly one Play Store billing service resolves for the bind action.
	 */
	private Intent buildServiceIntent() {
    	PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }
        ServiceInfo serviceInfo = resolveInfos.get(0).serviceInfo;
        ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(componentName);
        return serviceIntent;
    }

    public static BillingManager getInstance(Context context) {

    	if (instance == null) {
    		instance = new BillingManager(context);
    	}
    	
    	// The application context is captured only once, from the first caller.
    	if (instance.appContext == null) {
    		instance.appContext = context.getApplicationContext();
    	}
    	
    	// The most recent caller's context is the one used for package names and toasts.
    	instance.context = context;
    	
    	// A context that is not an activity throws ClassCastException here, which is ignored and
    	// leaves the earlier activity in place.
    	try {
    		instance.activity = (Activity) context;
    	} catch (Exception e) {}
    	

		return instance;
	}

	public void startPurchase(final String sku) {
    	   synchronized(this) {
	    	   if (service == null) {
	    		   connection = new ServiceConnection() {
	    	            @Override
	    	            public void onServiceConnected(ComponentName name, IBinder boundService) {
	    	        		Log.e("INBP", "con1.");
	    	                service = IInAppBillingService.Stub.asInterface(boundService);
	    	        		Log.e("INBP", "con2.");
	    	                // asInterface returns null for a null binder, and then nothing is
	    	                // launched.
	    	                if (service != null){
	    	                    Context cntx = context.getApplicationContext();
	    	                    try { 
	    	                    	// API version 3 and the inapp type; the BUY_INTENT key of the
	    	                    	// returned bundle holds the PendingIntent that opens the
	    	                    	// purchase screen.
	    	                    	Bundle buyIntentBundle = service.getBuyIntent(3, cntx.getPackageName(), sku, "inapp", "YOUR_DEVELOPER_PAYLOAD"); 
	    	                    	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    	                    	
	    	                    	if (pendingIntent != null) {
	    	                    		try {
	    	            					// The three zeros are flagsMask, flagsValues and
	    	            					// extraFlags, so no intent flags change; 1001 is the
	    	            					// request code the activity receives back.
	    	            					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, buildServiceIntent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
	    	            				} catch (IntentSender.SendIntentException e) {
	    	            					e.printStackTrace();
	    	            				}
	    	                    	} else {
	    	                    		// A missing PendingIntent is taken to mean the item is
	    	                    		// already owned; the bundle's response code is not read.
	    	                    		Toast.makeText(activity, "You have already purchased this item", Toast.LENGTH_SHORT).show();
	    	                    	}
	    	                    	
	    	                    } catch (RemoteException e) {
	    	                    	e.printStackTrace();
	    	                    }
	    	                }
	    	            }
	    	            @Override
	    	            public void onServiceDisconnected(ComponentName name) {
	    	        		Log.e("INBP", "Billing service disconnected.");
	    	                service = null;
	    	            }
    	       };
    	       // Binding goes through the application context, so the connection is tied to the
    	       // app rather than to the activity.
    	       activity.getApplicationContext().bindService(buildServiceIntent(), connection, Context.BIND_AUTO_CREATE);
	    	   } else {
	           	// When the service is already bound, the same request is made immediately through
	           	// launchBuyIntent.
	           	launchBuyIntent(sku);
	           }
	       }
    }

	/**
	 * Requires a non-null service, which startPurchase checks before calling this method.
	 */
	public void launchBuyIntent(String sku) {
		Context cntx = context.getApplicationContext();
        try {
        	Bundle buyIntentBundle = service.getBuyIntent(3, cntx.getPackageName(), sku, "inapp", "YOUR_DEVELOPER_PAYLOAD"); 
        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        	
        	try {
        		if (pendingIntent != null) {
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, buildServiceIntent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
        		} else {
               		Toast.makeText(context, "You have already purchased this item", Toast.LENGTH_SHORT).show();
        		}
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
        	
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
