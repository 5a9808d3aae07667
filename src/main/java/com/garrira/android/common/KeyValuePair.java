/*
 * Mutable generic pair of a key and a value; the no-argument constructor leaves both null.
 */
package com.garrira.android.common;

public class KeyValuePair<K, V> {
    private K key;
    private V value;

    public KeyValuePair() {

    }

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    /**
     * Alias for getValue.
     */
    public V getName() {
        return getValue();
    }
}
