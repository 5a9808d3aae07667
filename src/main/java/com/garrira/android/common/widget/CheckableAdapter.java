/*
 * Wraps another BaseAdapter to add an optional check mode to list rows. Each inner row view is
 * placed inside a CheckableItemView, and a BitSet records which positions are checked. The mode is
 * on exactly when checkedPositions is non-null, so setCheckMode(true) starts with nothing checked
 * and setCheckMode(false) drops every mark. A click on a row flips its bit through the shared
 * click listener while the row view flips its own checked state, so the two stay in step. Change
 * events from the inner adapter reach this adapter's observers through the registered
 * DataSetObserver, and most other queries pass straight to the inner adapter.
 */
package com.garrira.android.common.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * ListView Adapter wrapper,提供勾选功能
 *
 */
@SuppressWarnings("UnusedDeclaration")
class CheckableAdapter extends BaseAdapter {

	/**
	 * Checked bits are indexed by list position, and null means check mode is off. Bits are not
	 * shifted when the inner data changes, so a mark stays on its index.
	 */
	BitSet checkedPositions = null;

	public CheckableAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			// Registering here is what relays the inner adapter's change events to the views
			// observing this wrapper.
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The toggle only happens for a Checkable view whose tag is an Integer position, as
			// set in bindItemView. CheckableItemView.performClick runs this listener first and
			// then toggles its own checked state, so the bit and the view change together.
			if (checkedPositions != null) {
				Object obj = v.getTag();
				if (obj instanceof Integer) {
					Checkable check = null;
					if (v instanceof Checkable) {
						check = (Checkable) v;
					}
					if (check != null) {
						int position = (Integer) obj;
						if (checkedPositions.get(position)) {
							checkedPositions.clear(position);
						} else {
							checkedPositions.set(position);
						}
					}
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onInvalidated() {
			// super is used because this class's own notify methods forward to the inner adapter,
			// which would call straight back into this observer instead of reaching this wrapper's
			// observers.
			CheckableAdapter.super.notifyDataSetInvalidated();
		}

		@Override
		public void onChanged() {
			CheckableAdapter.super.notifyDataSetChanged();
		}
	};

	public void setCheckMode(boolean checkable) {
		if (checkable) {
			checkedPositions = new BitSet();
		} else {
			checkedPositions = null;
		}
	}

	public boolean isCheckMode() {
		return checkedPositions != null;
	}

	public void setChecked(int position, boolean checked) {
		// Positions outside 0 to getCount()-1 are ignored without error, and so are calls made
		// outside check mode.
		if (checkedPositions != null && position >= 0 && position < getCount()) {
			checkedPositions.set(position, checked);
		}
	}

	public void clearChecked() {
		if (checkedPositions != null) {
			checkedPositions.clear();
		}
	}

	/**
	 * Returns null outside check mode and an empty list when nothing is checked. Only bits below
	 * the current count are read, so with a count of 5 and bits 1, 3 and 7 set, the result is [1,
	 * 3].
	 */
	public ArrayList<Integer> getCheckedPositions() {
		ArrayList<Integer> result = null;
		if (checkedPositions != null) {
			int size = getCount();
			result = new ArrayList<Integer>(size + 1);
			for (int i = 0; i < size; i++) {
				if (checkedPositions.get(i)) {
					result.add(i);
				}
			}
		}
		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public int getCount() {
		// Only getCount guards against a null inner adapter; the other forwarding methods assume
		// it is set.
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	/**
	 * A non-null convertView must be a CheckableItemView produced here. The inner adapter gets the
	 * wrapper's previous content as its own convertView, so it can recycle its row view.
	 */
	public CheckableItemView bindItemView(int position, View convertView, ViewGroup parent) {
		CheckableItemView item = convertView == null ? new CheckableItemView(parent.getContext())
				: (CheckableItemView) convertView;
		item.setContent(adapter.getView(position, item.content, parent));
		if (checkedPositions != null) {
			// The tag carries the position to the shared click listener, which reads it back as an
			// Integer.
			item.setTag(position);
			item.setOnClickListener(itemClickListener);
			item.setClickCheckAble(true);
			item.setChecked(checkedPositions.get(position));
		} else {
			// setOnClickListener marks a view clickable even when the listener is null, so
			// setClickable(false) must come after it to leave the row unclickable.
			item.setOnClickListener(null);
			item.setClickable(false);
			item.setClickCheckAble(false);
		}
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindItemView(position, convertView, parent);
	}

	BaseAdapter adapter;

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	@Override
	public boolean equals(Object o) {
		return adapter.equals(o);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down views go straight to the inner adapter, without the checkable wrapper.
		return adapter.getDropDownView(position, convertView, parent);
	}

	@Override
	public int hashCode() {
		return adapter.hashCode();
	}

	@Override
	public void notifyDataSetChanged() {
		// The inner adapter's change comes back through dataObserver, which then notifies this
		// wrapper's own observers.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public String toString() {
		return adapter.toString();
	}

	public void release() {
		if(adapter != null) {
			adapter = null;
		}
		if(dataObserver != null) {
			dataObserver = null;
		}
	}
}
