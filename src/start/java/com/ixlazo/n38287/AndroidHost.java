package com.ixlazo.n38287;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.ixlazo.billing.Consts;
import com.ixlazo.n38287.service.AudioPlayerService;
import com.ixlazo.n38287.update.UpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The part of Android that Robolectric leaves to its caller: running the services that the app
 * starts, and handing out the binders of the services that it binds.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    /** Registers the binders of AudioPlayerService and of the store's billing service. */
    public static void registerBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);

        Intent player = new Intent(app, AudioPlayerService.class);
        // Robolectric binds nothing on its own. bindService gets this binder, from a service that
        // setupService has created.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
                Robolectric.setupService(AudioPlayerService.class).onBind(player));

        // Matched by action and package, with no component in the intent.
        Intent store = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(store,
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
                Robolectric.setupService(MarketBillingService.class).onBind(store));
    }

    /** Runs each intent started for UpdateService, and what their results start in turn. */
    public static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Pending main-looper work runs first, so services it starts are in the list.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // Only UpdateService is run. Any other started service is taken off the list without
            // running.
            if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs onHandleIntent on this thread, so the work is done when the
                // call returns.
                Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent();
            }
            // Runs what the service posted back, which may start further services for the loop to
            // pick up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
