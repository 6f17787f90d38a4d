package com.minevel.sport360;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
