/*
 * Drives a row of filter tabs and the floating panel that drops below them, turning tab, grid,
 * list, checkbox and range-input choices into one map of request parameters. createView must run
 * before bindFilterSorts, because binding needs tabLayout; binding parses the server filter
 * description into one FilterSortState per tab. The provider from createProvider builds and
 * refills panel content by style: grid styles get confirm and reset buttons, and style 1000 gets a
 * list plus range rows. The click, item-click and enter-key handlers write choices into both
 * extraParams and the shown state's extras Bundle, then call scheduleRefresh, which posts
 * notifyFilterChanged so the listener hears only about real changes. Mask visibility callbacks
 * snapshot a style 1007 or 1003 state when its panel opens and use that snapshot with the
 * KEY_RESET_CHANGED flag when the panel closes.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.common.widget.OnItemSelectedListener;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.FloatBuilder;
import com.garrira.android.common.widget.filter.FloatController;
import com.garrira.android.common.widget.filter.FloatMaskFrame;
import com.garrira.android.common.widget.filter.FloatProvider;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.component.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.GsonUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterChangeType;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterGridLayout;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterRegionLayout;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterStyles;
import com.garrira.android.v2.app.finance.ui.widget.filter.SimpleCheckBox;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateCheckBox;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateSingleArrowAnim;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateSingleFilter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating filter dropdown controller.
 */
