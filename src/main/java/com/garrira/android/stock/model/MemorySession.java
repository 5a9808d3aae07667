/*
 * A plain string-keyed store held in a HashMap; every accessor passes straight through, so get
 * returns null for an absent key and set returns the value it replaced.
 */
package com.garrira.android.stock.model;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

public class MemorySession<T> extends JsonModel {
    protected Map<String, T> session = new HashMap<String, T>();

    public T get(String key) {
        return session.get(key);
    }

    public T set(String key, T value) {
        return session.put(key, value);
    }

    public T remove(String key) {
        return session.remove(key);
    }

    public void clear() {
        session.clear();
    }

    public int size() {
        return session.size();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "session=" + session + '}';
    }
}
