/*
 * Provides the tab views of a horizontal sliding filter bar from a list of view states. For each
 * position it picks a layout from the item's state type, plus the tab type for fund screens. It
 * then inflates or builds a view implementing ViewStateCheckable, applies the state and attaches
 * the shared listener. Titles and items come straight from the same list, and the count is zero
 * when the list is null.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.common.widget.filter.ViewStateCheckable.ViewState;
import com.garrira.android.common.widget.filter.ViewStateCheckable.ViewStateListener;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterChangeType;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateTextView;

import java.util.List;

public class FilterTabAdapter<T extends ViewState> implements HorizonalSlideTab.TabProvider {

	List<T> items = null;
	LayoutInflater inflater = null;
	ViewStateListener viewStateListener = null;
	/**
	 * Starts as 5 dp and is converted to pixels in the constructor; it pads only the plain
	 * StateTextView tabs.
	 */
	private int padding = 5;//单位dp
	private int tabType;

	public FilterTabAdapter(Context context, List<T> items, int type, ViewStateListener listener) {
		this.items = items;
		this.tabType = type;
		inflater = LayoutInflater.from(context);
		this.viewStateListener = listener;
		// Converts in place, so after this line padding holds pixels rather than dp.
		padding = DensityUtil.dip2px(context, padding);
	}

	/**
	 * Affects only views created after the call; views already returned keep the listener they
	 * were given in getView.
	 */
	public void setViewStateListener(ViewStateListener viewStateListener) {
		this.viewStateListener = viewStateListener;
	}

	public int getItemType(int position) {
		return items.get(position).getStateType();
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position) {

		int itemType = getItemType(position);

		ViewState viewState = (ViewState) getItem(position);
		ViewStateCheckable view = null;

		//基金类型使用fund样式布局
		boolean needFundDoubleArrow = (tabType == FilterChangeType.TYPE_FUND || tabType == FilterChangeType.TYPE_FUND_BOTTOM);

		// Type 3 gives a double-arrow layout, 2 a checkbox, 4 a single-arrow or filter layout, and
		// any other type a padded StateTextView. Each inflated layout's root must implement
		// ViewStateCheckable or the cast throws.
		if (itemType == 3) {
			//双箭头
			view = (ViewStateCheckable) inflater.inflate(needFundDoubleArrow ? R.layout.fund_bottom_sort_item : R.layout.filter_tab_item_double_arrow, null);

		} else if (itemType == 2) {
			//勾选框
			view = (ViewStateCheckable) inflater.inflate(R.layout.filter_tab_item_checkbox, null);

		} else if (itemType == 4) {

			//设置filter 和single arrow
			int layoutId = needFundDoubleArrow ? R.layout.filter_fund_tab_item_single_arrow : R.layout.filter_tab_item_single_arrow;

			// A FilterSortState whose flags equal 1 gets the filter layout instead of the single
			// arrow, still using the fund variant for fund tab types.
			if (viewState instanceof FilterSortState && viewState.getStateFlags() == 1) {
				layoutId = needFundDoubleArrow ? R.layout.filter_fund_tab_item_filter : R.layout.filter_tab_item_filter;
			}

			view = (ViewStateCheckable) inflater.inflate(layoutId, null);

		} else {
			view = new StateTextView(context);
			((View)view).setPadding(padding, padding, padding, padding);
		}

		// The view receives both its state and this adapter's tab type before the listener is
		// attached.
		view.applyViewState(viewState, tabType);
		view.setViewStateListener(viewStateListener);

		return (View) view;
	}

	@Override
	public CharSequence getTitle(int position) {
		return items.get(position).getLabel();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

}
