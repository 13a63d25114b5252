/*
 * Decides whether the user owns an active ad-free product by asking the Play in-app billing
 * service for the app's purchases. checkAdFree binds the service on first use and runs the check
 * in onServiceConnected; once the service is bound, it checks directly. hasActivePurchase walks
 * the purchase records. It treats the one-off product as permanent and compares the month and year
 * products against fixed durations, consuming those that have expired. A positive result is also
 * saved as a preference before the listener is called back.
 */
package app.json;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import app.core.AppUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFreeChecker {

	/**
	 * Set when the billing service connects and cleared on disconnect; while it is null,
	 * checkAdFree must bind first.
	 */
	IInAppBillingService service;
	ServiceConnection connection;

	/**
	 * hasActivePurchase matches product ids by literal rather than through this array, so a new
	 * product must be handled there as well.
	 */
	String adFreeSkus[] = { "raldetra_noad_for_a_month",
							"raldetra_noad_for_a_year",
							"raldetra_noad_01" } ;
	AdStateListener listener;
	
	private Context context = null;

	public AdFreeChecker(Context context) {
		// Keeps the application context rather than the caller's, so the service binding and
		// toasts do not hold on to an activity.
		this.context = context.getApplicationContext();
	}
	
	private Intent buildServiceIntent() {
    	PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
        // Returns null unless exactly one matching billing service resolves, for example when the
        // Play Store app is missing.
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }
        ServiceInfo serviceInfo = resolveInfos.get(0).serviceInfo;
        ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(componentName);
        return serviceIntent;
    }
    
   public void checkAdFree() {
 	   if (service == null) {
 		   connection = new ServiceConnection() {
 	            @Override
 	            public void onServiceConnected(ComponentName name, IBinder boundService) {
 	                service = IInAppBillingService.Stub.asInterface(boundService);
 	                // Runs on the main thread once binding completes, so on first use the result
 	                // reaches the listener asynchronously.
 	                if (hasActivePurchase(adFreeSkus)) {
 	                	AppUtils.putPrefInt("RALDETRA_SHOW_ADS", 1);
 	                	if (listener != null) {
 	                		listener.onAdCheckResult(true);
 	                	}
 	                } else {
 	                	listener.onAdCheckResult(false);
 	                }
 	            }
 	            @Override
 	            public void onServiceDisconnected(ComponentName name) {
 	                service = null;
 	            }
 	       };
 	       // bindService returns at once; the check itself happens later in onServiceConnected.
 	       context.bindService(buildServiceIntent(), connection, Context.BIND_AUTO_CREATE);
 	   } else {
 		   if (hasActivePurchase(adFreeSkus) == false) {
            	if (listener != null) {
            		listener.onAdCheckResult(false);
            	}
           } else {
           	AppUtils.putPrefInt("RALDETRA_SHOW_ADS", 1);        	
           	if (listener != null) {
           		listener.onAdCheckResult(true);
           	}
           }
 	   }
    }
    
    public boolean hasActivePurchase (String[] skus) {
    	boolean bResult = false;
    	
    	try {
 			String packageName = context.getPackageName();
 			
 			if (service == null) return false;
 			    			
 			// API version 3, in-app type and a null continuation token, so only the first page of
 			// owned items is read.
 			Bundle ownedItems = service.getPurchases(3, packageName, "inapp", null);
 			int response = ownedItems.getInt("RESPONSE_CODE");
 			if (response == 0) {
 			   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
 			   ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
 			   
 			   // Each entry is one JSON purchase record; a malformed entry is skipped without
 			   // stopping the loop.
 			   for (String purchaseData : purchaseDataList) {
 			   		try {
 						JSONObject jo = new JSONObject(purchaseData);
 						String sku = "";
 						long purchaseTime = jo.getLong("purchaseTime");
 						String purchaseToken = jo.getString("purchaseToken");
 						sku = jo.getString("productId");
 						
 						Calendar expireDate = Calendar.getInstance();
 						Date dt = expireDate.getTime();
 						dt.setTime(purchaseTime);
 						
 						if (sku.equals("raldetra_noad_for_a_month")) {
 							// Expiry is the purchase time plus 31 days: 1000*3600*24*31 =
 							// 2,678,400,000 ms. A pass bought at t stays active while now < t +
 							// 2,678,400,000.
 							long oneMonth = 1000L * 3600L * 24L * 31L;
 							long startTime = purchaseTime;
 							long expireTime = startTime + oneMonth;
 							long currentTime = Calendar.getInstance().getTimeInMillis();
 							if (expireTime > (currentTime)) {
 								bResult = true;
 							} else {
 								// consume expired purchase
 								service.consumePurchase(3, packageName, purchaseToken);
 								bResult = false;
 							}
 							
 						} else if (sku.equals("raldetra_noad_for_a_year")) {
 							// 366 days equals 31,622,400,000 ms; the long literals keep this
 							// beyond int range without overflow.
 							long oneYear = 1000L * 3600L * 24L * 366L;
 							long startTime = purchaseTime;
 							long expireTime = startTime + oneYear;
 							long currentTime = Calendar.getInstance().getTimeInMillis();
 							if (expireTime > (currentTime)) {
 								bResult = true;
 							} else {
 								// consume expired purchase
 								int result = service.consumePurchase(3, packageName, purchaseToken);
 								// A nonzero consume response is shown as two toasts: first the
 								// message, then the code.
 								if (result != 0 ) {
 									Toast.makeText(context, "Consume failed", Toast.LENGTH_LONG).show();
 									Toast.makeText(context, String.valueOf(result), Toast.LENGTH_LONG).show();
 								}
 								bResult = false;
 							}
 							
 						} else 
 						if (sku.equals("raldetra_noad_01")) {
 							// The one-off product never expires.
 							bResult = true;
 						} 
 						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
 			   }
 			 }
 		} catch (RemoteException e) {
 			// purchases could not be read or consumed
 			bResult = false;
 		}
    	
 		return bResult;
    }

	/**
	 * Set this before checkAdFree, because the callback runs immediately when the service is
	 * already bound.
	 */
	public void setListener(AdStateListener listener) {
		this.listener = listener;
	}

}
