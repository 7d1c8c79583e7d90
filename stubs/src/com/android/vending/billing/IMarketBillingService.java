/*
 * Stand-in for the store's billing service interface (Google Play's in-app billing, which is
 * not rebuilt): one call takes a request Bundle and answers with a Bundle.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {

        public static IMarketBillingService asInterface(IBinder binder) {
            // Only casts; generated AIDL code wraps remote binders in a proxy.
            return (IMarketBillingService) binder;
        }
    }
}
