package com.tendcloud.tenddata.rym;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics agent's uploader: keeps what it is given in memory and
 * sends nothing; flush empties it.
 */
final class Dispatcher {

    static volatile Task currentTask;

    private static final Dispatcher INSTANCE = new Dispatcher();

    final List<String> recorded = new ArrayList<String>();

    static Dispatcher getInstance() {
        return INSTANCE;
    }

    synchronized void send(String appId, String appKey, String channel, String userId, byte[] payload, Object extra, int mode, boolean isSync) throws Exception {
        recorded.add(new String(payload, "UTF-8"));
    }

    synchronized void flush() {
        recorded.clear();
    }
}
