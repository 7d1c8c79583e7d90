/*
 * Routes billing answers from BillingService to one static PurchaseObserver and drops them while
 * none is registered.
 */
package com.ixlazo.billing;

/**
 * Hands each answer of the store, through BillingService, to the registered PurchaseObserver.
 */
public class ResponseHandler {

    /**
     * Shared by every BillingService; register replaces any earlier observer, and passing null
     * stops delivery.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * The overload is chosen by the request's static type, so RequestPurchase and
     * RestoreTransactions answers reach different callbacks. Synchronizing on the class keeps a
     * register call from swapping the observer in the middle of a delivery.
     */
    static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
            int quantity, long purchaseTime, String developerPayload, String purchaseToken) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
                    purchaseTime, developerPayload, purchaseToken);
        }
    }
}
