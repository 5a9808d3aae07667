/*
 * A sort tab bar built from a FilterSortsGson configuration. setFilterSorts stores the config and
 * mode. refreshTabs parses it into FilterSortState items, preselects a default option and installs
 * a FilterTabAdapter on the HorizonalSlideTab. buildSortsArg later reads the checked options back
 * from that adapter into a quoted, comma-separated sort argument. sortEnabled picks between two
 * ways of choosing defaults and building that string. Child views are looked up in
 * onFinishInflate, so the layout must be inflated before other calls. release clears sortTabs and
 * the listeners; among the methods that use sortTabs, only selectTab and release check it for
 * null.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.common.widget.filter.sort.FilterSortState.SortOption;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.adapter.FilterTabAdapter;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterChangeType;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterStyles;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateFundGridFilter;
import com.garrira.android.v2.fund.filter.FilterFundMaskFrame;
import com.garrira.android.v2.fund.filter.StateFundListFilter;

import java.util.List;

public class FundSortContainer extends LinearLayout {
    HorizonalSlideTab sortTabs = null;
    TextView sortLabel = null;
    View sepVertical = null;
    View sepArrow = null;

    /**
     * When true (updateVisibility sets it from isSearch), all states are kept and the first type-4
     * state gets the default, and buildSortsArg combines several fields. When false, the state at
     * defcheckedIndex gets the default, and only one field is written. isThemeEnabled reports this
     * same flag.
     */
    boolean sortEnabled = false;
    FilterSortsGson filterSorts = null;
    FilterFundMaskFrame filterMaskFrame = null;
    /**
     * This flag is false only while updateVisibility rebuilds the tabs.
     */
    boolean tabCheckReady = false;
    ViewStateCheckable.ViewStateListener viewStateListener = null;
    /**
     * This holds the last string buildSortsArg returned, so an unchanged result can be reported as
     * null.
     */
    String lastSortParams = null;

    public FundSortContainer(Context context) {
        super(context);
    }

    public FundSortContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.sortTabs = (HorizonalSlideTab) findViewById(R.id.lay_bottom_tabs);
        this.sortLabel = (TextView) findViewById(R.id.tv_sort_lable);
        this.sepVertical = findViewById(R.id.v_sep_vertical);
        this.sepArrow = findViewById(R.id.iv_sep_arrow);

        // sortTabs is used without a null check, so the layout must contain R.id.lay_bottom_tabs.
        this.sortTabs.setTopLineHeight(0);
    }

    /**
     * Tabs are built lazily from the current filterSorts. The result is false only when no
     * provider exists and filterSorts is null, because refreshTabs then installs nothing.
     */
    private boolean ensureTabProvider() {
        if (this.sortTabs.getTabProvider() == null) {
            refreshTabs(isSortEnabled());
        }

        return (this.sortTabs.getTabProvider() != null);
    }


    public void updateVisibility(boolean isSearch, boolean visible) {
        // Hiding touches only the tab strip; the label and separators keep their current
        // visibility.
        if (!visible || this.filterSorts == null) {
            ViewUtils.setVisibilityIfChanged(this.sortTabs, View.GONE);
            return;
        }

        // The label and the two separators are toggled only on a real mode change. The tabs are
        // rebuilt on every visible call.
        if (this.sortEnabled != isSearch) {
            this.sortEnabled = isSearch;
            if (isSearch) {
                ViewUtils.setVisibilityIfChanged(this.sortLabel, View.GONE);
                ViewUtils.setVisibilityIfChanged(this.sepVertical, View.GONE);
                ViewUtils.setVisibilityIfChanged(this.sepArrow, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(this.sortLabel, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(this.sepVertical, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(this.sepArrow, View.VISIBLE);
            }
        }
        this.tabCheckReady = false;
        refreshTabs(isSearch);
        ViewUtils.setVisibilityIfChanged(this.sortTabs, View.VISIBLE);
        this.sortTabs.setAutoCheckState(!this.sortEnabled);
        this.tabCheckReady = true;
    }

    /**
     * Re-checks the default sort option on the first list filter tab.
     */
    public void applyDefaultSort() {
        int defsortIndex = 0;
        int tabCount = sortTabs.getTabItemCount();
        ViewGroup parentTab = sortTabs.getTabContainer();
        // Only the first child that is a StateFundListFilter is handled, and the loop stops there.
        // The target index falls back to 0 when filterSorts is null.
        for (int i = 0; i < tabCount; i++) {
            View itemView = parentTab.getChildAt(i);
            if (itemView instanceof StateFundListFilter) {
                defsortIndex = (this.filterSorts != null) ? this.filterSorts.defcheckedIndex : 0;
                applyCheckedSort((StateFundListFilter) itemView, defsortIndex);
                break;
            }
        }
    }

    /**
     * The selection moves only when some option is checked, its itemIndex differs from the target,
     * and the target option exists. For example, with option 2 checked and a target of 0, option 2
     * is deselected and option 0 is selected. The view is rebound only when the recomputed display
     * name differs from the current label. If nothing is checked, nothing gets selected.
     */
    private void applyCheckedSort(StateFundListFilter filter, int defsortindex) {
        FilterSortState sortState = (FilterSortState) filter.getViewState();
        List<SortOption> checkItems = sortState.getCheckedOptions();
        SortOption oldItem = (checkItems.size() > 0) ? checkItems.get(0) : null;
        if (oldItem != null && oldItem.itemIndex != defsortindex) {
            SortOption newItem = sortState.findOption(defsortindex, -1);
            if (newItem != null) {
                oldItem.setSelected(false);
                newItem.setSelected(true);

                String oldTitle = sortState.getLabel();
                String newTitle = sortState.getDisplayName((SortOption)null);
                if (newTitle != null && !newTitle.equals(oldTitle)) {
                    sortState.setTitle(newTitle);
                    filter.bindViewState(sortState, false);
                }
            }
        }

    }

    /**
     * Nothing happens when filterSorts is null, and any existing provider stays installed.
     * Otherwise a new adapter always replaces the old one, even when parsing yields no states. In
     * non-sort mode with defcheckedIndex 2, the state at position 2 gets its exact option 2
     * selected and titled.
     */
    public void refreshTabs(boolean usePlanOrder) {
        if (this.filterSorts != null) {
            int defsortIndex = this.filterSorts.defcheckedIndex;
            List gridStates = FilterSortState.parse(this.filterSorts, null);
            if (gridStates != null && gridStates.size() > 0) {
                if (this.isSortEnabled()) {
                    for (int i = 0; i < gridStates.size(); i ++) {
                        FilterSortState filterState = (FilterSortState) gridStates.get( i);
                        // States flagged 1 are skipped here. In buildSortsArg they add the
                        // trailing sort field instead of the leading one.
                        if (filterState.getFlags() == 1) continue;

                        int stateType = filterState.getStateType();
                        if (stateType == 4) {
                            // Option 0 is cleared before the default is selected, so a default
                            // other than 0 does not leave option 0 checked as well. Only the first
                            // type-4 state is touched, and the break ends the scan.
                            SortOption defItem =  filterState.findOption(0, -1);
                            if (defItem != null) defItem.setSelected(false);
                            defItem = filterState.findOption(0, -1);
                            if (defItem != null) defItem.setSelected(false);
                            defItem = filterState.findOption(defsortIndex, -1);
                            if (defItem != null) {
                                defItem.setSelected(true);
                                filterState.setTitle(filterState.getDisplayName(defItem));
                            }
                            break;
                        }
                    }
                } else {
                    ((FilterSortState) gridStates.get(defsortIndex)).findOptionExact(defsortIndex, -1, -1).setSelected(true);
                    ((FilterSortState) gridStates.get(defsortIndex)).setTitle(((FilterSortState) gridStates.get(defsortIndex)).getDisplayName(((FilterSortState) gridStates.get(defsortIndex)).findOptionExact(defsortIndex, -1, -1)));
                }
            }
            FilterTabAdapter sortTabAdapter = new FilterTabAdapter(sortTabs.getContext(), gridStates, FilterChangeType.SORT, this.viewStateListener);
            // The second argument is -1 when usePlanOrder is true, and defcheckedIndex otherwise.
            this.sortTabs.setTabProvider(sortTabAdapter, usePlanOrder ? -1 : defsortIndex);
        }
    }

    public HorizonalSlideTab getSortTabs() {
        return sortTabs;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    public boolean isThemeEnabled() {
        return isSortEnabled();
    }

    public void setTabClickListener(HorizonalSlideTab.OnTabClickListener clickListener) {
        this.sortTabs.setTabClickListener(clickListener);
    }

    public HorizonalSlideTab.TabProvider getTabProvider() {
        return this.sortTabs.getTabProvider();
    }

    public void setSortOffsetX(final int itemOffsetX) {
        // The scroll is queued on the view's message queue instead of running at once.
        this.sortTabs.post(new Runnable() {
            @Override
            public void run() {
                sortTabs.scrollTo(itemOffsetX, 0);
            }
        });
    }

    public void selectTab(int tabIndex) {
        if (this.sortTabs != null) {
            // Out-of-range indexes are ignored, and so is a released container.
            if (tabIndex >= 0 && tabIndex < this.sortTabs.getTabItemCount()) {
                this.sortTabs.setCurrentTab(tabIndex, false, false);
            }
        }
    }

    /**
     * Only stores the values. Tabs are rebuilt later by refreshTabs, updateVisibility, bindTabs or
     * the lazy build in buildSortsArg.
     */
    public void setFilterSorts(FilterSortsGson sorts, boolean enableSort) {
        this.filterSorts = sorts;
        this.sortEnabled = enableSort;
    }

    /**
     * Returns null when no tabs can be built, when there are no tabs, or when the result equals
     * the last returned string and forceUpdate is false. In non-sort mode, the first tab with a
     * checked option writes one triple and the loop stops. For example, childItemName "a" with
     * filterValueId -1 gives "'a','desc',''". If no tab has a checked option, the empty string is
     * returned (unless it equals the last result).
     */
    public String buildSortsArg(boolean forceUpdate) {
        if (!ensureTabProvider()) return null;

        StringBuilder sbSort = new StringBuilder(16);
        FilterTabAdapter tabAdp = (FilterTabAdapter) this.sortTabs.getTabProvider();
        int tabCount = (tabAdp == null) ? 0 : tabAdp.getCount();
        if (tabCount > 0) {
            boolean appendRateSort = false;
            for (int i = 0; i < tabCount; i++) {
                FilterSortState sortState = (FilterSortState) tabAdp.getItem(i);
                List<SortOption> selectedOptions = sortState.getCheckedOptions();
                if (selectedOptions.size() > 0) {
                    SortOption option = selectedOptions.get(0);
                    if (!this.isSortEnabled()) {
                        // The sort item comes from position 1 when the checked option is
                        // exclusive, and from position 0 otherwise; the option's own index is not
                        // used in this mode.
                        FilterSortsGson.FilterSorts.Items value = sortState.getSorts().items.get(option.isExclusive() ?
                                                                      1 : 0);
                        sbSort.append('\'').append(value.childItemName).append('\'');
                        sbSort.append(",'").append((value.filterValueId == -1) ? "desc" : "asc").append('\'');
                        sbSort.append(",''");
                        break;
                    } else {
                        FilterSortsGson.FilterSorts.Items value = sortState.getSorts().items.get(option.itemIndex);
                        int flags = sortState.getFlags();
                        // In sort mode, a flag-1 state appends its field name. Other states insert
                        // their name and 'desc' at the front, so with one of each the result is
                        // "'a', 'desc','b'". When no flag-1 state contributes, the trailing ",''"
                        // keeps the third slot, as in "'a', 'desc',''". With two non-flag states,
                        // the later one ends up first.
                        if (flags == 1) {
                            sbSort.append(",'").append(value.childItemName).append('\'');
                            appendRateSort = true;
                        } else {
                            sbSort.insert(0, "'" + value.childItemName + "', 'desc'");
                        }
                    }
                }
            }

            if (!appendRateSort && this.isSortEnabled()) {
                sbSort.append(",''");
            }

            String sortParams = sbSort.toString();
            if (sortParams != null) {
                // forceUpdate returns the string even when unchanged, and it still becomes the new
                // last value.
                if (forceUpdate || !sortParams.equals(this.lastSortParams)) {
                    this.lastSortParams = sortParams;
                    return this.lastSortParams;
                }
            }
        }
        return null;
    }

    public void clearGridFilter() {
        FilterStyles.setFilterState(this.sortTabs, StateFundGridFilter.class, false);
    }

    /**
     * The state listener is stored before any rebuild, because refreshTabs hands that field to the
     * new adapter. Without refresh and with an existing FilterTabAdapter, only the listener is
     * rewired, on the adapter and on each ViewStateCheckable tab. The existing tabs keep their
     * checked state that way.
     */
    public void bindTabs(HorizonalSlideTab.TabClickListener clickListener, ViewStateCheckable.ViewStateListener stateListener, boolean refresh) {
        this.sortTabs.setTabClickListener(clickListener);
        this.viewStateListener = stateListener;
        HorizonalSlideTab.TabProvider tadProver = getTabProvider();
        if (refresh || tadProver == null) {
            refreshTabs(isSortEnabled());
        } else {
            if (tadProver instanceof FilterTabAdapter) {
                FilterTabAdapter fundAdapter = (FilterTabAdapter) tadProver;
                fundAdapter.setViewStateListener(this.viewStateListener);

                int i, count = sortTabs.getTabItemCount();
                ViewGroup tabContainer = sortTabs.getTabContainer();
                for (i = 0; i < count; i++) {
                    View view = tabContainer.getChildAt(i);
                    if (view instanceof ViewStateCheckable) {
                        ((ViewStateCheckable)view).setViewStateListener(this.viewStateListener);
                    }
                }
            }
        }
    }

    /**
     * After this call, only selectTab and release itself check sortTabs for null.
     */
    public void release() {
        if (this.sortTabs != null) {
            this.sortTabs.setTabClickListener(null);
        }
        this.filterMaskFrame = null;
        this.sortTabs = null;
        this.viewStateListener = null;
    }

    /**
     * sortEnabled is not changed here. updateVisibility shows these views again only when the mode
     * switches from true to false.
     */
    public void hideSortViews(){
        ViewUtils.setVisibilityIfChanged(this.sortLabel, View.GONE);
        ViewUtils.setVisibilityIfChanged(this.sepVertical, View.GONE);
        ViewUtils.setVisibilityIfChanged(this.sepArrow, View.GONE);
    }
}
