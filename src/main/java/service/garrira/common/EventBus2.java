/*
 * Maps channel names to lists of listeners and delivers an event type, with optional data, to the
 * listeners of one channel, or of every channel when the name is empty. getInstance gives a lazily
 * created shared bus, though the public constructor also allows separate instances.
 */
package service.garrira.common;

import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus2<T> {
    private ConcurrentHashMap<String, ArrayList<EventBus2.Listener>> listeners = new ConcurrentHashMap();
    private static EventBus2 instance;

    public static synchronized EventBus2 getInstance() {
        if(instance == null) {
            instance = new EventBus2();
        }

        return instance;
    }

    public EventBus2() {
    }

    public void subscribe(String channel, EventBus2.Listener listener) {
        if(!StringUtils.isEmpty(channel)) {
            if(listener != null) {
                // The lookup happens outside the lock; only the creation of a missing list is done
                // under it.
                ArrayList list = (ArrayList)this.listeners.get(channel);
                synchronized(this) {
                    if(list == null) {
                        list = new ArrayList();
                        this.listeners.put(channel, list);
                    }
                }

                // A listener already in the list, as judged by equals, is not added again.
                if(!list.contains(listener)) {
                    list.add(listener);
                }

            }
        }
    }

    /** Puts the listener on the channel, as subscribe does. */
    public void publish(String channel, EventBus2.Listener listener) {
        subscribe(channel, listener);
    }

    public void removeChannel(String channel) {
        if(StringUtils.isNotEmpty(channel)) {
            // Drops every listener of the channel at once.
            this.listeners.remove(channel);
        }

    }

    public void unsubscribe(String channel, EventBus2.Listener listener) {
        if(StringUtils.isNotEmpty(channel)) {
            ArrayList list = (ArrayList)this.listeners.get(channel);
            if(list != null) {
                // Removing an absent listener, or using an unknown channel, leaves the bus
                // unchanged.
                list.remove(listener);
            }
        }

    }

    public boolean publish(String channel, EventBus2.EventType what) {
        return this.publishWithData(channel, what, null);
    }

    public boolean publishWithData(String channel, EventBus2.EventType what, T data) {
        boolean hasListener = false;
        if(StringUtils.isEmpty(channel)) {
            //channel 为空时向所有 channel 发送
            Iterator iterator = this.listeners.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                this.publishWithData((String)entry.getKey(), what, data);
            }
        } else {
            ArrayList<EventBus2.Listener> list = (ArrayList)this.listeners.get(channel);
            // Returns true whenever the list has entries, even if every entry is null.
            if(list != null && list.size() > 0) {
                hasListener = true;

                // Walking from the end calls the newest listener first. It also means a listener
                // that removes itself during its call does not cause an earlier listener to be
                // skipped.
                for(int i = list.size() - 1; i >= 0; --i) {
                    if(list.get(i) != null) {
                        list.get(i).channel(channel, what, data);
                    }

                }
            }
        }

        return hasListener;
    }

    public boolean post(String channel, EventBus2.EventType what, T data) {
        return this.publishWithData(channel, what, data);
    }

    public static enum EventType {
        FRESH,
        ADDRESS_DATA,
        HOME_ONNEWINTENT,
        FINISH;

        private EventType() {
        }
    }

    public interface Listener<T> {
        void channel(String channel, EventBus2.EventType what, T data);
    }
}
