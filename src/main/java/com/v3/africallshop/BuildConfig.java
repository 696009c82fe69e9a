package com.v3.africallshop;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
