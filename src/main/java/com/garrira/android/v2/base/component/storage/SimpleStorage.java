/*
 * Thin wrapper over SqliteKeyValueStore that stores, removes and reads name/value pairs grouped
 * under a key.
 */
package com.garrira.android.v2.base.component.storage;

import java.util.Map;

/**
 * SimpleStorage
 * key - value
 */
public abstract class SimpleStorage extends SqliteKeyValueStore{

    public void put(String key, String name, String value){
        putValue(key,name,value);
    }

    public void remove(String key, String name){
        deleteValue(key,name);
    }

    public String getValue(String key, String name){
        // Builds the full map for the key, then returns null when the name is absent.
        return getMap(key).get(name);
    }

    public Map<String,String> getMap(String key){
        return queryMap(key);
    }
}
