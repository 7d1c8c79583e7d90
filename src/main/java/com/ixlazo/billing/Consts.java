/*
 * Holds the Bundle keys and codes of the store's billing protocol, with number-to-enum lookups for
 * its answers.
 */
package com.ixlazo.billing;

/**
 * Codes and keys of the store's billing protocol.
 */
public class Consts {

    /** The store's answer codes, in the order of their numbers. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Maps the service's int code to the constant at that position, e.g. 2 gives
         * RESULT_SERVICE_UNAVAILABLE. A number outside 0 to 6 gives RESULT_ERROR, and reordering
         * or inserting constants changes every mapping.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
        }
    }

    /** The states of a purchase, in the order of their numbers. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * An out-of-range state such as 5 or -1 maps to CANCELED, so an unknown state is never
         * treated as PURCHASED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = values();
            return index < 0 || index >= values.length ? CANCELED : values[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    /**
     * Request and response Bundle keys; the values must match what the billing service reads and
     * writes.
     */
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_SIGNED_DATA = "SIGNED_DATA";
    public static final String BILLING_RESPONSE_SIGNATURE = "SIGNATURE";

    public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String METHOD_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
}
