/*
 * Holds filter/sort data and a sort key until createView builds a FilterSortPanel and its
 * HorizonalSlideTab, then passes listener, selection and dismiss calls on to that panel. Until
 * createView has run, every other method does nothing or reports false.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.adapter.FilterSortPanel;

/**
 * 筛选/排序 tab
 */
public class FilterSortTab {

	private FilterSortsGson filterSorts;
	private String sortKey;
	FilterSortPanel adapter = null; // 筛选 && 排序 tab

	public FilterSortTab(FilterSortsGson filterSorts, String sortKey) {
		this.filterSorts = filterSorts;
		this.sortKey = sortKey;
	}

	public View createView(Context context, ViewGroup parent, FilterSortPanel.OnFilterChangeListener listener) {
		// Each call makes a new adapter that replaces the earlier one, so later calls reach the
		// most recent panel. Data is bound after the panel view is created.
		adapter = new FilterSortPanel(null, listener);
		HorizonalSlideTab panel = adapter.createView(context, parent);
		adapter.bindFilterSorts(filterSorts, sortKey, false);
		// Styling is skipped when no panel view came back, and that null is returned to the
		// caller.
		if (panel != null) {
			panel.setTopLineColor(0xFFD8E2E9);
			panel.setTopLineHeight(DensityUtil.dpToPx(0.5f));
		}

		return panel;
	}

	public void setFilterListener(MaskFrame.MaskStateListener listener) {
		if (adapter != null) {
			adapter.setFrameListener(listener);
		}
	}

	public void clearSelection() {
		if (adapter != null) {
			adapter.clearSelection();
		}
	}

	public boolean hasSelection() {
		if (adapter == null) {
			return false;
		}
		return adapter.hasCheckedFilter();
	}

	/** Closes an open panel, as when another title tab is picked. */
	public void refresh() { dismissIfShowing(false); }

	/**
	 * When the panel is showing, it clears the selection and returns true so the caller knows a
	 * panel was open. The animatied argument does not change what happens.
	 */
	public boolean dismissIfShowing(boolean animatied) {
		if (adapter != null && adapter.isShowing()) {
			adapter.clearSelection();
			return true;
		}

		return false;
	}

}
