/* Stand-in for Janrain Engage's JRDictionary (not served by any registry here). */
package com.janrain.android.engage.types;

import java.util.HashMap;

public class JRDictionary extends HashMap<String, Object> {

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
