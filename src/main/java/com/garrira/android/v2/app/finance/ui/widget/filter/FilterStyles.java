package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.util.SparseArray;
import android.view.View;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.adapter.FilterDropMultiCheckAdapter;

import java.util.List;

/**
 * Rules for filter styles and the tabs and grids that show them. The grid styles ("1003" and
 * "1007") hold groups of options, one grid per item, with confirm and reset buttons; they are also
 * the custom styles whose items expand into groups.
 */
public final class FilterStyles {

    private FilterStyles() {
    }

    public static boolean isGridStyle(String style) {
        return "1003".equals(style) || "1007".equals(style);
    }

    public static boolean isCustomStyle(String style) {
        return isGridStyle(style);
    }

    /** The first tab of the given view type, or null. */
    public static <T extends View> T findFilterTab(HorizonalSlideTab tabs, Class<T> type) {
        if (tabs == null) {
            return null;
        }
        SparseArray<T> views = tabs.getItemViews(type, 0, 0);
        return views.size() > 0 ? views.valueAt(0) : null;
    }

    public static <T extends View> T findTabView(HorizonalSlideTab tabs, Class<T> type) {
        return findFilterTab(tabs, type);
    }

    /**
     * Clears the filter mark of every tab of the given type; with clearExtra a single filter's
     * extra-filter check is cleared too.
     */
    public static void setFilterState(HorizonalSlideTab tabs, Class<? extends View> type, boolean clearExtra) {
        if (tabs == null) {
            return;
        }
        SparseArray<? extends View> views = tabs.getItemViews(type, 0, 0);
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof StateSingleFilter) {
                ((StateSingleFilter) view).setFilterPointVisible(false);
                if (clearExtra) {
                    ((StateSingleFilter) view).setFilterExtraChecked(false);
                }
            } else if (view instanceof StateFundGridFilter) {
                ((StateFundGridFilter) view).setFilterPointVisible(false);
            }
        }
    }

    public static void resetFilterTabs(HorizonalSlideTab tabs, Class<? extends View> type, boolean clearExtra) {
        setFilterState(tabs, type, clearExtra);
    }

    public static void clearTabState(HorizonalSlideTab tabs, Class<? extends View> type, boolean clearExtra) {
        setFilterState(tabs, type, clearExtra);
    }

    /** Fills the grid with the children of item position and checks the selected ones. */
    public static void applyGridState(WrapGridView grid, FilterSortState state, int position, boolean checkMode) {
        List<FilterSortsGson.FilterSorts.Items> children = state.getSorts().items.get(position).childItems;
        grid.setWrappedAdapter(new FilterDropMultiCheckAdapter(grid.getContext(), children, false), checkMode);
        applyGridSelection(grid, state, position);
    }

    /** Checks in the grid the children of item position whose options are selected. */
    public static void applyGridSelection(WrapGridView grid, FilterSortState state, int position) {
        for (FilterSortState.SortOption option : state.getOptions()) {
            if (option.itemIndex == position && option.childIndex >= 0 && option.childIndex < grid.getCount()) {
                if (grid.isAdapterCheckReversed()) {
                    grid.setItemCheckedAt(option.childIndex, option.isSelected());
                } else {
                    grid.setItemChecked(option.childIndex, option.isSelected());
                }
            }
        }
    }

    /**
     * Takes the grid's checked children into the options of item position; returns whether any
     * option changed.
     */
    public static boolean isGridItemChecked(WrapGridView grid, FilterSortState state, int position) {
        List<Integer> checked = grid.getSelectedIds();
        boolean changed = false;
        for (FilterSortState.SortOption option : state.getOptions()) {
            if (option.itemIndex == position && option.childIndex >= 0) {
                boolean selected = checked != null && checked.contains(option.childIndex);
                if (option.isSelected() != selected) {
                    option.setSelected(selected);
                    changed = true;
                }
            }
        }
        return changed;
    }
}
