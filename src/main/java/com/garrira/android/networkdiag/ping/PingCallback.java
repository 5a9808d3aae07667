/*
 * Receives ping results keyed by host string, in the map's insertion order.
 */
package com.garrira.android.networkdiag.ping;

import java.util.LinkedHashMap;

public interface PingCallback {
    void onResults(LinkedHashMap<String, PingResult> results);
}
