/*
 * Stand-in for the store's billing service (Google Play, not rebuilt). It answers unpaid: every
 * purchase request "user cancelled" (1), every restore OK (0) with nothing owned. Only a test's
 * own call to answerWith makes it answer otherwise.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private static Bundle answer;

    /** For tests: the next answers carry this code and, if not null, these signed purchases. */
    public static void answerWith(int responseCode, String signedData, String signature) {
        answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        answer.putString("SIGNED_DATA", signedData);
        answer.putString("SIGNATURE", signature);
    }

    /** For tests: back to the unpaid answers. */
    public static void answerUnpaid() {
        answer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                if (answer != null) {
                    return answer;
                }
                Bundle response = new Bundle();
                boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
                response.putInt("RESPONSE_CODE", purchase ? RESULT_USER_CANCELED : RESULT_OK);
                return response;
            }
        };
    }
}
