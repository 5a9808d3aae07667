package com.pingan.anydoor.module.app;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.common.eventbus.BusEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps whose download button shows while nothing downloads: when another app's button opens,
 * the waiting ones are told (event 56 with their display index) to hide theirs.
 */
public final class AppItemProgressBarManager {

    private static final AppItemProgressBarManager INSTANCE = new AppItemProgressBarManager();

    private final List<String> waitingIndexes = new ArrayList<String>();

    private AppItemProgressBarManager() {
    }

    public static AppItemProgressBarManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerItemWaitToHide(String displayIndex) {
        if (displayIndex != null && !waitingIndexes.contains(displayIndex)) {
            waitingIndexes.add(displayIndex);
        }
    }

    public synchronized void remove(String displayIndex) {
        waitingIndexes.remove(displayIndex);
    }

    public void playLastItemHide() {
        List<String> indexes;
        synchronized (this) {
            indexes = new ArrayList<String>(waitingIndexes);
        }
        for (String index : indexes) {
            EventBus.getDefault().post(new BusEvent(56, index));
        }
    }
}
