/*
 * Routes string-keyed calls to methods annotated with BusInterface, through one process-wide
 * instance. Registration scans a target object or a class with SubscriberScanner and appends one
 * Subscription per annotated method to the list for that method's key; unregister removes a
 * target's subscriptions again. post invokes every subscriber of a key with the given arguments,
 * while request returns the result of the first one that answers. Registration, unregistration and
 * the snapshot taken by post all lock on the bus instance. dumpState reports keys, list sizes and
 * the time stored by markRegisterTime as JSON.
 */
package com.garrira.android.v2.base.component.bus;

import com.garrira.android.util.helper.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBus2 {

    private static final String TAG = EventBus2.class.getSimpleName();

    /**
     * Lists keep registration order and hold duplicates. A list stays in the map after unregister
     * empties it, so its key still counts in dumpState.
     */
    private final Map<String, List<Subscription>> subscribersByKey =
            new HashMap<String, List<Subscription>>();

    /**
     * Stays 0 until markRegisterTime runs, and dumpState treats 0 as never marked.
     */
    private long registeredAt;

    private EventBus2() {
    }

    /**
     * The holder class is initialised on first call, and JVM class initialisation creates exactly
     * one instance even under concurrent first calls.
     */
    public static EventBus2 getInstance() {
        return EventBusHolder.INSTANCE;
    }

    /**
     * Adds one subscription per annotated method, bound to this object. Registering the same
     * object twice adds a second set, and post then calls each of its methods twice.
     */
    public synchronized void registerTarget(BusTarget target) {
        List<SubscriberMethod> subscriberMethods = SubscriberScanner.scan(target.getClass());
        for (SubscriberMethod subscriberMethod : subscriberMethods) {
            if (null != subscriberMethod) {
                String key = subscriberMethod.annotation.value();
                List<Subscription> subscribers = subscribersByKey.get(key);
                if (null == subscribers) {
                    subscribers = new ArrayList<Subscription>();
                    subscribersByKey.put(key, subscribers);
                }
                Subscription subscription = new Subscription();
                subscription.setTarget(target);
                subscription.setMethod(subscriberMethod.method);
                subscribers.add(subscription);
            }
        }
    }

    public void register(BusTarget target) {
        registerTarget(target);
    }

    /**
     * Stores no target, so invoke receives null. Static methods run normally, but an instance
     * method throws a NullPointerException that post and request catch and print.
     */
    public synchronized void registerClass(Class<?> target) {
        List<SubscriberMethod> subscriberMethods = SubscriberScanner.scan(target);
        for (SubscriberMethod subscriberMethod : subscriberMethods) {
            if (null != subscriberMethod) {
                String key = subscriberMethod.annotation.value();
                List<Subscription> subscribers = subscribersByKey.get(key);
                if (null == subscribers) {
                    subscribers = new ArrayList<Subscription>();
                    subscribersByKey.put(key, subscribers);
                }
                Subscription subscription = new Subscription();
                subscription.setMethod(subscriberMethod.method);
                subscribers.add(subscription);
            }
        }
    }

    /**
     * A subscription matches when its target is the same object or equals it, so both copies of a
     * double registration go. Class registrations have a null target and are never removed here.
     */
    public synchronized void unregister(BusTarget target) {
        List<SubscriberMethod> subscriberMethods = SubscriberScanner.scan(target.getClass());
        for (SubscriberMethod subscriberMethod : subscriberMethods) {
            if (null != subscriberMethod) {
                String key = subscriberMethod.annotation.value();
                List<Subscription> subscribers = subscribersByKey.get(key);
                if (null != subscribers && subscribers.size() > 0) {
                    Iterator<Subscription> it = subscribers.iterator();
                    while (it.hasNext()) {
                        Subscription temp = it.next();
                        if (temp.getTarget() != null &&
                                (temp.getTarget() == target || temp.getTarget().equals(target)))
                            it.remove();
                    }
                }
            }
        }

    }

    public void post(String key, Object... args) {
        List<Subscription> subscribers;
        // Copies the list under the lock and invokes outside it. Handlers can then register or
        // unregister during a post without a ConcurrentModificationException, and no lock is held
        // while they run.
        synchronized (this) {
            subscribers = subscribersByKey.get(key);
            if (null != subscribers) {
                subscribers = new ArrayList<Subscription>(subscribers);
            }
        }
        if (null != subscribers) {
            // Each failure, including a wrong argument count, is printed and skipped, so one
            // broken subscriber doesn't stop the rest.
            for (Subscription subscription : subscribers) {
                try {
                    if (subscription.getMethod() != null) {
                        subscription.getMethod().invoke(subscription.getTarget(), args);
                    }
                } catch (IllegalAccessException e) { // ignore method
                    e.printStackTrace();
                } catch (InvocationTargetException e) { // ignore method
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first subscription with a method decides the result, even when it returns null or is
     * void. One that throws is skipped and the next is tried. Returns null for an unknown key or
     * when every subscriber fails.
     */
    public Object request(String key, Object... args) {

        List<Subscription> subscribers = subscribersByKey.get(key);
        if (null != subscribers) {
            for (Subscription subscription : subscribers) {
                try {
                    if (subscription.getMethod() != null) {
                        return subscription.getMethod()
                                .invoke(subscription.getTarget(), args);
                    }
                } catch (IllegalAccessException e) { // ignore method
                    e.printStackTrace();
                } catch (InvocationTargetException e) { // ignore method
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public JSONObject dumpState(String filter) {
        JSONObject state = new JSONObject();
        try {
            Iterator<Map.Entry<String, List<Subscription>>> it =
                    subscribersByKey.entrySet().iterator();
            JSONArray keys = new JSONArray();
            while (it.hasNext()) {
                Map.Entry<String, List<Subscription>> entry = it.next();
                JSONObject jm = new JSONObject();
                jm.put("key", entry.getKey());
                jm.put("size", entry.getValue().size());
                keys.put(jm);
                // The filter matches a key ignoring case. For example, filter "facade/x" sets
                // hasBusInterface for key "Facade/x".
                if (StringUtils.isNotEmpty((CharSequence) filter) && filter.equalsIgnoreCase(entry.getKey())) {
                    state.put("hasBusInterface", filter);
                }
            }
            // Counts keys, not subscriptions. Per-key subscription counts, duplicates included,
            // are in children.
            state.put("totalSize", subscribersByKey.size());
            state.put("children", keys);
            state.put("testRegisterTime", registeredAt);
            long now = System.currentTimeMillis();
            state.put("nowTime", now);
            // Warns when markRegisterTime never ran or the clock now reads earlier than the stored
            // time.
            if (registeredAt == 0 || now < registeredAt) {
                state.put("warning", "called before register interface now!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public void markRegisterTime() {
        registeredAt = System.currentTimeMillis();
    }

    private static class EventBusHolder {
        private static final EventBus2 INSTANCE = new EventBus2();
    }
}
