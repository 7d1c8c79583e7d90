package com.ixlazo.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ixlazo.DeviceUrl;
import com.ixlazo.n38287.HomeActivity;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePurchasesHandler {

    private static final String TAG = "DevicePurchasesHandler";
    private BillingService mBillingService;
    private Handler mHandler;
    private IxlazoPurchaseObserver mIxlazoPurchaseObserver;

    private final Bus bus = new MainThreadBus(BusProvider.getInstance());
    private final String mPrefix = "device://purchases/";

    /**
     * Each request overwrites these fields. restore sets callback and errorCallback but leaves
     * cancelCallback as the last purchase request set it, or null if there was none.
     */
    String callback;
    String errorCallback;
    String cancelCallback;

    /**
     * The preferences file and the key under which the latest publicKey is stored.
     */
    public static final String APP_SHARED_PREFS = "com.ixlazo.shared.preferences";
    public static final String PARAM_PUBLIC_KEY = "publicKey";

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Method names match ignoring case; any method other than request or restore is dropped
     * silently.
     */
    public void handle(DeviceUrl url) {
        String method = url.getMethod();

        if ("request".equalsIgnoreCase(method)) {
            purchaseRequest(url.getParamsJson());
        } else if ("restore".equalsIgnoreCase(method)) {
            restoreRequest(url.getParamsJson());
        }
    }

    private void restoreRequest(JSONObject params) {
        try {
            Log.d(TAG, "Restore subscriptions");
            // publicKey sits in a nested params object, while the callbacks are top-level keys. A
            // missing key throws JSONException, which is printed, and the restore never starts.
            String publicKey = params.getJSONObject("params").getString("publicKey");

            callback = params.getString("callback");
            errorCallback = params.getString("errorCallback");

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            mHandler = new Handler();
            mIxlazoPurchaseObserver = new IxlazoPurchaseObserver(mHandler);
            mBillingService = new BillingService();

            SharedPreferences sharedPrefs = HomeActivity.mApp.getSharedPreferences(
                    APP_SHARED_PREFS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            // commit writes synchronously, so the key is stored before the billing service is
            // used.
            editor.putString(PARAM_PUBLIC_KEY, publicKey);
            editor.commit();

            mBillingService.setContext(HomeActivity.mApp);

            ResponseHandler.register(mIxlazoPurchaseObserver);
            mBillingService.restoreTransactions();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void purchaseRequest(JSONObject params) {

        try {
            // productId and publicKey come from the nested params object. callback, errorCallback
            // and cancelCallback are all required at the top level.
            String productId = params.getJSONObject("params").getString("productId");
            String publicKey = params.getJSONObject("params").getString("publicKey");
            String developerPayload = null;

            callback = params.getString("callback");
            errorCallback = params.getString("errorCallback");
            cancelCallback = params.getString("cancelCallback");

            mHandler = new Handler();
            mIxlazoPurchaseObserver = new IxlazoPurchaseObserver(mHandler);
            mBillingService = new BillingService();

            SharedPreferences sharedPrefs = HomeActivity.mApp.getSharedPreferences(
                    APP_SHARED_PREFS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.putString(PARAM_PUBLIC_KEY, publicKey);
            editor.commit();

            mBillingService.setContext(HomeActivity.mApp);

            ResponseHandler.register(mIxlazoPurchaseObserver);

            Log.d(TAG, "Will request purchase for " + productId);

            // test defined constants
            if (productId.startsWith("android.test")) {
                mBillingService.requestPurchase(productId, "inapp", developerPayload);
            } else if (productId.startsWith("restore.transactions")) {
                mBillingService.restoreTransactions();
            } else {
                mBillingService.requestPurchase(productId, "subs",
                        developerPayload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside this handler instance and reads its current callback fields when responses
     * arrive.
     */
    private class IxlazoPurchaseObserver extends PurchaseObserver {
        public IxlazoPurchaseObserver(Handler handler) {
            super(HomeActivity.mApp, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.d(TAG, "onBillingSupported");
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload, String purchaseToken) {
            Log.d(TAG, "onPurchaseStateChange " + purchaseState);

            // Sends the purchase token, state and item id to callback.
            bus.post(WebViewLoadEvent.asJsFunction(callback, purchaseToken, purchaseState, itemId));
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // A successful response posts nothing here. User cancellation goes to cancelCallback,
            // RESULT_DEVELOPER_ERROR starts a restore instead of reporting, and every other code
            // goes to errorCallback along with the code.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // nothing to do on success

            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {

                bus.post(WebViewLoadEvent.asJsFunction(cancelCallback, responseCode));

            } else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {

                mBillingService.restoreTransactions();

            } else {

                bus.post(WebViewLoadEvent.asJsFunction(errorCallback, responseCode));
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, "onRestoreTransactionsResponse");
            // Only failures are reported; a successful restore posts nothing here.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                bus.post(WebViewLoadEvent.asJsFunction(errorCallback, responseCode));
            }
        }
    }
}
