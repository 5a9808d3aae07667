package com.garrira.android;

/**
 * Build flags of the app: a release build, with the manual second-dex split off.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean isManualDexSplitOpen = false;
}
