package com.ralratix.gaaf;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
