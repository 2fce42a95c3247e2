package com.cybevel.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
