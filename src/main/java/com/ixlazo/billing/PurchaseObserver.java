/*
 * Base class the app extends to receive billing answers. ResponseHandler calls its package-private
 * post methods, which wrap each answer in a Runnable on the observer's Handler, so the abstract
 * callbacks run on that Handler's thread rather than the caller's.
 */
package com.ixlazo.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers; each reaches it on its Handler.
 */
public abstract class PurchaseObserver {

    /**
     * Must be non-null; with a Handler on the main looper, the callbacks run on the UI thread.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload, String purchaseToken);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * The arguments are captured as finals and the callback runs later, after post has returned,
     * so the caller does not wait for it. The three post methods differ only in which callback
     * they invoke.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload,
            final String purchaseToken) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload, purchaseToken);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
