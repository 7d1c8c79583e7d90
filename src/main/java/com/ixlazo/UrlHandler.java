/*
 * Tries the UI, load and purchase handlers in that order and returns whether any prefix matched.
 * The first match wins, and a false result leaves the URL to the caller.
 */
package com.ixlazo;

import com.ixlazo.billing.DevicePurchasesHandler;

public class UrlHandler {

    DeviceUiHandler uiHandler = new DeviceUiHandler();
    DeviceLoadHandler loadHandler = new DeviceLoadHandler();
    DevicePurchasesHandler purchaseHandler = new DevicePurchasesHandler();

    public boolean handleUrl(String url) {
        DeviceUrl deviceUrl = new DeviceUrl(url);
        boolean handled = true;

        if (DeviceUiHandler.canHandle(url)) {
            // The UI handler takes the raw string and parses it itself.
            uiHandler.handle(url);
        } else if (DeviceLoadHandler.canHandle(url)) {
            loadHandler.handle(deviceUrl);
        } else if (url.startsWith(purchaseHandler.getPrefix())) {
            purchaseHandler.handle(deviceUrl);
        } else {
            handled = false;
        }

        return handled;
    }

}
