/* Stand-in for Janrain Engage's JRActivityObject (not served by any registry here). */
package com.janrain.android.engage.types;

public class JRActivityObject {
}
