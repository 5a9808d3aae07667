/*
 * Maps each key to a Vector-backed list of distinct values: puts creates the list on first use and
 * skips duplicates, while isValue checks membership without creating a list.
 */
package com.zenvatix.lib.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TMap<V,T> extends HashMap<V, List<T>> {

	@Override
	public List<T> get(Object key) {
		return super.get(key);		
	}

	public List<T> puts(V key, T value) {
		
		if (!super.containsKey(key))
			super.put(key, new Vector<T>());
		List<T> vector = super.get(key);
		
		if (!vector.contains(value))
			vector.add(value);
		
		return super.get(key);
	}
	
	public boolean isValue(V key, T value){
		if(!super.containsKey(key)) return false;
		List<T> vector = super.get(key);
		return vector.contains(value);
	}
	
}
