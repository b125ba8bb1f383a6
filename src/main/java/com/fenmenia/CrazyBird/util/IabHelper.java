/*
 * Wraps the billing service's binder for one caller. startSetup binds to the Play store's billing
 * service and, once connected, checks in-app support. The binder it keeps in mService is then
 * shared by the inventory query, the purchase launch and the consume, so setup must have connected
 * before any of them; the query and the launch answer with the unavailable result otherwise. A
 * purchase spans two calls: launchPurchaseFlow remembers the request code and listener, and the
 * activity must pass its onActivityResult to handleActivityResult, which reads the returned
 * purchase and clears the listener. dispose unbinds and drops that state.
 */
package com.fenmenia.CrazyBird.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3). The queries and the consuming run off
 * the UI thread and report on it. Purchases are verified by the caller, from their developer
 * payload.
 */
public class IabHelper {
    /**
     * Codes at zero or above are the billing service's own. The negative ones are given by this
     * class for failures on the device side, such as a thrown call, a bad result or a cancel.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Every service call here asks for this API version and only for the one-time product type, so
     * subscriptions are never queried.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so the worker threads' results are posted back to the UI thread
     * whichever thread started the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared on disconnect or dispose; the worker threads read
     * it as well as the main thread.
     */
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * Together these describe the running purchase flow. A null listener means no flow is running,
     * and handleActivityResult checks that before it touches a result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is kept as the caller gives it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder, which is reported as unavailable
                // rather than failing on a later call.
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable());
                    return;
                }
                try {
                    // The setup result carries the service's own code, so a nonzero answer such as
                    // 3 (billing unavailable) reaches the listener unchanged. The binder is kept
                    // either way.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (Exception ex) {
                    // Any exception from the call, not only a RemoteException, ends here as -1001.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped; the connection stays registered, so dispose still
                // unbinds it.
                mService = null;
            }
        };
        // An explicit package is set because binding needs an explicit intent on current Android.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails at once, no connection callback comes, so the listener is told here,
        // synchronously and on the caller's thread. The connection is cleared so that dispose does
        // not unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    /**
     * Can be called again, or before setup: the unbind runs only while a connection is held, and
     * every field it clears ends null.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and handed over only in the posted runnable. On
                // failure the listener gets null instead, even if some purchases were already read
                // into it.
                final Inventory inventory = new Inventory();
                IabResult queried;
                try {
                    // queryInventory makes blocking binder calls, which is why it runs on this
                    // thread and not on the main one.
                    queried = queryInventory(inventory, querySkuDetails, moreSkus);
                } catch (Exception ex) {
                    queried = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + ex);
                }
                final IabResult result = queried;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Throws whatever the binder calls throw; queryInventoryAsync turns that into -1001.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) throws Exception {
        if (mService == null) {
            return unavailable();
        }
        String continuationToken = null;
        // Owned purchases come in pages. Each answer may carry a continuation token, and the loop
        // asks again with it until none, null or empty, comes back. For example, a first page of
        // two items with a token, then a page of one item without one, gives three purchases in
        // two calls.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = responseCode(owned);
            // An error on any page ends the whole query, even after purchases from earlier pages
            // were added.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                inventory.addPurchase(new Purchase(purchaseData));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));

        if (querySkuDetails) {
            // Prices are asked for the owned products plus the extra ones, each only once. For
            // example, owned [noads] with more [coins, noads] gives [noads, coins].
            ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
            if (moreSkus != null) {
                for (String sku : moreSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
            }
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            // One call takes the whole list; with no owned and no extra products, an empty list is
            // still sent.
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = responseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String skuDetails : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(skuDetails));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * The result arrives in one of two ways. On success nothing is reported here, and the listener
     * waits for handleActivityResult. On any failure the listener is told synchronously before
     * return, with a null purchase. extraData goes to the service as the developer payload, which
     * Purchase later reads back for the caller to check.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        try {
            if (mService == null) {
                result = unavailable();
            } else {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = responseCode(buyIntentBundle);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored before the purchase screen starts, so that the result it sends back
                    // can be matched to this flow.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    // The zero flag arguments change nothing. The purchase screen's result comes
                    // back to the activity's onActivityResult under requestCode.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response, "Unable to buy item.");
            }
        } catch (android.content.IntentSender.SendIntentException ex) {
            // The flow never started, so no result will come; the listener is cleared so that a
            // later result with the same code is not taken for this flow.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (Exception ex) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Answers false for a result that is not the running purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Rejects both a different request code and a result with no running flow, such as a
        // second delivery after the first one cleared the listener.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a new purchase started from inside the callback
        // keeps its own listener.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // The checks run in this order: a cancel wins even when data is present, then missing
        // data, then any other result code, then the service's code in the extras, which reads as
        // 0 when absent. For example, RESULT_OK with RESPONSE_CODE 7 in the extras gives a result
        // of 7 and no purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(responseCode(data.getExtras()), "Problem purchasing item.");
        } else {
            try {
                // The purchase is built before the success result is, so a parse failure leaves
                // purchase null and reports -1002 instead.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
            } catch (Exception ex) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes by the purchase's token. The listener always hears back on the main thread, with
     * the service's code, or with -1001 when the call throws.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult consumed;
                try {
                    // No setup check is made here, so this needs a connected service.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    consumed = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (Exception ex) {
                    consumed = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                final IabResult result = consumed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Code 3 with a fixed message, shared by every path that finds no service.
     */
    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * The service gives the code as an Integer or a Long; a missing code means OK.
     */
    private static int responseCode(Bundle bundle) {
        // Only a Number is converted, so any other value also reads as OK. For example, a Long of
        // 6 gives 6 through intValue.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }
}
