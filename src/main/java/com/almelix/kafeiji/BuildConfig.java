package com.almelix.kafeiji;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
