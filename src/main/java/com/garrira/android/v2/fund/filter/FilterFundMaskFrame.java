/*
 * Shows one of two filter option panels, a two-column grid or a single-column list, sliding up
 * from the bottom inside a mask overlay. The caller passes a FilterSortState to applyFilterState
 * or to showGridFilter or showListFilter. These bind the state's items to a lazily built view and
 * sync its checked row with the state's checked options. They then hide the other panel and reveal
 * this one. A tap updates the bound state's selected option, notifies the FilterMaskListener and
 * slides the panel out. The last bound list and grid states are kept in fields, so a tap can find
 * the options it must update.
 */
package com.garrira.android.v2.fund.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterStyles;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.fund.adapter.FilterDropGridAdapter;
import com.garrira.android.v2.fund.adapter.SearchHistoryAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class FilterFundMaskFrame extends MaskFrame implements AdapterView.OnItemClickListener {
    WrapGridView gridView = null;
    WrapViewList listView = null;
    /**
     * State last bound to the list panel; onItemClick reads it on list taps, so it must be set
     * before the list can be clicked.
     */
    FilterSortState listFilterState = null;
    /**
     * State last bound to the grid panel; the grid branch of onItemClick reads it in the same way.
     */
    FilterSortState gridFilterState = null;
    FilterMaskListener maskListener = null;

    public FilterFundMaskFrame(Context context) {
        this(context, null, 0);
    }

    public FilterFundMaskFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterFundMaskFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface FilterMaskListener extends MaskVisibleListener {
        void onFilterItemClick(FilterFundMaskFrame view, AdapterView<?> parent, int pos);
    }

    /**
     * Builds the list panel on first use, anchored to the bottom of this frame at full width, with
     * taps routed to onItemClick.
     */
    private WrapViewList getWrapListView() {
        if (listView == null) {
            listView = new WrapViewList(getContext());
            listView.setExpandAllItem(true);
            listView.setExpandAllItemIgnoreMeasureModel(true);
            listView.setOnItemClickListener(this);
            listView.setBackgroundColor(Color.WHITE);
            listView.setDivider(getResources().getDrawable(R.drawable.shape_filter_liste_divider));
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layParams.gravity = Gravity.BOTTOM;
            addView(listView, layParams);
        }
        return listView;
    }

    private WrapGridView getWrapGridView() {
        if (gridView == null) {
            gridView = new WrapGridView(getContext());
            gridView.setExpandAllItemIgnoreMeasureModel(true);
            gridView.setExpandAllItem(true);
            gridView.setEnableCheckReversed(true);
            gridView.setOnItemClickListener(this);
            gridView.setBackgroundColor(Color.WHITE);
            // The base spacing is 10dp converted to pixels. The sides get 1.5 times that and the
            // top and bottom get twice that. At 30px per 10dp, paddingHor is 15+30=45 and
            // paddingVer is 60. The integer division drops the odd half pixel.
            int padding = DensityUtil.dpToPx(10.0F);
            int paddingHor = padding / 2 + padding;
            int paddingVer = padding * 2;
            gridView.setVerticalSpacing(padding);
            gridView.setHorizontalSpacing(padding);
            gridView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            gridView.setNumColumns(2);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layParams.gravity = Gravity.BOTTOM;
            addView(gridView, layParams);
        }
        return gridView;
    }

    /**
     * True only when the state has a sorts object whose items list is non-null and non-empty.
     */
    private boolean hasFilterItems(FilterSortState filterSort) {
        return filterSort.getSorts() != null && filterSort.getSorts().items != null && filterSort.getSorts().items.size() > 0;
    }

    /**
     * Picks the panel from the sort style. Grid styles go to the grid panel and the exact style
     * "1000" goes to the list panel. Any other style, a null state or an empty item list does
     * nothing.
     */
    public void applyFilterState(FilterSortState filterSort) {
        if (filterSort != null && hasFilterItems(filterSort)) {
            String style = filterSort.getSorts().filterSortStyle;
            if (FilterStyles.isGridStyle(style)) {
                showGridFilter(filterSort);
            } else if ("1000".equals(style)) {
                showListFilter(filterSort);
            }
        }
    }

    public void showListFilter(FilterSortState filterSort) {
        if (filterSort != null) {
            if (hasFilterItems(filterSort)) {
                // The list is rebound only when a different state object arrives. Passing the same
                // state again keeps the existing adapter and check marks.
                if(filterSort != listFilterState) {
                    bindListFilter(listFilterState == null, filterSort, filterSort != gridFilterState);
                }
                // Pending slide animations on the grid and on this frame are cleared before
                // switching, so a running grid slide-out cannot overlap the list slide-in.
                if (gridView != null && gridView.getAnimation() != null) {
                    gridView.clearAnimation();
                }
                if (getAnimation() != null) {
                    clearAnimation();
                }
                ViewUtils.setVisibilityIfChanged(gridView, GONE);
                // This only applies when the list already exists. If its selected row differs from
                // the state's first checked option, the check moves. For example, selected 1 and
                // option index 3 gives row 1 unchecked and row 3 checked. No change is made when
                // the state has no checked option.
                if (listView != null) {
                    int position = listView.getSelectedItemPosition();
                    if (position != AdapterView.INVALID_POSITION) {
                        List<FilterSortState.SortOption> list = filterSort.getCheckedOptions();
                        int idx = list.size() > 0 ? list.get(0).itemIndex : AdapterView.INVALID_POSITION;
                        if (idx != position && idx != AdapterView.INVALID_POSITION) {
                            listView.setItemChecked(position, false);
                            listView.setItemChecked(idx, true);
                        }
                    }
                }
                revealView(getWrapListView());
            }
        } else {
            // With a null argument, the remembered list state is cleared and nothing is shown.
            this.listFilterState = filterSort;
        }
    }


    public void showGridFilter(FilterSortState filterSort) {
        if (filterSort != null) {
            if (hasFilterItems(filterSort)) {
                // Unlike the list path, this is always called. bindGridFilter itself skips
                // rebinding unless it is the first bind or the state object changed.
                bindGridFilter(gridFilterState == null, filterSort, filterSort != gridFilterState);
                if (listView != null && listView.getAnimation() != null) {
                    listView.clearAnimation();
                }
                if (getAnimation() != null) {
                    clearAnimation();
                }
                ViewUtils.setVisibilityIfChanged(listView, GONE);
                revealView(getWrapGridView());
            }
        } else {
            // With a null argument, the remembered grid state is cleared and nothing is shown.
            this.gridFilterState = filterSort;
        }
    }

    /**
     * Makes the panel visible and raises this frame to the top of its parent so the mask draws
     * over siblings. It also raises the panel above the other panel inside this frame, then plays
     * the slide-in animation. The raise calls are skipped when the view is already last.
     */
    private void revealView(View view) {
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            int pos = parent.indexOfChild(FilterFundMaskFrame.this);
            if (pos != -1 && pos != parent.getChildCount() - 1) {
                parent.bringChildToFront(FilterFundMaskFrame.this);
            }
        }
        int pos = FilterFundMaskFrame.this.indexOfChild(view);
        if (pos != -1 && pos != FilterFundMaskFrame.this.getChildCount() - 1) {
            view.bringToFront();
        }
        animateFromResource(view, R.anim.slide_in_from_bottom, 2f);
    }

    /**
     * Runs only while the mask is visible. If both panels are somehow visible, the grid is the one
     * animated out.
     */
    public void hideWithAnimation() {
        if (isMaskVisible()) {
            boolean listShown = listView == null ? false : listView.getVisibility() == VISIBLE;
            boolean gridShown = gridView == null ? false : gridView.getVisibility() == VISIBLE;
            if (gridShown || listShown) {
                animateFromResource(gridShown ? gridView : listView,
                        R.anim.slide_out_to_bottom, -1.2f);
            }
        }
    }

    /**
     * The adapter is replaced only on the first bind or when the state changed. Only the first
     * checked option with a valid index is marked; later checked options are ignored.
     */
    private void bindGridFilter(boolean firstBind, FilterSortState filterSort, boolean isViewChanged) {
        if (isViewChanged || firstBind) {
            this.gridFilterState = filterSort;
            List<FilterSortsGson.FilterSorts.Items> srcList = filterSort.getSorts().items;
            getWrapGridView().setWrappedAdapter(new FilterDropGridAdapter(getContext(), srcList), false);
            List<FilterSortState.SortOption> list = filterSort.getCheckedOptions();
            for (int i = 0; i < list.size(); i++) {
                FilterSortState.SortOption option = list.get(i);
                if (option.itemIndex != AdapterView.INVALID_POSITION) {
                    gridView.setItemChecked(option.itemIndex, true);
                    break;
                }
            }
        }
    }

    /**
     * Mirrors bindGridFilter for the list panel, using a SearchHistoryAdapter over the same item
     * type.
     */
    private void bindListFilter(boolean firstBind, FilterSortState filterSort, boolean isViewChanged) {
        if (isViewChanged || firstBind) {
            this.listFilterState = filterSort;
            List<FilterSortsGson.FilterSorts.Items> srcList = filterSort.getSorts().items;
            getWrapListView().setWrappedAdapter(new SearchHistoryAdapter(getContext(), srcList), false);
            List<FilterSortState.SortOption> list = filterSort.getCheckedOptions();
            for (int i = 0; i < list.size(); i++) {
                FilterSortState.SortOption option = list.get(i);
                if (option.itemIndex != AdapterView.INVALID_POSITION) {
                    listView.setItemChecked(option.itemIndex, true);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        boolean isListItem = parent instanceof WrapViewList;
        if (isListItem) {
            // For the list, only the first checked option counts. Tapping a different row
            // unselects it and selects the option found at the tapped position. For example,
            // checked 2 and tap 4 gives 2 unselected and 4 selected. Tapping the already checked
            // row leaves the state unchanged.
            List<FilterSortState.SortOption> checked = listFilterState.getCheckedOptions();
            FilterSortState.SortOption checkedOption = checked.size() > 0 ? checked.get(0) : null;
            boolean needReset = checkedOption == null;
            if (!needReset && checkedOption.itemIndex != position) { // 之前选中的与当前点击的不一致时
                checkedOption.setSelected(false);
                needReset = true;
            }
            if (needReset) {
                FilterSortState.SortOption option = listFilterState.findOption(position, -1);
                if (option != null) {
                    option.setSelected(true);
                }
            }
        } else if (parent instanceof WrapGridView) {
            List<FilterSortState.SortOption> checked = gridFilterState.getCheckedOptions();
            FilterSortState.SortOption checkedOption = checked.size() > 0 ? checked.get(0) : null;
            // For the grid, the view's selected position is compared, not the tapped position. A
            // null checked option becomes INVALID_POSITION, so the first tap on an unchecked grid
            // always selects.
            int itemIndex = checkedOption == null ? AdapterView.INVALID_POSITION : checkedOption.itemIndex;
            int selectedIndex = gridView.getSelectedItemPosition();
            if (itemIndex != selectedIndex) {
                if (checkedOption != null) {
                    checkedOption.setSelected(false);
                }
                if (selectedIndex != AdapterView.INVALID_POSITION) {
                    FilterSortState.SortOption option = gridFilterState.findOption(selectedIndex, -1);
                    if (option != null) {
                        option.setSelected(true);
                    }
                }
            } else if (checkedOption != null && ((WrapGridView) parent).isCheckReversed()) {
                checkedOption.setSelected(false);
            }
            // The bounds check keeps an invalid selected position of -1, or one past the items,
            // from being passed to the tracking call.
            if(gridFilterState.getSorts().items.size() > selectedIndex && selectedIndex >= 0){
                TrackingHelper.trackFinancialDetailTitle("fund", gridFilterState.getSorts().items.get(selectedIndex).filterSortValueName);
            }
        }
        // The listener is notified before the panel starts sliding out, with the raw tapped
        // position.
        if (maskListener != null) {
            maskListener.onFilterItemClick(FilterFundMaskFrame.this, parent, position);
        }
        hideWithAnimation();
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * The same listener also receives the mask's show and hide events through the base class.
     */
    public void setMaskFundListener(FilterMaskListener mFilterMaskListener) {
        this.maskListener = mFilterMaskListener;
        setMaskVisibleListener(maskListener);
    }
}
