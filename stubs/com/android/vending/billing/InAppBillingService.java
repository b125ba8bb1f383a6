package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (not rebuilt), in-process. It holds the
 * store's catalogue (SKU to localized price) and the user's purchases, and answers unpaid: a buy
 * intent comes back as cancelled by the user, unless a test's own call of setPaying(true) set it
 * to pay; then the purchase is made and owned until it is consumed. Its purchase screen is not
 * rebuilt either: the buy intent carries the result decided here. Install it as the host binds
 * it, for the action com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
    private final Map<String, JSONObject> mPurchases = new LinkedHashMap<String, JSONObject>();
    private boolean mPaying = false;
    private int mOrders = 0;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    public synchronized void setPaying(boolean paying) {
        mPaying = paying;
    }

    /** Gives the user a purchase made earlier, with its developer payload. */
    public synchronized void addPurchase(String sku, String developerPayload) {
        Map<String, Object> purchase = new HashMap<String, Object>();
        mOrders++;
        purchase.put("orderId", "order-" + mOrders);
        purchase.put("productId", sku);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", "token-" + mOrders);
        // The purchase data holds only orderId, productId, developerPayload and purchaseToken;
        // Google Play's data also has packageName, purchaseTime and purchaseState.
        mPurchases.put(sku, new JSONObject(purchase));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mPrices.containsKey(sku)) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("productId", sku);
                item.put("price", mPrices.get(sku));
                // Each detail carries only productId and price; Google Play's details also give
                // type, title and description.
                details.add(new JSONObject(item).toString());
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mPrices.containsKey(sku)) {
            return response(4);
        }
        if (mPurchases.containsKey(sku)) {
            return response(7);
        }
        Intent result = new Intent("com.android.vending.billing.PURCHASE");
        if (mPaying) {
            addPurchase(sku, developerPayload);
            result.putExtra("RESPONSE_CODE", 0);
            // No INAPP_DATA_SIGNATURE extra is added, unlike a Google Play purchase result, which
            // also carries the data's signature.
            result.putExtra("INAPP_PURCHASE_DATA", mPurchases.get(sku).toString());
        } else {
            result.putExtra("RESPONSE_CODE", 1);
        }
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        ArrayList<String> data = new ArrayList<String>();
        for (JSONObject purchase : mPurchases.values()) {
            data.add(purchase.toString());
        }
        // The type and continuation token are ignored, and only the data list comes back; Google
        // Play also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : mPurchases.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                mPurchases.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
