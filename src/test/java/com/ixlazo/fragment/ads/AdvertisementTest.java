/*
 * Robolectric tests that drive the advertisement bridge fetched from the page's "seAdvertisement"
 * interface and check the fragments it leaves in the activity's fragment manager and the ads
 * container. Each provider's fragment is tagged with the provider name. Page.idle runs the posted
 * fragment transactions on the main looper before any assertion reads them.
 */
package com.ixlazo.fragment.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlazo.javascript.Advertisement;
import com.ixlazo.n38287.Page;
import com.ixlazo.n38287.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * Follows first children down from the fragment's root view until it reaches a TextView. This
     * assumes every view on that path is a ViewGroup whose first child leads to the banner text.
     */
    private static TextView banner(AdvertisementFragment fragment) {
        android.view.View view = fragment.getView();
        while (!(view instanceof TextView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (TextView) view;
    }

    @Test
    public void showHideAndReloadEachProvider() {
        Page page = Page.start();
        Advertisement ads = page.js("seAdvertisement");
        FragmentManager fm = page.activity.getSupportFragmentManager();
        ViewGroup container = page.activity.findViewById(R.id.ads_container);

        // Two providers give two tagged fragments and two children in the container.
        ads.show("dfp", "unit-1");
        ads.show("flurry", "space-2");
        Page.idle();
        AdvertisementFragment dfp = (AdvertisementFragment) fm.findFragmentByTag("dfp");
        AdvertisementFragment flurry = (AdvertisementFragment) fm.findFragmentByTag("flurry");
        assertEquals(2, container.getChildCount());
        assertEquals("DFP ad: unit-1", banner(dfp).getText().toString());
        assertEquals("Flurry ad: space-2", banner(flurry).getText().toString());
        assertTrue(dfp.loaded && flurry.loaded);

        ads.hide("dfp");
        Page.idle();
        assertTrue(dfp.isHidden());
        // Showing the same provider and unit again brings back the hidden fragment; assertSame
        // proves no new instance was added.
        ads.show("dfp", "unit-1");
        Page.idle();
        assertFalse(dfp.isHidden());
        assertSame(dfp, fm.findFragmentByTag("dfp"));

        // No idle follows the reload, so the banner must already hold the same text straight after
        // the call.
        ads.reload("flurry");
        assertEquals("Flurry ad: space-2", banner(flurry).getText().toString());

        // A new unit for a shown provider swaps in a new fragment under the same tag, so the
        // container still has 2 children.
        ads.show("dfp", "unit-3");
        Page.idle();
        AdvertisementFragment replaced = (AdvertisementFragment) fm.findFragmentByTag("dfp");
        assertEquals(2, container.getChildCount());
        assertEquals("DFP ad: unit-3", banner(replaced).getText().toString());
        ads.hide("dfp");
        Page.idle();
        // The swapped-out fragment is detached, so the hide reaches only its replacement.
        assertFalse(dfp.isAdded());
        assertTrue(replaced.isHidden());
    }

    @Test
    public void unknownProviderAddsNothing() {
        Page page = Page.start();
        ((Advertisement) page.js("seAdvertisement")).show("other", "unit");
        Page.idle();
        assertNull(page.activity.getSupportFragmentManager().findFragmentByTag("other"));
        assertEquals(0, ((ViewGroup) page.activity.findViewById(R.id.ads_container)).getChildCount());
    }
}
