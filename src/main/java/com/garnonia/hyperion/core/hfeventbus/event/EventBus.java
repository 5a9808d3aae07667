package com.garnonia.hyperion.core.hfeventbus.event;

/**
 * The framework's event bus. Events are delivered by method name: a registered object's public
 * onEvent(X) runs on the posting thread and onEventMainThread(X) on the main thread; the work is
 * done by the greenrobot EventBus 2.x that this class extends.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
