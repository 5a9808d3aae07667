package com.garrira.android.v2.base.net;

import garrira.android.time.ServerTimeSource;

/**
 * The signing session of the app's requests: the server time the signature headers use is
 * fetched when the app starts and again whenever the network changes.
 */
public class NetSession {

    public static void prepare() {
        ServerTimeSource.getInstance().sync();
    }

    public static void reset() {
        ServerTimeSource.getInstance().refresh();
    }
}
