/* Stand-in for Janrain Engage's HttpResponseHeaders (not served by any registry here). */
package com.janrain.android.engage.net.async;

public class HttpResponseHeaders {
}
