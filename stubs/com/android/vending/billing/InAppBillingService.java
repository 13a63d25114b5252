/*
 * Stand-in for the Play Store's billing service (the store can't be had here). It keeps purchases
 * in memory and starts with none, so every app asking is unpaid. It sells nothing: getBuyIntent
 * answers BILLING_UNAVAILABLE. Only a test's own call to recordPurchase adds a purchase.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final List<JSONObject> purchases = new ArrayList<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle bundle = new Bundle();
            // Always this code, whatever the arguments; the Play Store returns a BUY_INTENT
            // PendingIntent for items it sells.
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            synchronized (purchases) {
                for (JSONObject purchase : purchases) {
                    if (purchase.optString("packageName").equals(packageName) && "inapp".equals(type)) {
                        skus.add(purchase.optString("productId"));
                        data.add(purchase.toString());
                    }
                }
            }
            Bundle bundle = new Bundle();
            // No INAPP_DATA_SIGNATURE_LIST or INAPP_CONTINUATION_TOKEN is added and
            // continuationToken is ignored, whereas the store signs purchases and pages long
            // lists.
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (purchases) {
                Iterator<JSONObject> it = purchases.iterator();
                while (it.hasNext()) {
                    JSONObject purchase = it.next();
                    if (purchase.optString("packageName").equals(packageName)
                            && purchase.optString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Records that the app packageName bought productId at purchaseTime (ms). */
    public void recordPurchase(String packageName, String productId, long purchaseTime) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseToken", UUID.randomUUID().toString());
            synchronized (purchases) {
                purchases.add(purchase);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