public class FilterDropController
        extends FloatController<FilterSortState, FloatBuilder>
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        HorizonalSlideTab.TabClickListener, ViewStateCheckable.ViewStateListener,
        OnItemSelectedListener, FilterRegionLayout.OnEnterKeyClickListener {

    /**
     * Last bound filter description; bindFilterSorts compares against it by reference to skip
     * rebinding the same object.
     */
    FilterSortsGson filterSorts = null;
    HorizonalSlideTab tabLayout = null;
    /**
     * JSON of the parameter map last sent to the listener; null until the first notification, so
     * the first collected map always counts as a change.
     */
    String lastQuery = null;
    /**
     * Gates scheduleRefresh: it is false until a bindFilterSorts call finishes, and
     * bindFilterSorts sets it false again while it rebuilds the tab adapter.
     */
    boolean ready;
    FilterChangeListener listener = null;
    /**
     * Checkbox and range-input values kept outside the tab states; collectParams merges them into
     * every map, and the handlers mirror each put or remove into the shown state's extras Bundle.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();
    /**
     * Outside mask listener; onStateChanged and onMaskVisibilityChanged forward to it.
     */
    MaskFrame.MaskStateListener maskListener = null;
    /**
     * Outside tab listener; onTabItemClick asks it first, and a true result skips the default
     * handling.
     */
    HorizonalSlideTab.TabClickListener tabListener = null;
    /**
     * Clone of the shown state, taken when a style 1007 or 1003 panel opens; the close path uses
     * it to restore values after an unconfirmed reset, and confirm clears it.
     */
    FilterSortState resetSnapshot = null;

    /**
     * Receives the merged parameter map together with the joined display text built by
     * collectParams.
     */
    public interface FilterChangeListener {
        void onFilterChanged(Map<String, String> params, String displayText);
    }

    /**
     * The float frame goes to the superclass; the listener may be null, in which case
     * notifyFilterChanged still tracks lastQuery but reports nothing.
     */
    public FilterDropController(final FloatMaskFrame parent, FilterChangeListener listener) {
        super(parent);
        setListener(listener);
    }

    public void setListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Overload that only stores a mask listener, the same as setMaskListener.
     */
    public void setListener(MaskFrame.MaskStateListener listener) {
        setMaskListener(listener);
    }

    /**
     * Resets the extra-checked mark on the StateSingleFilter tabs, then marks the single-filter
     * tab found by FilterStyles when any value in its extras stringifies to "true". Example:
     * extras {sale:"true"} or a boolean true both give "true", so checked becomes true; {sale:"1"}
     * leaves it false.
     */
    private void syncExtraChecked() {
        FilterStyles.resetFilterTabs(tabLayout, StateSingleFilter.class, true);
        StateSingleFilter singleFilter = FilterStyles.findFilterTab(tabLayout, StateSingleFilter.class);
        if (singleFilter != null && singleFilter.getViewState() instanceof FilterSortState) {
            boolean checked = false;

            Bundle bundle = ((FilterSortState) singleFilter.getViewState()).getExtras();
            for (String key : bundle.keySet()) {
                if ("true".equals(String.valueOf(bundle.get(key)))) {
                    checked = true;
                    break;
                }
            }
            singleFilter.setFilterExtraChecked(checked);
        }
    }

    /**
     * Posting to the tab view's queue runs notifyFilterChanged after the current click handler and
     * its view updates finish, so collectParams reads the final check states.
     */
    private void scheduleRefresh(String excludeParamKey, final String excludeParamKey2) {
        if (ready) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    notifyFilterChanged();
                }
            });
        }
    }

    /**
     * Each FilterSortState tab adds its own filters and name pieces; extraParams is merged last,
     * so its values replace tab values that share a key. A null params map does nothing;
     * displayName may be null.
     */
    public void collectParams(HashMap<String, String> params, StringBuilder displayName) {
        if (params != null) {
            // number of tab items
            HorizonalSlideTab.TabProvider tabProvider = tabLayout.getTabProvider();
            // A missing provider counts as zero tabs, so the loop is skipped and only extraParams
            // is copied.
            int tagCount = tabProvider == null ? 0 : tabProvider.getCount();

            for (int idx = 0; idx < tagCount; idx += 1) {
                Object item = tabProvider.getItem(idx);
                if (item instanceof FilterSortState) {
                    FilterSortState filterSorts = (FilterSortState) item;
                    filterSorts.collectFilters(params, displayName);
                }
            }
            // extraParams is assigned once at construction, so this guard mainly skips an empty
            // putAll.
            if (extraParams != null && extraParams.size() > 0) {
                params.putAll(extraParams);
            }

            // Trims one trailing character from the display text once every tab has appended to
            // it; an empty builder is left alone.
            if (displayName != null && displayName.length() > 0) {
                displayName.deleteCharAt(displayName.length() - 1);
            }
        }
    }

    /**
     * Collects the filter parameters and notifies the listener when they changed.
     */
    private void notifyFilterChanged() {
        // A fresh map and builder for each call, so the map handed to the listener is not reused
        // by later notifications.
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder displayName = new StringBuilder(32);
        collectParams(params, displayName);

        // Check if filter parameters are changed from last notification
        String queryString = GsonUtils.toJson(params);
        String displayTxt = displayName.toString();
        // Choosing the same option again yields the same JSON, so the listener is not called and
        // lastQuery stays the same.
        if (!queryString.equals(lastQuery)) {
            if (listener != null) {
                listener.onFilterChanged(params, displayTxt);
            }

            // Updated even when no listener is set, so a listener set later hears only about later
            // changes.
            lastQuery = queryString;
        }
    }

    /**
     * Inflates the tab row without attaching it, sets its text size to 13sp converted to pixels,
     * attaches the float frame to parent and starts it invisible; the caller adds the returned tab
     * view itself.
     */
    public HorizonalSlideTab createView(Context context, ViewGroup parent) {
        tabLayout = (HorizonalSlideTab) LayoutInflater.from(context).inflate(R.layout.filter_tab_container, null);
        // applyDimension returns a float in pixels; the cast drops the fraction.
        tabLayout.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        tabLayout.setShouldItemExpand(true);
        attach(parent);
        ViewUtils.setVisibilityIfChanged(floatFrame, View.INVISIBLE);
        return tabLayout;
    }

    public void bindFilterSorts(FilterSortsGson filterSorts, String shouldSelectFilterKey, boolean isReset) {
        // Because && binds tighter than ||, the same object again without isReset, or a null
        // description, hides the tab row and returns without rebuilding.
        if (!isReset && this.filterSorts == filterSorts || filterSorts == null) {
            ViewUtils.setVisibilityIfChanged(tabLayout, View.GONE);
            return;
        }

        ready = false;
        this.filterSorts = filterSorts;
        // shouldSelectFilterKey is handed to the parser, which decides the initially selected
        // options of each state.
        List<FilterSortState> states = FilterSortState.parse(this.filterSorts, shouldSelectFilterKey);

        // This controller is the adapter's view-state listener, so each tab's check changes arrive
        // in onViewStateChange.
        FilterTabAdapter tabAdapter = new FilterTabAdapter<FilterSortState>(tabLayout.getContext(), states, FilterChangeType.TYPE_DEFAULT, this);
        tabLayout.setAdapter(tabAdapter, -1);
        tabLayout.setTabClickListener(this);
        tabLayout.setAutoCheckState(false);
        ViewUtils.setVisibilityIfChanged(tabLayout, View.VISIBLE);
        // Extra marks are synced only when a preselect key was given.
        if (shouldSelectFilterKey != null) {
            syncExtraChecked();
            scheduleRefresh(null, null);
        }
        ready = true;
    }

    @Override
    public boolean onViewStateChange(ViewStateCheckable view, int checked) {
        ViewStateCheckable.ViewState viewState = view.getViewState();

        boolean intercepted = false;
        int stateType = viewState.getStateType();
        if (viewState instanceof FilterSortState) {
            final FilterSortState filterSorts = (FilterSortState) viewState;

            if (stateType == 4) {
                // display the float ui
                if (view.isChecked()) {
                    // The shown state becomes getFloatData for every later panel callback and
                    // handler.
                    show(filterSorts, FloatBuilder.create(2).disableFlag(FloatBuilder.FLAG_BIT_SIXTEEN));
                } else {
                    hide();
                }
            } else {
                scheduleRefresh(null, null);
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTabItemClick(HorizonalSlideTab tabLayout, View selected,
                                  int selectIndex, View scrolled, int scrollIndex) {

        boolean handled;
        if (tabListener != null && tabListener.onTabItemClick(tabLayout, selected, selectIndex, scrolled, scrollIndex)) {
            handled = true;
        } else {
            handled = CheckStateHelper.onTabItemClick(tabLayout, selected, selectIndex, scrolled, scrollIndex);

            // when a checked filter item is selected, hide the filter drop ui,
            // except for the view state types 4 and 2
            if (selected instanceof ViewStateCheckable) {
                final int stateType = ((ViewStateCheckable) selected).getViewState().getStateType();
                if (stateType != 4 && stateType != 2) {
                    if (selected instanceof Checkable) {
                        if (((Checkable) selected).isChecked()) {
                            hide();
                        }
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public void onStateChanged(MaskFrame parent, int fromState, int toState, boolean animation) {
        super.onStateChanged(parent, fromState, toState, animation);
        if (maskListener != null) {
            maskListener.onStateChanged(parent, fromState, toState, animation);
        }
    }

    @Override
    public void onMaskVisibilityChanged(MaskFrame maskFrame, boolean isVisible) {
        if (maskListener != null) {
            maskListener.onMaskVisibilityChanged(floatFrame, isVisible);
        }

        if (!isVisible) {
            InputMethodUtil.hideSoftInputToken(maskFrame.getWindowToken());

            View view = tabLayout.getSelectedView();
            if (view instanceof ViewStateCheckable) {
                // The cast holds because tabs are built from FilterSortState items in
                // bindFilterSorts.
                FilterSortState filterSorts = (FilterSortState) ((ViewStateCheckable) view).getViewState();
                if (filterSorts.getStateType() == 4) {
                    tabLayout.selectTab(-1, false);
                    String filterSortStyle = filterSorts.getSorts().filterSortStyle;
                    // For style 1000 the tab title becomes the fixed custom label when this
                    // panel's range keys hold values, otherwise the state's display name; a null
                    // or unchanged name returns early so the tab is not rebound.
                    if ("1000".equals(filterSortStyle)) {
                        //是否有更新
                        String oldName = filterSorts.getLabel();
                        String newName;
                        if (hasExtraParams()) {
                            newName = "自定义";
                        } else {
                            newName = filterSorts.getDisplayName(null);
                        }
                        if (newName == null || newName.equals(oldName)) {
                            return;
                        }
                        if (view instanceof StateSingleArrowAnim) {
                            filterSorts.setTitle(newName);
                            ((StateSingleArrowAnim) view).bindViewState(filterSorts, false);
                        }
                    } else if ("1007".equals(filterSortStyle) || "1003".equals(filterSortStyle)) {
                        // A reset pressed without confirm left KEY_RESET_CHANGED set: this panel's
                        // keys are removed from extraParams, the snapshot's values are put back,
                        // and the tab view gets the snapshot state. Without a snapshot, as after
                        // confirm, only the extra marks are synced.
                        if (resetSnapshot != null) {
                            if (getFloatData().getExtras().getBoolean("KEY_RESET_CHANGED")) {
                                for (String key : getFloatData().getExtras().keySet()) {
                                    extraParams.remove(key);
                                }
                                Bundle extras = resetSnapshot.getExtras();
                                for (String key : resetSnapshot.getExtras().keySet()) {
                                    extraParams.put(key, extras.getString(key));
                                }
                                // The flag is set on the snapshot's extras before it becomes the
                                // applied state.
                                extras.putBoolean("KEY_RESET_CHANGED", true);
                                ((ViewStateCheckable) view).applyViewState(resetSnapshot, FilterChangeType.TYPE_DEFAULT);
                            }
                            // Cleared in both branches so the next opening takes a new snapshot.
                            resetSnapshot = null;
                        } else {
                            syncExtraChecked();
                        }
                    }
                }
            }
        } else {
            // The clone is taken when the panel opens, before any change inside it, so the close
            // path can restore those values; a failing clone is logged and the panel opens without
            // a snapshot.
            try {
                FilterSortState filterSorts = getFloatData();
                if (filterSorts != null && filterSorts.getStateType() == 4) {
                    String filterSortStyle = filterSorts.getSorts().filterSortStyle;
                    if ("1007".equals(filterSortStyle) || "1003".equals(filterSortStyle)) {
                        resetSnapshot = (FilterSortState) filterSorts.clone();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True only when extraParams holds the begin or end key of a range item of the shown panel;
     * keys that belong to other tabs do not count. Needs getFloatData to be set once extraParams
     * is non-empty.
     */
    private boolean hasExtraParams() {
        if (extraParams == null || extraParams.size() == 0) {
            return false;
        }
        final List<FilterSortsGson.ExtraItem> extra = getFloatData().getSorts().extra;
        if (extra != null) {
            for (FilterSortsGson.ExtraItem item : extra) {
                if (extraParams.containsKey(item.filterKeyBegin)) {
                    return true;
                }
                if (extraParams.containsKey(item.filterKeyEnd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the tab children and stops at the first hit: a StateSingleFilter counts when any
     * checked option has a nonzero childIndex, and a StateCheckBox counts when it is checked.
     * Example: options with childIndex 0 and 2 give true; only 0 gives false.
     */
    public boolean hasSelection() {
        int tabCount = tabLayout.getTabItemCount();
        ViewGroup container = tabLayout.getTabContainer();
        boolean hasOptionSelected = false;

        for (int idx = 0; idx < tabCount; idx += 1) {
            View tabItem = container.getChildAt(idx);
            if (tabItem instanceof StateSingleFilter) {
                FilterSortState filterSorts = (FilterSortState) ((StateSingleFilter) tabItem).getViewState();
                if (filterSorts != null) {
                    List<FilterSortState.SortOption> options = filterSorts.getCheckedOptions();
                    int len = options.size();

                    for (int jdx = 0; jdx < len; jdx += 1) {
                        if (options.get(jdx).childIndex != 0) {
                            hasOptionSelected = true;
                            break;
                        }
                    }
                }
            } else if (tabItem instanceof StateCheckBox) {
                // Assigned, not ORed, but the break below exits once it is true, so a later
                // unchecked box cannot clear it.
                hasOptionSelected = ((StateCheckBox) tabItem).isChecked();
            }

            if (hasOptionSelected) {
                break;
            }
        }

        return hasOptionSelected;
    }

    public void setMaskListener(MaskFrame.MaskStateListener listener) {
        this.maskListener = listener;
    }

    public void setTabListener(HorizonalSlideTab.TabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView view, int position, boolean isSelected) {
        // Only selections in a grid act here. When the confirm bar's parent needs no visibility
        // change, as in the single-grid layout where onToggleVisibility already hid the bar, the
        // confirm click is performed so the choice applies at once.
        if (isSelected && view instanceof WrapGridView) {
            View confirmView = getFloatContent() == null ? null : getFloatContent().findViewById(R.id.bt_filter_confirm);
            if (confirmView != null && confirmView.getParent() instanceof View) {
                View parent = (View) confirmView.getParent(); //底部确定按钮的父布局
                if (!ViewUtils.setVisibilityIfChanged(parent, View.GONE)) {
                    // click event
                    confirmView.performClick();
                }
            }
        }
    }

    @Override
    protected FloatProvider<FilterSortState> createProvider() {
        return new FloatProvider<FilterSortState>() {
            @Override
            public void bindView(FloatMaskFrame floatFrame, FilterSortState viewState, View view) {

            }

            @Override
            public void layoutView(FloatMaskFrame floatFrame, FilterSortState viewData, View contentView, int width, int height, int oldWidth, int oldHeight) {
                // Runs only when the height changed and both the list and its scroll view exist.
                if (contentView == null || height == oldHeight) {
                    return;
                }

                WrapViewList listView = (WrapViewList) contentView.findViewById(R.id.list_view);
                View scrollView = contentView.findViewById(R.id.lay_VerticalScrollView);
                if (scrollView == null || listView == null) {
                    return;
                }

                // The scroll area gets the panel height minus 100dp, capped at the list's row
                // count times the first row's height. Example: 1200px height with 100dp as 300px
                // gives 900; five rows of 120px cap it at 600.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - DensityUtil.dpToPx(100.0F));

                int itemHeight = 0;
                if (listView.getChildCount() > 0 && listView.getChildAt(0) != null) {
                    itemHeight = listView.getChildAt(0).getHeight();
                }

                if (lp.height > listView.getChildCount() * itemHeight) {
                    lp.height = listView.getChildCount() * itemHeight;
                }
                // With no rows the cap is 0, so a weight of 1 lets the layout size the area
                // instead.
                if (lp.height == 0) {
                    lp.weight = 1;
                }

                scrollView.setLayoutParams(lp);
                scrollView.requestLayout();
            }

            @Override
            public View createView(FloatMaskFrame floatFrame, FilterSortState sorts, Context context) {
                View view = null;
                String filterSortStyle = sorts.getSorts().filterSortStyle;
                if (FilterStyles.isGridStyle(filterSortStyle)) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.filter_drop_grid_container, null);
                    view.findViewById(R.id.bt_filter_confirm).setOnClickListener(FilterDropController.this);
                    view.findViewById(R.id.bt_filter_reset).setOnClickListener(FilterDropController.this);
                } else if ("1000".equals(filterSortStyle)) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.filter_drop_list_container, null);
                    WrapViewList listView = (WrapViewList) view.findViewById(R.id.list_view);
                    listView.setOnItemClickListener(FilterDropController.this);
                    listView.setDivider(context.getResources().getDrawable(R.drawable.shape_filter_liste_divider));
                }
                return view;
            }

            @Override
            public void onToggleVisibility(FloatMaskFrame floatMaskFrame, View childView, FilterSortState viewState, boolean isShowing) {
                String filterSortStyle = viewState.getSorts().filterSortStyle;
                if (FilterStyles.isGridStyle(filterSortStyle)) {
                    LinearLayout parent = (LinearLayout) childView.findViewById(R.id.lay_group_container);
                    if (!isShowing && viewState.getExtras().isEmpty()) {
                        // Children are items.size() grid groups followed by the checkboxes, so a
                        // checkbox at child i is checkbox number i - items.size(), mapped to its
                        // extra index by checkBoxExtraIndex. The same mapping is used by both
                        // buttons in onClick.
                        int childCount = parent.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View view = parent.getChildAt(i);
                            if (view instanceof FilterGridLayout) {
                                ((FilterGridLayout) view).populateGrid(viewState, i);
                            } else if (view instanceof SimpleCheckBox) {
                                ((SimpleCheckBox) view).refreshItemState(viewState, checkBoxExtraIndex(i - getFloatData().getSorts().items.size()), getFloatData().getExtras());
                            }
                        }
                    } else {
                        // A fresh build starts a new opening, so a reset flag left from before is
                        // dropped.
                        viewState.getExtras().remove("KEY_RESET_CHANGED");
                        parent.removeAllViews();
                        int childCount = viewState.getSorts().items.size();
                        LayoutInflater inflater = LayoutInflater.from(childView.getContext());
                        for (int i = 0; i < childCount; i++) {
                            FilterGridLayout gridLayout = (FilterGridLayout) inflater.inflate(R.layout.filter_drop_grid_group, null);
                            gridLayout.bindItem(viewState, i);
                            parent.addView(gridLayout);
                        }
                        if (viewState.getSorts().extra != null) {
                            for (int i = 0; i < viewState.getSorts().extra.size(); i++) {
                                FilterSortsGson.ExtraItem item = viewState.getSorts().extra.get(i);
                                // Only type "4" extras become checkboxes; each one's initial check
                                // state is copied into extraParams so confirm compares against it.
                                if (item.type.equals("4")) {
                                    SimpleCheckBox checkBox = (SimpleCheckBox) inflater.inflate(R.layout.filter_drop_layout_checkbox, null);
                                    checkBox.bindItemState(viewState, i, getFloatData().getExtras());
                                    if (checkBox.isChecked()) {
                                        extraParams.put(item.filterKey, item.filterValue);
                                    } else {
                                        extraParams.remove(item.filterKey);
                                    }
                                    parent.addView(checkBox);
                                }
                            }
                        }
                        View confirmView = childView.findViewById(R.id.bt_filter_confirm);
                        if (confirmView != null && confirmView.getParent() instanceof View) {
                            View view = (View) confirmView.getParent();
                            // A panel with a single grid group and no checkboxes hides the confirm
                            // bar and the separator and listens for check changes, so
                            // onItemSelected can confirm each tap at once.
                            if (parent.getChildCount() <= 1) {
                                if (parent.getChildAt(0) instanceof FilterGridLayout) {
                                    view.setVisibility(View.GONE);
                                    ViewUtils.setVisibilityIfChanged(view, View.GONE);
                                    ViewUtils.setVisibilityIfChanged(parent.getChildAt(0).findViewById(R.id.gird_sep_line), View.INVISIBLE);
                                    ((FilterGridLayout) parent.getChildAt(0)).setOnCheckItemChanged(FilterDropController.this);
                                }
                            }
                        }
                    }
                } else if ("1000".equals(filterSortStyle)) {
                    WrapViewList listView = (WrapViewList) childView.findViewById(R.id.list_view);
                    if (isShowing || !viewState.getExtras().isEmpty()) {
                        ((LinearLayout) childView.findViewById(R.id.lay_group_container)).removeAllViewsInLayout();
                        listView.setExpandAllItem(true);
                        listView.setExpandAllItemIgnoreMeasureModel(true);
                        final List<FilterSortsGson.FilterSorts.Items> items = viewState.getSorts().items;
                        listView.setWrappedAdapter(new FilterDropListAdapter(listView.getContext(), items), false);
                        // check the first option that points to a list item
                        List<FilterSortState.SortOption> options = viewState.getCheckedOptions();
                        for (int i = 0; i < options.size(); i++) {
                            FilterSortState.SortOption _opt = options.get(i);
                            if (_opt.itemIndex != -1) {
                                listView.setItemChecked(_opt.itemIndex, true);
                                break;
                            }
                        }
                        // Without extras there are no range rows to add, so the group container
                        // stays empty.
                        if (viewState.getSorts().extra == null || viewState.getSorts().extra.size() <= 0) {
                            return;
                        }
                        LinearLayout parent = (LinearLayout) childView.findViewById(R.id.lay_group_container);
                        parent.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(childView.getContext());
                        for (int i = 0; i < viewState.getSorts().extra.size(); i++) {
                            FilterSortsGson.ExtraItem item = viewState.getSorts().extra.get(i);
                            // Only type "3" extras become range rows; each binds to its extra
                            // index and reports the enter key to onEnterKeyClick.
                            if (item.type.equals("3")) {
                                FilterRegionLayout regionLayout = (FilterRegionLayout) inflater.inflate(R.layout.filter_drop_list_region, null);
                                regionLayout.setEnterKeyClickListener(FilterDropController.this);
                                parent.addView(regionLayout);
                                regionLayout.bindExtraItem(viewState, i);
                            }
                        }
                    }
                }
            }

            @Override
            public Animation createAnimation(FloatMaskFrame floatFrame, int motion, boolean in) {
                int anim = 0;
                switch (motion) {
                    case 2:
                        anim = (in ? R.anim.slide_in_from_top : R.anim.slide_out_to_top);
                        break;
                    case 1:
                        anim = (in ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom);
                        break;
                }

                if (anim != 0) {
                    return AnimationUtils.loadAnimation(floatFrame.getContext(), anim);
                }
                return null;
            }
        };
    }

    @Override
    public void onEnterKeyClick(final EditText st, final EditText e, final FilterSortsGson.ExtraItem item, boolean confirmed) {
        String startStr, endStr;
        if (confirmed) {
            startStr = st.getEditableText().toString().trim();
            if (StringUtils.isNotEmpty(startStr)) {
                extraParams.put(item.filterKeyBegin, st.getEditableText().toString().trim());
                getFloatData().getExtras().putString(item.filterKeyBegin, st.getEditableText().toString().trim());
            } else {
                if (extraParams.containsKey(item.filterKeyBegin)) {
                    extraParams.remove(item.filterKeyBegin);
                    getFloatData().getExtras().remove(item.filterKeyBegin);
                }
            }

            endStr = e.getEditableText().toString().trim();
            if (StringUtils.isNotEmpty(endStr)) {
                extraParams.put(item.filterKeyEnd, e.getEditableText().toString().trim());
                getFloatData().getExtras().putString(item.filterKeyEnd, e.getEditableText().toString().trim());
            } else {
                if (extraParams.containsKey(item.filterKeyEnd)) {
                    extraParams.remove(item.filterKeyEnd);
                    getFloatData().getExtras().remove(item.filterKeyEnd);
                }
            }
            // A custom range replaces the list choice, so the first checked option is unchecked
            // before the refresh.
            uncheckFirstItem();
            scheduleRefresh(null, null);
        }
        InputMethodUtil.hideSoftInput(st);
        hide();
    }

    /**
     * Clears the list row of the first checked option and the option's selected flag; with no
     * checked option nothing happens.
     */
    private void uncheckFirstItem() {
        final List<FilterSortState.SortOption> checkedOptions = getFloatData().getCheckedOptions();
        if (checkedOptions == null || checkedOptions.size() <= 0) {
            return;
        }
        FilterSortState.SortOption sortOption = checkedOptions.get(0);
        WrapViewList listView = (WrapViewList) getFloatContent().findViewById(R.id.list_view);
        if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
            listView.setItemCheckedState(sortOption.itemIndex, false, true);
        }
        sortOption.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.bt_filter_confirm) {
            LinearLayout parent = (LinearLayout) getFloatContent().findViewById(R.id.lay_group_container);
            int len = parent.getChildCount();
            boolean changed = false;
            for (int i = 0; i < len; i++) {
                View view = parent.getChildAt(i);
                if (view instanceof FilterGridLayout) {
                    //记录不为空，参数变化了
                    changed = ((FilterGridLayout) view).isItemChecked(getFloatData(), i) || changed;
                } else if (view instanceof SimpleCheckBox) {
                    SimpleCheckBox simpleCheckBox = (SimpleCheckBox) view;
                    // Checkboxes follow the items.size() grid groups, so the child index minus
                    // that count is the checkbox number mapped by checkBoxExtraIndex.
                    FilterSortsGson.ExtraItem item = getFloatData().getSorts().extra.get(checkBoxExtraIndex(i - getFloatData().getSorts().items.size()));
                    String booleanValue = String.valueOf(simpleCheckBox.isChecked()).toLowerCase();
                    if (!TextUtils.equals(booleanValue, extraParams.get(item.filterKey))) {
                        changed = true;
                        if (simpleCheckBox.isChecked()) {
                            // Checked boxes are stored as the string "true", and unchecked ones
                            // are removed rather than stored as "false".
                            extraParams.put(item.filterKey, booleanValue);
                            getFloatData().getExtras().putString(item.filterKey, booleanValue);
                        } else {
                            extraParams.remove(item.filterKey);
                            getFloatData().getExtras().remove(item.filterKey);
                        }
                    }
                }
            }
            if (changed || getFloatData().getExtras().getBoolean("KEY_RESET_CHANGED")) {
                scheduleRefresh(null, null);
                // The title is rebuilt and the extra marks synced only when something changed.
                applyCheckedItems(getFloatData());
                syncExtraChecked();
            }
            // Clearing the snapshot and the flag before hide keeps the close path from reverting
            // what was just confirmed.
            resetSnapshot = null;
            getFloatData().getExtras().remove("KEY_RESET_CHANGED");
            hide();
        } else if (v.getId() == R.id.bt_filter_reset) {
            LinearLayout parent = (LinearLayout) getFloatContent().findViewById(R.id.lay_group_container);
            int len = parent.getChildCount();

            boolean changed = false;
            for (int i = 0; i < len; i++) {
                View view = parent.getChildAt(i);
                if (view instanceof FilterGridLayout) {
                    // The call comes first so each group is reset even after an earlier group
                    // reported a change.
                    changed = ((FilterGridLayout) view).syncCheckedState(getFloatData(), i) || changed;
                } else if (view instanceof SimpleCheckBox) {
                    SimpleCheckBox simpleCheckBox = (SimpleCheckBox) view;
                    simpleCheckBox.setChecked(false);
                    FilterSortsGson.ExtraItem item = getFloatData().getSorts().extra.get(checkBoxExtraIndex(i - getFloatData().getSorts().items.size()));
                    if ("true".equalsIgnoreCase(extraParams.get(item.filterKey))) {
                        extraParams.remove(item.filterKey);
                        getFloatData().getExtras().remove(item.filterKey);
                        changed = true;
                    }
                }
            }

            if (changed) {
                // Set only when a value actually changed, so a reset of an already empty panel
                // leaves confirm with nothing to do.
                getFloatData().getExtras().putBoolean("KEY_RESET_CHANGED", true);
            }
            GarriraUtils.postDoubleClick(v.getContext(), 300);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void applyCheckedItems(FilterSortState state) {
        // Only style 1007 yields tab items, so other styles return here and keep their title.
        final List<FilterSortsGson.FilterSorts.Items> tabItems = getTabItems();//获取所有tab页签中的选项
        if (tabItems.size() == 0) {
            return;
        }
        // Names of checked options that match a child item with both a key and a value are joined
        // with no separator; with no match the title falls back to filterSortName. Example:
        // matches "A" and "B" give the title "AB".
        StringBuffer sortName = new StringBuffer();
        List<FilterSortState.SortOption> options = state.getCheckedOptions();
        for (FilterSortsGson.FilterSorts.Items item : tabItems) {
            List<FilterSortsGson.FilterSorts.Items> childItems = item.childItems;
            for (FilterSortsGson.FilterSorts.Items childItem : childItems) {
                for (FilterSortState.SortOption option : options) {
                    String optionDisplayName = state.getDisplayName(option);
                    if (TextUtils.equals(childItem.filterSortValueName, optionDisplayName)) {
                        if (StringUtils.isNotEmpty(childItem.filterKey) && StringUtils.isNotEmpty(childItem.filterValue)) {
                            sortName.append(optionDisplayName);
                        }
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(sortName.toString())) {
            state.setTitle(sortName.toString());
        } else {
            state.setTitle(getFloatData().getSorts().filterSortName);
        }
        // The tab view is rebound so it shows the new title.
        View selectedView = tabLayout.getSelectedView();
        if (selectedView != null && selectedView instanceof StateSingleArrowAnim) {
            ((StateSingleArrowAnim) selectedView).bindViewState(state, false);
        }
    }

    /**
     * Maps the position of a checkbox among the checkboxes to its index in the extra list.
     */
    private int checkBoxExtraIndex(int checkBoxIndex) {
        // Counts down only on type "4" items, because && skips the decrement for other types.
        // Example: types [3,4,4] with checkBoxIndex 1 return 2. Returns -1 when there are fewer
        // checkboxes than asked for.
        final List<FilterSortsGson.ExtraItem> extra = getFloatData().getSorts().extra;
        for (int i = 0; i < extra.size(); i++) {
            if (extra.get(i).type.equals("4") && checkBoxIndex-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get the items to show on tab
     */
    private List<FilterSortsGson.FilterSorts.Items> getTabItems() {
        // Items flagged needShowOnTab in a style 1007 panel; other styles get an empty list.
        List<FilterSortsGson.FilterSorts.Items> tabItems = new ArrayList<>();
        FilterSortsGson.FilterSorts sorts = getFloatData().getSorts();
        if ("1007".equals(sorts.filterSortStyle)) {
            for (FilterSortsGson.FilterSorts.Items item : sorts.items) {
                if (item.needShowOnTab) {
                    tabItems.add(item);
                }
            }
        }
        return tabItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (parent instanceof WrapViewList) {
            final List<FilterSortState.SortOption> checkedOptions = getFloatData().getCheckedOptions();
            FilterSortState.SortOption checkedOption = null;
            if (checkedOptions.size() > 0) {
                checkedOption = checkedOptions.get(0);
            }
            boolean changed = checkedOption == null;
            if (!changed && checkedOption.itemIndex != position) {
                checkedOption.setSelected(false);
                changed = true;
            }

            //点击筛选选项后，清除自定义输入的内容
            final List<FilterSortsGson.ExtraItem> extra = getFloatData().getSorts().extra;
            if (extra != null) {
                for (FilterSortsGson.ExtraItem item : extra) {
                    if (extraParams != null && extraParams.containsKey(item.filterKeyBegin)) {
                        extraParams.remove(item.filterKeyBegin);
                        getFloatData().getExtras().remove(item.filterKeyBegin);
                    }
                    if (extraParams != null && extraParams.containsKey(item.filterKeyEnd)) {
                        extraParams.remove(item.filterKeyEnd);
                        getFloatData().getExtras().remove(item.filterKeyEnd);
                    }
                }
            }
            clearRegionInputs();

            if (changed) {
                // The option is looked up by row position with -1 as the second index.
                checkedOption = getFloatData().findOption(position, -1);
                if (checkedOption != null) {
                    checkedOption.setSelected(true);
                }
                scheduleRefresh(null, null);
                syncExtraChecked();
            }

            hide();
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * Clears all region inputs.
     */
    private void clearRegionInputs() {
        // Blanks both fields of every range row; with no group container nothing happens.
        LinearLayout parent = (LinearLayout) getFloatContent().findViewById(R.id.lay_group_container);
        if (parent == null) {
            return;
        }
        final int len = parent.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof FilterRegionLayout) {
                ((FilterRegionLayout) view).setRegionValues("", "");
            }
        }
    }
}
