/*
 * Holds a list of items and notifies registered DataSetObservers. Adding or clearing items does
 * not notify anyone, so callers must call notifyChanged afterwards for views such as AdapterView
 * to update.
 */
package com.garrira.android.common.widget.curve;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter<T> {

	private final DataSetObservable observable = new DataSetObservable();
	protected List<T> items;
	
	public DataAdapter(List<T> dataItems) {
		// A supplied list is kept by reference rather than copied, and a null list is replaced by
		// an empty one.
		items = (dataItems == null) ? new ArrayList<T>(16) : dataItems;
	}
	
	/**
	 * Null items are ignored. When append is false, the item is inserted at index 0.
	 */
	public void addItem(T item, boolean append) {
		if (item != null) {
			if (append) {
				items.add(item);
			} else {
				items.add(0, item);
			}
		}
	}
	
	public void clear() {
		items.clear();
	}
	
	public int getSize() {
		return items.size();
	}

	public int getCount() {
		return getSize();
	}
	
	public T getItem(int index) {
		return items.get(index);
	}
	
	public void registerObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
	
	public void unregisterObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
	
	public void notifyChanged() {
		observable.notifyChanged();
	}

	public void notifyDataSetChanged() {
		notifyChanged();
	}
	
}
