/*
 * Checks how WebViewLoadEvent.asJsFunction turns Java arguments into a "javascript:" call URL.
 */
package com.ixlazo.n38287.event;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoadEventTest {

    enum State { PURCHASED }

    @Test
    public void writesEachArgumentAsJavaScriptLiteral() throws Exception {
        assertEquals("javascript:fn()", WebViewLoadEvent.asJsFunction("fn").getUrl());
        // Strings are quoted with ", \ and newline escaped. Null, numbers and booleans are written
        // bare, JSON values inline, and an enum as its quoted name.
        assertEquals("javascript:fn(\"a\\\"b\\\\c\\n\",null,3,2.5,true,{\"k\":1},[1,\"x\"],\"PURCHASED\")",
                WebViewLoadEvent.asJsFunction("fn", "a\"b\\c\n", null, 3, 2.5, true,
                        new JSONObject("{\"k\":1}"), new JSONArray("[1,\"x\"]"), State.PURCHASED).getUrl());
    }
}
