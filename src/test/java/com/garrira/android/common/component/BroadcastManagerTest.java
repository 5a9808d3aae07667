/*
 * Exercises BroadcastManager's two listener lists with real broadcasts on Robolectric's main
 * looper. Local listeners are called last-registered first, and a true return stops the rest.
 * Network listeners get the new and previous status once for each change of the active network,
 * and nothing for a repeat broadcast with the same network. Each test turns the matching receiver
 * on before registering and checks what was heard only after draining the main looper.
 */
package com.garrira.android.common.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BroadcastManagerTest {

    @Test
    public void lastListenerHearsFirstAndTrueStopsTheRest() {
        final List<String> heard = new ArrayList<String>();
        // The manager comes from getInstance, so the first test undoes its registrations and
        // toggle in a finally block. This keeps them from carrying into later code that gets the
        // same manager.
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
                // Bundle.getBoolean gives false when "stop" is absent, so the first broadcast lets
                // the chain continue.
                return extras.getBoolean("stop");
            }
        };
        // Local broadcasting is switched on before either listener is registered.
        manager.toggleLocalBroadcast(true);
        manager.registerLocalListener(first, true);
        manager.registerLocalListener(second, true);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("page", "welcome");
            // The same Bundle object is reused for the second send, so "page" is still set there.
            assertTrue(manager.sendLocalBroadcast(1, bundle));
            shadowOf(Looper.getMainLooper()).idle();
            // "second" is heard before "first" although it was registered after it.
            assertEquals("[second:1:welcome, first]", heard.toString());

            heard.clear();
            // Now second returns true, which is why first is missing from the next result.
            bundle.putBoolean("stop", true);
            manager.sendLocalBroadcast(1, bundle);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[second:1:welcome]", heard.toString());
        } finally {
            // Unregistering both listeners and switching broadcasting off run even when an assert
            // above fails.
            manager.registerLocalListener(first, false);
            manager.registerLocalListener(second, false);
            manager.toggleLocalBroadcast(false);
        }
    }

    @Test
    public void aNetworkTypeChangeReachesTheNetListenersOncePerChange() {
        final List<String> heard = new ArrayList<String>();
        // Returning false keeps this listener from stopping any other net listener.
        BroadcastManager.NetChangeListener listener = new BroadcastManager.NetChangeListener() {
            @Override
            public boolean onNetChanged(int netstatus, int prevstatus) {
                heard.add(netstatus + "<-" + prevstatus);
                return false;
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        BroadcastManager manager = BroadcastManager.getInstance(app);
        // The receiver is switched on and the listener registered before the first connectivity
        // broadcast.
        manager.toggleNetReceiver(true);
        manager.registerNetListener(listener, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before the broadcast, so the manager reads it
        // as the new state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the new status, 8, is pinned. The previous status depends on the state before the
        // test.
        assertTrue(heard.toString(), heard.size() == 1 && heard.get(0).startsWith("8<-"));
        heard.clear();
        // The same network again. The final assert shows this broadcast adds nothing to heard.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the next broadcast is a change from 8 to 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0<-8]", heard.toString());
    }
}
