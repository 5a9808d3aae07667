/*
 * Base view that redraws from a DataAdapter and forwards touches to an optional GestureDispatcher.
 * A DataSetObserver registered on the current adapter turns every change or invalidation into a
 * full updateItems call. updateItems asks the subclass, through onItemsChanged, to rebuild its
 * items, and refreshes the cache only when the paint region is non-empty and the subclass reports
 * visible content. Region changes trigger a partial update, with full false, only while an adapter
 * is set.
 */
package com.garrira.android.common.widget.curve;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrira.android.common.widget.PaintView;
import com.garrira.android.common.widget.gesture.GestureDispatcher;

public abstract class AdapterView<T extends DataAdapter> extends PaintView {

	protected T adapter = null;
	protected GestureDispatcher touchHandler = null;
	protected boolean touchable = true;
	
	/**
	 * Registered in setAdapter on the current adapter only, so an old adapter stops driving this
	 * view once it is replaced.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			updateItems(true, getCount());
		}

		@Override
		public void onInvalidated() {
			updateItems(true, getCount());
		}
	};
	
	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setTouchAble(boolean touchable) {
		this.touchable = touchable;
	}
	
	/**
	 * The old adapter is unregistered first. Calling notifyChanged on the new one makes the
	 * observer lay out items at once. With a null adapter, getCount is 0, so subclasses are told
	 * the data is gone.
	 */
	public void setAdapter(T adapter) {		
		if (this.adapter != null) {
			this.adapter.unregisterObserver(dataObserver);
		}
		this.adapter = adapter;
		if (this.adapter == null) {			
			if (!getPaintRegion().isEmpty()) {
				updateItems(true, getCount());
			}
		} else {
			this.adapter.registerObserver(dataObserver);
			this.adapter.notifyChanged();
		}
	}

	public T getAdapter() {
		return adapter;
	}
	
	public int getCount() {
		return (adapter == null) ? 0 : adapter.getSize();
	}
	
	@Override
	protected void onRegionChanged(Rect p, Rect o) {
		if (adapter != null) {
			updateItems(false, getCount());
		}
	}
	
	/**
	 * Both the non-empty paint region and a true result from onItemsChanged are needed before the
	 * cache is rebuilt. With a zero-sized region, onItemsChanged is not even called.
	 */
	protected void updateItems(boolean full, int count) {
		if (!getPaintRegion().isEmpty() && onItemsChanged(full, count)) {
			refreshCache(true, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (isEnabled() && touchable && touchHandler != null) {
			consumed = touchHandler.onTouchEvent(event);
		}

		// A non-touchable view never claims the event. Otherwise a clickable view claims it even
		// when the handler did not consume it.
		return (touchable && (consumed || isClickable()));
	}
	
	protected abstract boolean onItemsChanged(boolean full, int count);

	public final void setTouchHandler(GestureDispatcher touchHandler) {
		this.touchHandler = touchHandler;
	}

	/**
	 * The cast is unchecked, so the returned type is whatever the caller asks for.
	 */
	@SuppressWarnings("unchecked")
	public <T extends GestureDispatcher> T getTouchHandler() {
		return (T) touchHandler;
	}
}
