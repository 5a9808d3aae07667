/*
 * Wraps every non-null adapter given to setAdapter in a DefaultSlideExpandableListAdapter and
 * keeps that wrapper to forward the multi-expand flag, the expand/collapse listener and collapse
 * requests. Settings made before setAdapter are copied into each new wrapper. Settings made
 * afterward are passed to the current wrapper. Saved instance state nests the list's own state
 * inside the wrapper's state.
 */
package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

class SlideExpandableListView extends ListView {
	private AbstractSlideExpandableListAdapter.ExpandCollapseListener expandCollapseListener = null;
	private boolean expandMultiItem = false;

	/**
	 * The flag is stored even when no wrapper exists yet, so a later setAdapter applies it.
	 */
	public void setExpandMutiItem(boolean expandMulti) {
		expandMultiItem = expandMulti;
		if (this.getAdapter() instanceof AbstractSlideExpandableListAdapter) {
			((AbstractSlideExpandableListAdapter) this.getAdapter()).setExpandMultiItem(expandMultiItem);
		}
	}

	public void setExpandCollapseListener(AbstractSlideExpandableListAdapter.ExpandCollapseListener listener) {
		this.expandCollapseListener = listener;
		if (adapterWrapper != null) {
			adapterWrapper.setExpandCollapseListener(this.expandCollapseListener);
		}
	}

	public void collapseExpanded() {
		if (adapterWrapper != null) {
			adapterWrapper.collapseExpanded();
		}
	}

	private DefaultSlideExpandableListAdapter adapterWrapper;

	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideExpandableListView(Context context) {
		super(context);
	}

	/**
	 * Each call builds a new wrapper, so state held by an earlier wrapper is not carried over.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {

		if (adapter != null) {
			adapterWrapper = new DefaultSlideExpandableListAdapter(adapter);
			adapterWrapper.setExpandMultiItem(this.expandMultiItem);
			if (this.expandCollapseListener != null)
				adapterWrapper.setExpandCollapseListener(this.expandCollapseListener);
			super.setAdapter(adapterWrapper);
		}
		else {
			super.setAdapter(null);
		}
	}

	/**
	 * The wrapper's saved state holds the list's state inside it, and onRestoreInstanceState
	 * unpacks it the same way.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		if (adapterWrapper != null) {

			return adapterWrapper.saveInstanceState(super.onSaveInstanceState());
		}
		else {
			return super.onSaveInstanceState();
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State not built by the wrapper goes straight to the superclass. Wrapper state restores
		// the list first, then the expansion state.
		if(!(state instanceof AbstractSlideExpandableListAdapter.SavedState)) {
			super.onRestoreInstanceState(state);
		}
		else {
			AbstractSlideExpandableListAdapter.SavedState ss = (AbstractSlideExpandableListAdapter.SavedState)state;
			super.onRestoreInstanceState(ss.getSuperState());
			if (adapterWrapper != null) {
				adapterWrapper.restoreInstanceState(ss);
			}
		}
	}


}
