package com.garrira.android.cache;

import java.util.HashMap;

/**
 * 线程安全的内存键值缓存基类
 * 
 * @param <K> 键类型
 */
public abstract class BaseCache<K> {

    /**
     * Every access locks on store. HashMap accepts null values, so get cannot tell a missing key
     * from a stored null; use contains for that.
     */
    private HashMap<K, Object> store = new HashMap<K, Object>(16); // 缓存空间

    public BaseCache() {
    }

    /**
     * put value.
     * 
     * @param key
     * @param value
     */
    public void put(K key, Object value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    /**
     * get value
     * 
     * @param key
     * @return
     */
    public Object get(K key) {
        Object result = null;

        synchronized (store) {
            if (store.containsKey(key)) {
                result = store.get(key);
            }
        }

        return result;
    }

    /**
     * if containsKey
     * 
     * @param key
     * @return
     */
    public boolean contains(K key) {
        synchronized (store) {
            return store.containsKey(key);
        }
    }

    /**
     * remove key-value
     * 
     * @param key
     */
    public void remove(K key) {
        synchronized (store) {
            if (store.containsKey(key)) {
                store.remove(key);
            }
        }
    }

    /**
     * clear memory
     */
    public void clear() {
        synchronized (store) {
            store.clear();
        }
    }

}
