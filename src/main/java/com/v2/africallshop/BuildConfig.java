package com.v2.africallshop;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
