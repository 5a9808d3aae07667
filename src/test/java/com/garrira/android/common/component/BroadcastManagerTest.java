package com.garrira.android.common.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BroadcastManagerTest {

    @Test
    public void lastListenerHearsFirstAndTrueStopsTheRest() {
        final List<String> heard = new ArrayList<String>();
        BroadcastManager manager = BroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        BroadcastManager.LocalListener first = new BroadcastManager.LocalListener() {
            @Override
            public boolean onLocalBroadcast(int from, Bundle extras) {
                heard.add("first");
                return false;
            }
        };
        BroadcastManager.LocalListener second = new BroadcastManager.LocalListener() {
            @Override
            public boolean onLocalBroadcast(int from, Bundle extras) {
                heard.add("second:" + from + ":" + extras.getString("page"));
                return extras.getBoolean("stop");
            }
        };
        manager.toggleLocalBroadcast(true);
        manager.registerLocalListener(first, true);
        manager.registerLocalListener(second, true);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("page", "welcome");
            assertTrue(manager.sendLocalBroadcast(1, bundle));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[second:1:welcome, first]", heard.toString());

            heard.clear();
            bundle.putBoolean("stop", true);
            manager.sendLocalBroadcast(1, bundle);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[second:1:welcome]", heard.toString());
        } finally {
            manager.registerLocalListener(first, false);
            manager.registerLocalListener(second, false);
            manager.toggleLocalBroadcast(false);
        }
    }
}
