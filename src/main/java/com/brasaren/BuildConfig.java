package com.brasaren;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
