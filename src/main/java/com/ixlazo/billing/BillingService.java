/*
 * Talks to the store's billing service over a bound IMarketBillingService. Each request builds a
 * Bundle, sends it, and reports the response code and any signed purchase data to ResponseHandler.
 * While no binding exists, requests wait in a queue, a bind is started, and onServiceConnected
 * runs them in order once the binder arrives. Signed data is passed on only after an RSA signature
 * check against a public key kept in shared preferences. setContext must be called before any
 * request, since binding, the package name and the key lookup all use the context.
 */
package com.ixlazo.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;

/**
 * Sends purchase and restore requests to the store's billing service and hands its answers to
 * ResponseHandler; a purchase the store reports reaches it only when its signature verifies
 * against the app's public key.
 */
public class BillingService implements ServiceConnection {

    private static final String TAG = BillingService.class.getName();

    private Context mContext;
    /**
     * Null until a binding arrives, and null again after a disconnect or a RemoteException; while
     * it is null, each new request queues and binds anew.
     */
    private IMarketBillingService mService;
    /**
     * Requests waiting for the binder, which onServiceConnected runs first-in first-out.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        return new RequestPurchase(productId, itemType, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    abstract class BillingRequest {

        /**
         * Returns true when the request ran or a bind was started, so true does not mean the
         * purchase succeeded. Returns false only when bindService fails or throws, and by then the
         * request has already been answered with RESULT_SERVICE_UNAVAILABLE.
         */
        boolean runRequest() {
            if (mService != null) {
                run();
                return true;
            }
            mPendingRequests.add(this);
            if (!bindToMarketBillingService()) {
                serviceUnavailable();
                return false;
            }
            return true;
        }

        void run() {
            try {
                Bundle request = new Bundle();
                // Every request carries the method, billing API version 2 and the package name;
                // subclasses add their own keys after these.
                request.putString(Consts.BILLING_REQUEST_METHOD, method());
                request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
                request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
                addParams(request);

                Bundle response = mService.sendBillingRequest(request);
                // The int code maps by position through ResponseCode.valueOf, so an unknown number
                // arrives as RESULT_ERROR.
                responseCodeReceived(Consts.ResponseCode.valueOf(
                        response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                purchaseStateChanged(response.getString(Consts.BILLING_RESPONSE_SIGNED_DATA),
                        response.getString(Consts.BILLING_RESPONSE_SIGNATURE));
            } catch (RemoteException e) {
                Log.w(TAG, "Billing service failed", e);
                // Clearing the binder makes the next request queue and bind again instead of
                // reusing a dead one.
                mService = null;
                responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }

        void serviceUnavailable() {
            // Removing the request here is what lets the peek loop in onServiceConnected advance
            // when the binder is null; without it that loop would never end.
            mPendingRequests.remove(this);
            responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
        }

        abstract String method();

        void addParams(Bundle request) {
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mItemType;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String itemType, String developerPayload) {
            mProductId = productId;
            mItemType = itemType;
            mDeveloperPayload = developerPayload;
        }

        @Override
        String method() {
            return Consts.METHOD_REQUEST_PURCHASE;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {

        @Override
        String method() {
            return Consts.METHOD_RESTORE_TRANSACTIONS;
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    private boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(Consts.MARKET_PACKAGE);
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A null binder fails every queued request with RESULT_SERVICE_UNAVAILABLE; otherwise each
        // request is dequeued and run in the order it was queued.
        mService = service == null ? null : IMarketBillingService.Stub.asInterface(service);
        while (!mPendingRequests.isEmpty()) {
            BillingRequest request = mPendingRequests.peek();
            if (mService == null) {
                request.serviceUnavailable();
            } else {
                mPendingRequests.remove();
                request.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears the binder; requests already sent are not retried.
        mService = null;
    }

    /**
     * Hands on each purchase of the signed data, once its signature verifies.
     */
    private void purchaseStateChanged(String signedData, String signature) {
        // A response without signed data delivers only its response code.
        if (signedData == null) {
            return;
        }
        // A failed check drops every order in the response, not just one.
        if (!verify(signedData, signature)) {
            Log.w(TAG, "Purchase signature does not verify");
            return;
        }
        try {
            // A missing orders array delivers nothing. Each order is reported with quantity 1,
            // with purchaseTime 0 when absent, and with a null payload or token when absent. A
            // JSONException in one order ends the loop, so later orders are not reported.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                ResponseHandler.purchaseResponse(
                        Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), 1, order.optLong("purchaseTime"),
                        order.optString("developerPayload", null),
                        order.optString("purchaseToken", null));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad purchase data", e);
        }
    }

    /**
     * Returns false, without throwing, when the stored key or the signature is empty, or on any
     * decoding or crypto failure. The key is a Base64 X.509 RSA public key, and the signature is
     * checked as SHA1withRSA over the UTF-8 bytes of signedData.
     */
    private boolean verify(String signedData, String signature) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                DevicePurchasesHandler.APP_SHARED_PREFS, Context.MODE_PRIVATE);
        String publicKey = prefs.getString(DevicePurchasesHandler.PARAM_PUBLIC_KEY, null);
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
