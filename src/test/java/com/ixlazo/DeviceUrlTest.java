/*
 * Checks that DeviceUrl takes the method from the path and percent-decodes the JSON after it,
 * giving an empty object when the JSON is absent, invalid or badly encoded.
 */
package com.ixlazo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUrlTest {

    @Test
    public void parsesMethodAndEncodedParams() throws Exception {
        // The params decode to {"text":"a/b c"}; the encoded %2F shows that a slash inside them
        // does not split the path.
        DeviceUrl url = new DeviceUrl("device://ui/showToast/%7B%22text%22%3A%22a%2Fb%20c%22%7D");
        assertEquals("showToast", url.getMethod());
        assertEquals("a/b c", url.getParamsJson().getString("text"));
    }

    @Test
    public void missingOrBrokenParamsGiveEmptyObject() {
        assertEquals("hideSplashScreen", new DeviceUrl("device://ui/hideSplashScreen").getMethod());
        assertEquals(0, new DeviceUrl("device://ui/hideSplashScreen").getParamsJson().length());
        assertEquals(0, new DeviceUrl("device://ui/showToast/%7Bbroken").getParamsJson().length());
        // %zz is not a valid percent escape.
        assertEquals(0, new DeviceUrl("device://ui/showToast/%zz").getParamsJson().length());
    }
}
