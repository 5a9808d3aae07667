/*
 * Application entry point that forwards onCreate and onLowMemory to one static delegate and
 * exposes the delegate's init-complete state.
 */
package com.garrira.android;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.PatchUtil;

public class GarriraApplication extends GlobalApp {

    private static GarriraApplicationDelegate delegate = new GarriraApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate(this);
    }

    public static boolean isInitComplete() {
        return GarriraApplicationDelegate.isInitComplete();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class is loaded from a secondary dex file, so it
        // runs before the hotfix setup.
        MultiDex.install(this);
        PatchUtil.initHotfix(GarriraApplication.this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate.onLowMemory();
    }
}
