/*
 * Custom permission name strings, each prefixed with this package name, for use in permission
 * declarations and checks.
 */
package com.ixlazo.n38287;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixlazo.n38287.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.ixlazo.n38287.permission.UA_DATA";
    }
}
