package com.ixlazo.n38287;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
