/*
 * Shows one filter item as an optional title above a grid of its child options, driven by a
 * FilterSortState and the item's position in its sorts list. The child views are looked up only
 * when inflation ends, so every other method needs onFinishInflate to have run first. bindItem
 * sets the title and column count, while grid drawing, selection and checked queries go through
 * FilterStyles with the same state and position. syncCheckedState resets the item's options to its
 * first child and redraws the grid only when something actually changed.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.OnItemSelectedListener;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;

import java.util.ArrayList;
import java.util.List;

public class FilterGridLayout extends LinearLayout {
	TextView titleView;
	WrapGridView gridView;

	public FilterGridLayout(Context context) {
		this(context, null);
	}

	public FilterGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both ids must exist in the inflated layout, because every later method uses these fields
		// without a null check.
		titleView = (TextView) findViewById(R.id.tv_filter_name);
		gridView = (WrapGridView) findViewById(R.id.gird_filter);

		gridView.setExpandAllItemIgnoreMeasureModel(true);
		gridView.setExpandAllItem(true);
		gridView.setEnableCheckReversed(false);
	}

	public void bindItem(FilterSortState filterState, int position) {
		FilterSortsGson.FilterSorts.Items item = filterState.getSorts().items
				.get(position);
		// bind view with state
		if (StringUtils.isBlank(item.childItemName)) {
			// A blank child name hides the title instead of leaving an empty row above the grid.
			ViewUtils.setVisibilityIfChanged(titleView, GONE);
		} else {
			titleView.setText(item.childItemName);
			ViewUtils.setVisibilityIfChanged(titleView, VISIBLE);
		}

		FilterStyles.applyGridState(gridView, filterState, position, false);

		// A non-zero numberInRow from the item decides the column count. Otherwise a grid with
		// fewer than three cells gets two columns (a count of 2 gives one row of 2), and a larger
		// grid keeps the column count it already had.
		if (filterState.getSorts().items.get(position).numberInRow != 0) {
			gridView.setNumColumns(filterState.getSorts().items.get(position).numberInRow);
		} else {
			if (gridView.getCount() < 3) {
				gridView.setNumColumns(2);
			}
		}
	}

	public void populateGrid(FilterSortState filterState, int position) {
		FilterStyles.applyGridSelection(gridView, filterState, position);
	}

	public boolean isItemChecked(FilterSortState filterState, int position) {
		return FilterStyles.isGridItemChecked(gridView, filterState, position);
	}

	/**
	 * Visits every option that belongs to this item (itemIndex equals position and childIndex is
	 * not -1). It selects the option with childIndex 0, deselects the rest, and sets changed if
	 * any flag flipped; options of other items are left alone.
	 */
	public boolean syncCheckedState(FilterSortState filterState, int position) {
		List<FilterSortState.SortOption> options = filterState.getOptions();
		int len = options.size();
		boolean changed = false;
		for (int i = 0; i < len; ++i) {
			FilterSortState.SortOption option = options.get(i);
			if (option.childIndex != -1 && option.itemIndex == position) {
				if (option.childIndex == 0) {
					if (!option.isSelected()) {
						option.setSelected(true);
						changed = true;
					}
				} else {
					if (option.isSelected()) {
						option.setSelected(false);
						changed = true;
					}
				}
			}
		}
		// Even when the option flags were already reset, a grid whose first selected id is not 0
		// is still out of step, so it counts as a change and forces a repopulate.
		ArrayList<Integer> gridIds = gridView.getSelectedIds();
		if (gridIds != null && gridIds.size() > 0) {
			if (gridIds.get(0) != 0) {
				changed = true;
			}
		}
		// The return value tells the caller whether the grid was repopulated.
		if (changed) {
			populateGrid(filterState, position);
		}
		return changed;
	}

	public void setOnCheckItemChanged(OnItemSelectedListener listener) {
		gridView.setOnItemCheckedChangedListener(listener);
	}
}
