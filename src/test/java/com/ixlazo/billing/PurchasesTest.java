package com.ixlazo.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.ixlazo.n38287.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Closes the JSON object, so it is appended right after the params value.
     */
    private static final String CALLBACKS = "\"callback\":\"ok\",\"errorCallback\":\"err\",\"cancelCallback\":\"cancel\"}";
    private static final String ORDERS = "{\"orders\":[{\"productId\":\"sub.gold\",\"purchaseState\":0,\"purchaseToken\":\"tok\"}]}";

    /**
     * Resets the store's answer after each test so a set-up answer never carries over.
     */
    @After
    public void unpaid() {
        MarketBillingService.answerUnpaid();
    }

    /**
     * The URL most recently loaded into the page's WebView.
     */
    private static String last(Page page) {
        return page.loaded.get(page.loaded.size() - 1);
    }

    private static void request(Page page, String publicKey) throws Exception {
        page.open("device://purchases/request/",
                "{\"params\":{\"productId\":\"sub.gold\",\"publicKey\":\"" + publicKey + "\"}," + CALLBACKS);
    }

    @Test
    public void requestIsCancelledAndRestoreReportsNothing() throws Exception {
        Page page = Page.start();
        request(page, "key");
        // With no answer set up, the request ends at the cancel callback.
        assertEquals("javascript:cancel(\"RESULT_USER_CANCELED\")", last(page));

        int before = page.loaded.size();
        page.open("device://purchases/restore/", "{\"params\":{\"publicKey\":\"key\"}," + CALLBACKS);
        // Restore loads nothing when the store has no purchases.
        assertEquals(before, page.loaded.size());
    }

    @Test
    public void storeErrorsReachErrorCallback() throws Exception {
        Page page = Page.start();
        MarketBillingService.answerWith(6, null, null);
        request(page, "key");
        assertEquals("javascript:err(\"RESULT_ERROR\")", last(page));

        // Pages started after this cannot bind the store, so both request and restore report
        // RESULT_SERVICE_UNAVAILABLE.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        Page other = Page.start();
        request(other, "key");
        assertEquals("javascript:err(\"RESULT_SERVICE_UNAVAILABLE\")", last(other));
        // Restore uses its own error callback name, restoreErr, to show that the callback comes
        // from the request's params.
        other.open("device://purchases/restore/", "{\"params\":{\"publicKey\":\"key\"},\"callback\":\"ok\",\"errorCallback\":\"restoreErr\"}");
        assertEquals("javascript:restoreErr(\"RESULT_SERVICE_UNAVAILABLE\")", last(other));
    }

    @Test
    public void onlyVerifiedPurchasesReachPage() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // Signs exactly the bytes of ORDERS, so any change to the orders text breaks verification.
        signer.update(ORDERS.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        Page page = Page.start();
        int before = page.loaded.size();
        // The forged token changes the signed text; the check fails and nothing is loaded.
        MarketBillingService.answerWith(0, ORDERS.replace("tok", "forged"), signature);
        request(page, publicKey);
        assertEquals(before, page.loaded.size());

        MarketBillingService.answerWith(0, ORDERS, signature);
        request(page, publicKey);
        // The ok callback receives token, purchase state and product id, in that order.
        assertEquals("javascript:ok(\"tok\",\"PURCHASED\",\"sub.gold\")", last(page));
    }

    @Test
    public void missingParamsPostNothing() throws Exception {
        Page page = Page.start();
        int before = page.loaded.size();
        // A request with no params object and an empty restore both load nothing.
        page.open("device://purchases/request/", "{\"callback\":\"ok\"}");
        page.open("device://purchases/restore/", "{}");
        assertEquals(before, page.loaded.size());
    }
}
