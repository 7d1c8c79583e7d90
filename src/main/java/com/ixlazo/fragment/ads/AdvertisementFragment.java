/*
 * Base of the provider-specific ad fragments. Factory picks the subclass by provider name and
 * stores the unit id in the arguments. Each instance starts its own load in onActivityCreated
 * unless its loaded flag is already set.
 */
package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * An ad of one provider; it loads its ad itself once its view exists, while none is loaded.
 */
public abstract class AdvertisementFragment extends Fragment {

    private static final String ARG_UNIT_ID = "unitId";

    /** Set by the subclasses' ad listeners. */
    protected boolean loaded = false;

    public String getUnitId() {
        // Null when the fragment was built without arguments, i.e. not through Factory.
        return getArguments() == null ? null : getArguments().getString(ARG_UNIT_ID);
    }

    public abstract void load();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!loaded) {
            load();
        }
    }

    public static class Factory {

        public static final String PROVIDER_DFP = "dfp";
        public static final String PROVIDER_FLURRY = "flurry";

        /**
         * Returns null for any provider other than dfp or flurry, so callers must check. The unit
         * id goes into the arguments, which the framework restores when it re-creates the
         * fragment.
         */
        public static AdvertisementFragment create(FragmentActivity activity, String provider,
                String unitId) {
            AdvertisementFragment fragment;

            if (PROVIDER_DFP.equals(provider)) {
                fragment = new DfpAdsFragment();
            } else if (PROVIDER_FLURRY.equals(provider)) {
                fragment = new FlurryAdsFragment();
            } else {
                return null;
            }

            Bundle args = new Bundle();
            args.putString(ARG_UNIT_ID, unitId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
