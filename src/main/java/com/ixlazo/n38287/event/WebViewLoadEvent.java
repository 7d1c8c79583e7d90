/*
 * Carries a URL for the WebView to load; asJsFunction builds a javascript: call whose arguments
 * are each turned into a JavaScript literal.
 */
package com.ixlazo.n38287.event;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks HomeActivity to load a URL in its WebView, usually a javascript: call.
 */
public class WebViewLoadEvent {

    private final String url;

    public WebViewLoadEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Builds "javascript:fn(a1,a2,...)", each argument written as a JavaScript literal.
     */
    public static WebViewLoadEvent asJsFunction(String fn, Object... args) {
        // asJsFunction("ok", "tok", 1, null) gives javascript:ok("tok",1,null); with no arguments,
        // javascript:ok().
        StringBuilder js = new StringBuilder("javascript:").append(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(toJsLiteral(args[i]));
        }
        return new WebViewLoadEvent(js.append(')').toString());
    }

    private static String toJsLiteral(Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof JSONObject || arg instanceof JSONArray
                || arg instanceof Number || arg instanceof Boolean) {
            // The string form of these types is already valid JavaScript.
            return arg.toString();
        }
        // Any other object becomes a quoted, escaped string: a"b turns into "a\"b".
        return JSONObject.quote(arg.toString());
    }
}
