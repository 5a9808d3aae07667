/*
 * Turns a bound FilterSortsGson into a row of filter and sort tabs and reports the combined query
 * to an OnFilterChangeListener. Some tabs open a floating drop-down panel through the
 * FloatController base: a grid of option groups with checkboxes and confirm and reset buttons, or
 * a single-choice list with numeric range inputs. Choices from the tabs are gathered by each
 * FilterSortState, while checkbox and range values live in extraParams and are mirrored into the
 * current state's extras bundle. Each change posts a dispatch that rebuilds the parameter map and
 * notifies the listener only when that map's JSON differs from the last one sent. Opening a grid
 * panel snapshots the current state, so a reset that is never confirmed can be rolled back when
 * the panel closes.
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
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.FloatBuilder;
import com.garrira.android.common.widget.filter.FloatController;
import com.garrira.android.common.widget.filter.FloatMaskFrame;
import com.garrira.android.common.widget.filter.FloatProvider;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.finance.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.GsonUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.model.FormControlType;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterChangeType;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterGridLayout;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterRegionLayout;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterStyles;
import com.garrira.android.v2.app.finance.ui.widget.filter.SimpleCheckBox;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateCheckBox;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateSingleArrowAnim;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateSingleFilter;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSortPanel extends FloatController<FilterSortState, FloatBuilder>
        implements View.OnClickListener, AdapterView.OnItemClickListener, HorizonalSlideTab.OnTabClickListener,
        ViewStateCheckable.ViewStateListener, FilterRegionLayout.OnEnterKeyClickListener {

    /**
     * Last bound data; bindFilterSorts compares by identity to skip rebuilding the tabs for the
     * same object.
     */
    FilterSortsGson filterSorts = null;
    /**
     * Gates refreshLater; it is false while bindFilterSorts swaps in a new adapter and true once
     * binding ends.
     */
    boolean ready = false;
    HorizonalSlideTab tabLayout = null;

    /**
     * JSON of the last parameter map sent to the listener, used to drop repeated dispatches with
     * equal content.
     */
    String lastQueryString = null;
    OnFilterChangeListener listener = null;

    /**
     * Copy of the current state taken when a grid panel of style 1007 or 1003 opens; confirm
     * clears it, and a close after an unconfirmed reset uses it to restore values.
     */
    FilterSortState pendingState = null;

    /**
     * Checkbox and range values keyed by their filter keys; they are merged into every dispatched
     * map after the tab parameters, so they win on duplicate keys.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * Optional outside listener that receives every frame state and mask visibility event
     * forwarded by this panel.
     */
    MaskFrame.MaskStateListener frameListener = null;

    public FilterSortPanel(FloatMaskFrame frame, OnFilterChangeListener listener) {
        super(frame);
        setListener(listener);
    }

    public void setListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the extra-filter indicator of the StateSingleFilter tab: it shows as checked exactly
     * when that tab's state bundle holds any extras, after the shared tab-state clearing helper
     * runs first.
     */
    private void syncExtraFilterState() {
        FilterStyles.clearTabState(tabLayout, StateSingleFilter.class, true);

        StateSingleFilter stateSingleFilter = FilterStyles.findTabView(tabLayout, StateSingleFilter.class);
        if (stateSingleFilter != null && stateSingleFilter.getViewState() instanceof FilterSortState) {
            stateSingleFilter.setFilterExtraChecked(!((FilterSortState) stateSingleFilter.getViewState()).getExtras()
                    .isEmpty());
        }
    }

    /**
     * Both arguments are ignored. Posting to the tab view's queue defers the dispatch until the
     * current click or state callback has finished updating states, and several calls in one event
     * each post their own run.
     */
    private void refreshLater(String currentProvider, String oldProvider) {
        if (ready) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    dispatchFilterChange();
                }
            });
        }
    }

    /**
     * Walks every tab item in order, lets each FilterSortState append its parameters and query
     * fragment, then adds extraParams. The listener is called only when the map's JSON differs
     * from lastQueryString, so a change that alters only the query string and not the map is not
     * reported.
     */
    private void dispatchFilterChange() {
        HorizonalSlideTab.TabProvider tabProvider = tabLayout.getTabProvider();
        int total = (tabProvider == null? 0: tabProvider.getCount());
        StringBuilder qs = new StringBuilder(32);
        HashMap<String,String> params = new HashMap<String, String>();

        Object tag;
        // Items that are not FilterSortState, such as plain labels, contribute nothing.
        for (int i = 0; i < total; i++) {
            tag = tabProvider.getItem(i);
            if (tag instanceof FilterSortState) {
                FilterSortState state = (FilterSortState) tag;
                state.appendParams(params, qs);
            }
        }
        if(extraParams !=null && extraParams.size()>0){
            params.putAll(extraParams);
        }

        // Removes the final character of the joined fragments; an empty builder is left as it is.
        if (qs.length() > 0) {
            qs.deleteCharAt(qs.length() - 1);
        }

        String qss = GsonUtils.toJson(params);
        String qs_ = qs.toString();
        // The first dispatch always fires because lastQueryString starts null; lastQueryString is
        // still updated when no listener is set.
        if (!qss.equals(lastQueryString)) {
            if (listener != null) {
                listener.onFilterChanged(params, qs_);
            }
            lastQueryString = qss;
        }
    }

    /**
     * Inflates the tab row without a parent, attaches the float frame to the given group and keeps
     * it invisible until a panel is shown; the returned view is what callers place on screen.
     */
    public HorizonalSlideTab createView(Context context, ViewGroup vg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        tabLayout = (HorizonalSlideTab) inflater.inflate(R.layout.filter_tab_container, null);
        // Converts 13sp to pixels and truncates, for example 13sp at a scale of 3.0 gives 39
        // pixels.
        tabLayout.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics()));
        tabLayout.setShouldItemExpand(true);

        attach(vg);
        ViewUtils.setVisibilityIfChanged(floatFrame, View.INVISIBLE);
        return tabLayout;
    }

    /**
     * Rebuilds the tab adapter from the parsed sort list; firstSortId is handed to the parser and,
     * when non-null, also triggers syncing the extra-filter indicator.
     */
    public void bindFilterSorts(FilterSortsGson fss, String firstSortId, boolean forceUpdate) {
        // Precedence reads as (not forced and same object) or null data; in both cases the tab row
        // is hidden and the old adapter stays in place.
        if (!forceUpdate && filterSorts == fss || fss == null) {
            ViewUtils.setVisibilityIfChanged(tabLayout, View.GONE);
        } else {
            ready = false;
            filterSorts = fss;
            List<FilterSortState> sortList = FilterSortState.parse(filterSorts, firstSortId);

            // The panel is passed as the adapter's state listener, so tab state changes come back
            // through onViewStateChange.
            FilterTabAdapter adapter = new FilterTabAdapter(tabLayout.getContext(), sortList, FilterChangeType.DEFAULT, this);
            tabLayout.setTabProvider(adapter, -1);
            tabLayout.setTabClickListener(this);
            tabLayout.setAutoCheckState(false);
            ViewUtils.setVisibilityIfChanged(tabLayout, View.VISIBLE);
            if (firstSortId != null) {
                syncExtraFilterState();
                refreshLater(null, null);
            }
            ready = true;
        }
    }

    /**
     * Handles state changes reported by tab views; it always returns false.
     */
    @Override
    public boolean onViewStateChange(ViewStateCheckable v, int mask) {
        ViewStateCheckable.ViewState state = v.getViewState();
        int vt = state.getViewType();
        if (state instanceof FilterSortState) {
            FilterSortState fss = (FilterSortState) state;
            // View type 4 tabs own a drop-down: checking one shows the panel for its state with
            // builder mode 2 and the sixteen flag, unchecking hides it; every other view type only
            // schedules a dispatch.
            if (vt == 4) {
                if (v.isChecked()) {
                    show(fss, FloatBuilder.create(2).addFlag(FloatBuilder.FLAG_BIT_SIXTEEN));
                } else {
                    hide();
                }
            } else {
                refreshLater(null, null);
            }
        }
        return false;
    }

    /**
     * Lets CheckStateHelper decide the check result first, then closes an open panel when the
     * clicked tab is checked and is neither view type 4 nor 2, so a plain toggle or sort tab
     * dismisses any drop-down.
     */
    @Override
    public boolean onTabItemClick(HorizonalSlideTab tabContainer, View view, int index,
            View newSelectedView, int newSelectedIndex) {
        boolean ret = CheckStateHelper.onTabItemClick(tabContainer, view, index,
                newSelectedView, newSelectedIndex);
        if (view instanceof ViewStateCheckable) {
            int vt = ((ViewStateCheckable) view).getViewState().getViewType();
            if (vt == 4 || vt == 2) {
                // do nothing
            } else if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                hide();
            }
        }
        return ret;
    }

    /**
     * Keeps the base controller's handling and then forwards the same event to frameListener.
     */
    @Override
    public void onStateChanged(MaskFrame frame, int oldState, int newState, boolean cancelable) {
        super.onStateChanged(frame, oldState, newState, cancelable);
        if (frameListener != null) {
            frameListener.onStateChanged(frame, oldState, newState, cancelable);
        }
    }

    /**
     * On close, hides the keyboard, deselects a drop-down tab and settles its label or values; on
     * open, takes the rollback snapshot for grid styles 1007 and 1003.
     */
    @Override
    public void onMaskVisibilityChanged(MaskFrame frame, boolean visible) {
        if(frameListener != null) {
            frameListener.onMaskVisibilityChanged(floatFrame, visible);
        }
        if (!visible) {
            InputMethodUtil.hideSoftInputToken(frame.getWindowToken());
            View view = tabLayout.getSelectedView();
            if (view instanceof ViewStateCheckable) {
                FilterSortState state = (FilterSortState) ((ViewStateCheckable) view).getViewState();
                if (state.getViewType() == 4) {
                    // Deselecting without a callback keeps a closed drop-down from leaving its tab
                    // highlighted.
                    tabLayout.setSelectedTab(-1, false);
                    String style = state.getFilterSorts().filterSortStyle;
                    if ("1000".equals(style)) {
                        String curLabel = state.getLabel();
                        String attrLabel = null;
                        // A fixed custom label is used when any range key of the current state is
                        // set; otherwise the label comes from the selected list option, and the
                        // view is rebound only when the text actually changes.
                        if (hasExtraParams()) {
                            attrLabel = "自定义";
                        } else {
                            attrLabel = state.getOptionLabel(null);
                        }

                        if (attrLabel != null && !attrLabel.equals(curLabel) && view instanceof StateSingleArrowAnim) {
                            state.setLabel(attrLabel);
                            ((StateSingleArrowAnim) view).bindState(state, false);
                        }
                    } else if("1007".equals(style) || "1003".equals(style)){
                        if (pendingState != null) {
                            // The reset flag is present only when reset was pressed and confirm
                            // was not, because confirm clears pendingState before hiding. In that
                            // case the current extras keys are removed from extraParams and the
                            // snapshot's values are copied back in.
                            if(getCurrentState().getExtras().getBoolean("KEY_RESET_CHANGED")) {
                                for (String key : getCurrentState().getExtras().keySet()) {
                                    extraParams.remove(key);
                                }
                                Bundle bundle = pendingState.getExtras();
                                for (String key : pendingState.getExtras().keySet()) {
                                    extraParams.put(key, bundle.getString(key));
                                }
                                // Marks the restored snapshot, whose extras are then non-empty, so
                                // the next open of this panel takes the rebuild branch in
                                // onToggleVisibility.
                                bundle.putBoolean("KEY_RESET_CHANGED",true);
                                ((ViewStateCheckable) view).updateViewState(pendingState, FilterChangeType.DEFAULT);
                            }
                            // The snapshot is used at most once per opening.
                            pendingState = null;
                        } else {
                            syncExtraFilterState();
                        }
                    }
                }
            }
        } else {
            // Cloning can throw; the failure is only printed, which leaves pendingState as it was.
            try {
                FilterSortState state = getCurrentState();
                if (state != null && state.getViewType() == 4) {
                    String style = state.getFilterSorts().filterSortStyle;
                    if ("1007".equals(style) || "1003".equals(style)) {
                        pendingState = (FilterSortState) (state.clone());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * True when extraParams holds the begin or end key of any extra item of the current state; an
     * empty map or a null extra list yields false.
     */
    private boolean hasExtraParams() {
        boolean containsParams = false;
        if(extraParams !=null && extraParams.size()!=0){
            List<FilterSortsGson.ExtraItem> extraItems = getCurrentState().getFilterSorts().extra;
            if(extraItems!=null){
                for(FilterSortsGson.ExtraItem extra : extraItems){
                    if(extraParams.containsKey(extra.filterKeyBegin)){
                        return true;
                    }
                    if(extraParams.containsKey(extra.filterKeyEnd)){
                        return true;
                    }
                }
            }
        }
        return containsParams;
    }

    /**
     * Stops at the first checked child. A StateSingleFilter counts when any option is
     * selected, and a StateCheckBox counts when it is checked.
     */
    public boolean hasCheckedFilter() {
        boolean result = false;
        int childCount = tabLayout.getTabItemCount();
        View child = null;
        ViewGroup container = tabLayout.getTabContainer();
        for (int i = 0; i < childCount; i++) {
            child = container.getChildAt(i);
            if (child instanceof StateSingleFilter) {
                FilterSortState state = (FilterSortState) ((StateSingleFilter) child).getViewState();
                if(state !=null){
                    List<FilterSortState.SortOption> options = state.getOptions();
                    int size = options.size();
                    boolean checked = false;
                    for(int j = 0;j<size;j++ ){
                        FilterSortState.SortOption sortOption = options.get(j);
                        if(sortOption.isSelected()){
                            checked = true;
                            break;
                        }
                    }
                    // Each child overwrites result, so this is safe only because the loop breaks
                    // as soon as one child reports true.
                    result = checked;
                }
            } else if (child instanceof StateCheckBox) {
                result = ((StateCheckBox) child).isChecked();
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /** Closes the panel and leaves no tab selected. */
    public void clearSelection() {
        if (tabLayout != null) {
            tabLayout.selectTab(-1, false);
        }
        hide();
    }

    public void setFrameListener(MaskFrame.MaskStateListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Supplies the panel content per style: grid styles get a grid with confirm and reset buttons,
     * style 1000 gets a single-choice list with range rows, and any other style gets no view.
     */
    @Override
    protected FloatProvider<FilterSortState> createProvider() {

        return new FloatProvider<FilterSortState>() {
            @Override
            public void bindView(FloatMaskFrame floatFrame, FilterSortState data, View v) {
            }

            @Override
            public void layoutView(FloatMaskFrame floatFrame, FilterSortState data, View v, int clientWidth, int clientHeight, int maxHeight, int contentHeight) {
                // Sizes the scroll area to the client height minus 100dp, capped at the list's
                // child count times the first child's height. For example, a client height of
                // 1200px at density 3 gives 900px; five rows of 120px cap it at 600px.
                if (v != null) {
                    // Equal client and content heights mean no resizing is needed.
                    if(clientHeight == contentHeight){
                        return;
                    }
                    WrapViewList listView = (WrapViewList) v.findViewById(R.id.list_view);
                    View lay_VerticalScrollView = v.findViewById(R.id.lay_VerticalScrollView);
                    if (lay_VerticalScrollView != null && listView != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,clientHeight-DensityUtil.dipToPx(100.0F));
                        int itemHeight = 0;
                        if( listView.getChildCount()>0 && listView.getChildAt(0) != null){
                            itemHeight = listView.getChildAt(0).getHeight();
                        }
                        if (params.height > listView.getChildCount() * itemHeight) {
                            params.height = listView.getChildCount() * itemHeight;
                        }
                        // A height of zero, from no rows or a zero-height first row, falls back to
                        // weight 1 so the area fills the remaining space.
                        if (params.height == 0) {
                            params.weight = 1;
                        }

                        lay_VerticalScrollView.setLayoutParams(params);
                        lay_VerticalScrollView.requestLayout();
                    }
                }
            }

            // The panel registers itself as click and item-click listener here, which routes
            // confirm, reset and list picks to onClick and onItemClick.
            @Override
            public View createView(FloatMaskFrame floatFrame, FilterSortState data, Context context) {
                String style = data.getFilterSorts().filterSortStyle;
                View contentView = null;
                if (FilterStyles.isGridStyle(style)) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    contentView = inflater.inflate(R.layout.filter_drop_grid_container, null);
                    contentView.findViewById(R.id.bt_filter_confirm).setOnClickListener(FilterSortPanel.this);
                    contentView.findViewById(R.id.bt_filter_reset).setOnClickListener(FilterSortPanel.this);
                } else if ("1000".equals(style)) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    contentView = inflater.inflate(R.layout.filter_drop_list_container, null);
                    WrapViewList wrapViewList = (WrapViewList) contentView.findViewById(R.id.list_view);
                    wrapViewList.setOnItemClickListener(FilterSortPanel.this);
                    wrapViewList.setDivider(context.getResources().getDrawable(R.drawable.shape_filter_liste_divider));
                }
                return contentView;
            }

            // Rebuilds or refreshes panel content on each show or hide, keeping extraParams in
            // step with the checkbox rows it creates.
            @Override
            public void onToggleVisibility(FloatMaskFrame floatFrame, View view, FilterSortState data, boolean visible) {
                String style = data.getFilterSorts().filterSortStyle;
                if (FilterStyles.isGridStyle(style)) {
                    LinearLayout gridContainer = (LinearLayout) view.findViewById(R.id.lay_group_container);

                    // The extras check runs before the reset flag is removed, so a state marked
                    // only by that flag is still rebuilt.
                    if (visible || !data.getExtras().isEmpty()) {
                        data.getExtras().remove("KEY_RESET_CHANGED");
                        gridContainer.removeAllViews();

                        List<FilterSortsGson.FilterSorts.Items> filterList = data.getFilterSorts().items;
                        int size = filterList.size();
                        LayoutInflater inflater = LayoutInflater.from(view.getContext());
                        for (int i = 0; i < size; i++) {
                            FilterGridLayout itemView = (FilterGridLayout) inflater.inflate(R.layout.filter_drop_grid_group, null);
                            itemView.bindItem(data, i);
                            gridContainer.addView(itemView);
                        }

                        // Checkbox rows are appended after all item groups. The click and refresh
                        // code relies on this order and maps child index minus items.size() to the
                        // extra index with checkBoxExtraIndex.
                        if (data.getFilterSorts().extra != null) {
                            for (int j = 0; j < data.getFilterSorts().extra.size(); j++) {
                                FilterSortsGson.ExtraItem extraItem = data.getFilterSorts().extra.get(j);
                                if (extraItem.type.equals(FormControlType.CHECKBOX.getValue())) {
                                    SimpleCheckBox lay_checkbox = (SimpleCheckBox) inflater.inflate(R.layout.filter_drop_layout_checkbox, null);
                                    // Checkbox state is taken from the current state's extras, and
                                    // extraParams is then made to match each row, adding or
                                    // removing its key.
                                    lay_checkbox.bindItemState(data, j, getCurrentState().getExtras());
                                    if (lay_checkbox.isChecked()) {
                                        extraParams.put(extraItem.filterKey, extraItem.filterValue);
                                    } else {
                                        extraParams.remove(extraItem.filterKey);
                                    }
                                    gridContainer.addView(lay_checkbox);
                                }
                            }
                        }
                    } else {
                        // Refreshes existing rows in place. Checkbox rows sit after all item
                        // groups, so with three items and extras of range, checkbox, checkbox,
                        // child 4 gives checkbox position 1 and extra index 2.
                        for (int w = 0; w < gridContainer.getChildCount(); w++) {
                            View childView = gridContainer.getChildAt(w);
                            if (childView instanceof FilterGridLayout) {
                                ((FilterGridLayout) childView).populateGrid(data, w);
                            }else if (childView instanceof SimpleCheckBox) {
                                ((SimpleCheckBox) childView).refreshItemState(data, checkBoxExtraIndex(w-getCurrentState().getFilterSorts().items.size()), getCurrentState().getExtras());
                            }
                        }
                    }

                } else if ("1000".equals(style)) {
                    WrapViewList wrapViewList = (WrapViewList) view.findViewById(R.id.list_view);
                    // When neither showing nor holding extras, the list panel is left untouched
                    // and the range rows below are not added.
                    if (visible || !data.getExtras().isEmpty()) {
                        ((LinearLayout) view.findViewById(R.id.lay_group_container)).removeAllViewsInLayout();
                        wrapViewList.setExpandAllItem(true);
                        wrapViewList.setExpandAllItemIgnoreMeasureModel(true);
                        List<FilterSortsGson.FilterSorts.Items> items = data.getFilterSorts().items;
                        FilterDropListAdapter adapter = new FilterDropListAdapter(wrapViewList.getContext(), items);
                        wrapViewList.setWrappedAdapter(adapter, false);

                        List<FilterSortState.SortOption> options = data.getOptions();
                        for (int i = 0; i < options.size(); i++) {
                            FilterSortState.SortOption sortOption = options.get(i);
                            // Only the first option tied to a list row is marked checked, matching
                            // the single-choice list.
                            if (sortOption.itemIndex != -1) {
                                wrapViewList.setItemChecked(sortOption.itemIndex, true);
                                break;
                            }
                        }
                    }else{
                        return;
                    }
                    // Range rows are added only for INPUTRANGE extras; the t index passed to
                    // bindExtraItem is the position in the full extra list, not among range rows.
                    if (data.getFilterSorts().extra != null && data.getFilterSorts().extra.size()>0) {
                        LinearLayout lay_group_container = (LinearLayout) view.findViewById(R.id.lay_group_container);
                        lay_group_container.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(view.getContext());
                        for (int t = 0; t < data.getFilterSorts().extra.size(); t++) {
                            if(data.getFilterSorts().extra.get(t).type.equals(FormControlType.INPUTRANGE.getValue())){
                                FilterRegionLayout itemView = (FilterRegionLayout) inflater.inflate(R.layout.filter_drop_list_region, null);
                                // The Enter key listener is set before binding so confirmed input
                                // reaches onEnterKeyClick.
                                itemView.setEnterKeyClickListener(FilterSortPanel.this);
                                lay_group_container.addView(itemView);
                                itemView.bindExtraItem(data, t);
                            }
                        }
                    }
                }
            }

            // Position 1 slides from or to the bottom, position 2 from or to the top; toPositon
            // picks the in or out animation, and any other position gets no animation.
            @Override
            public Animation createAnimation(FloatMaskFrame floatFrame, int fromPosition, boolean toPositon) {
                int anim = 0;
                switch (fromPosition) {
                case 1:
                    anim = toPositon ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
                    break;
                case 2:
                    anim = toPositon ? R.anim.slide_in_from_top : R.anim.slide_out_to_top;
                    break;
                }
                return (anim != 0  && 0 == 0) ? AnimationUtils.loadAnimation(floatFrame.getContext(), anim) : null;
            }
        };
    }

    /**
     * Applies a range row's input: trimmed non-empty values are stored under the begin and end
     * keys in both extraParams and the state's extras, and empty values remove keys only if
     * extraParams held them.
     */
    @Override
    public void onEnterKeyClick(EditText start, EditText end, FilterSortsGson.ExtraItem item, boolean isSure) {
        if (isSure) {
            if(StringUtils.isNotEmpty((CharSequence) start.getEditableText().toString().trim())){
                extraParams.put(item.filterKeyBegin, start.getEditableText().toString().trim());
                getCurrentState().getExtras().putString(item.filterKeyBegin, start.getEditableText().toString().trim());
            }else if(extraParams.containsKey(item.filterKeyBegin)){
                extraParams.remove(item.filterKeyBegin);
                getCurrentState().getExtras().remove(item.filterKeyBegin);
            }

            if(StringUtils.isNotEmpty((CharSequence) end.getEditableText().toString().trim())){
                extraParams.put(item.filterKeyEnd, end.getEditableText().toString().trim());
                getCurrentState().getExtras().putString(item.filterKeyEnd, end.getEditableText().toString().trim());
            }else if(extraParams.containsKey(item.filterKeyEnd)){
                extraParams.remove(item.filterKeyEnd);
                getCurrentState().getExtras().remove(item.filterKeyEnd);
            }

            // A range replaces the list pick, so the selected option is cleared before the
            // dispatch is scheduled.
            updateRangeFilterState();
            refreshLater(null, null);
        }
        // The keyboard and panel close whether or not isSure was set.
        InputMethodUtil.hideSoftInput(start);
        hide();
    }

    /**
     * Clears only the first option of the current state, unchecking its list row when the list has
     * a BaseAdapter and marking it unselected.
     */
    private void updateRangeFilterState(){
        FilterSortState filterSortState = getCurrentState();
        List<FilterSortState.SortOption> options = filterSortState.getOptions();
        if(options !=null && options.size()>0){
            FilterSortState.SortOption select = options.get(0);
            WrapViewList listView = (WrapViewList)getFrame().findViewById(R.id.list_view);
            if(listView !=null && listView.getAdapter() instanceof BaseAdapter){
                listView.setItemCheckedState(select.itemIndex, false, true);
            }
            select.setSelected(false);
        }
    }

    /**
     * Handles the grid panel's confirm and reset buttons between the event trace enter and exit
     * calls.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.bt_filter_confirm) {
            LinearLayout lay_group_container = (LinearLayout)getFrame().findViewById(R.id.lay_group_container);
            int childCount = lay_group_container.getChildCount();
            boolean hasChange = false;
            for (int i = 0; i < childCount; i++) {
                View childView = lay_group_container.getChildAt(i);
                if(childView instanceof FilterGridLayout) {
                    // The call comes before the OR so every group is checked even after a change
                    // has been found.
                    hasChange = ((FilterGridLayout) childView).isItemChecked(getCurrentState(), i) || hasChange;
                }else if (childView instanceof SimpleCheckBox) {
                    SimpleCheckBox itemView = (SimpleCheckBox) childView;
                    FilterSortsGson.ExtraItem extra = getCurrentState().getFilterSorts().extra.get(checkBoxExtraIndex(i-getCurrentState().getFilterSorts().items.size()));
                    // A checkbox changed when its checked state disagrees with whether extraParams
                    // holds its key; both maps are updated to match.
                    if(extraParams.containsKey(extra.filterKey) != itemView.isChecked()){
                        if(itemView.isChecked() ){
                            extraParams.put(extra.filterKey,extra.filterValue);
                            getCurrentState().getExtras().putString(extra.filterKey, extra.filterValue);

                            hasChange = true;
                        }else{
                            extraParams.remove(extra.filterKey);
                            getCurrentState().getExtras().remove(extra.filterKey);

                            hasChange = true;
                        }
                    }
                }
            }
            // The reset flag forces a dispatch even when confirm itself sees no difference from
            // the values reset already removed.
            if (hasChange || getCurrentState().getExtras().getBoolean("KEY_RESET_CHANGED")) {
                refreshLater(null, null);
                applyCheckedItems(getCurrentState());
                syncExtraFilterState();
            }
            // Clearing the snapshot and the flag before hide makes the close path sync the
            // indicator instead of rolling back.
            pendingState = null;
            getCurrentState().getExtras().remove("KEY_RESET_CHANGED");
            TrackingHelper.trackEvent("p2p_transfer", "sure", null, null, null, null);
            hide();
        } else if (v.getId() == R.id.bt_filter_reset) {
            LinearLayout lay_group_container = (LinearLayout)getFrame().findViewById(R.id.lay_group_container);
            int childCount = lay_group_container.getChildCount();
            boolean hasChange = false;
            for (int i = 0; i < childCount; i++) {
                View childView = lay_group_container.getChildAt(i);
                if(childView instanceof FilterGridLayout) {
                    // Same ordering as confirm, so each group syncs its checked state.
                    hasChange = ((FilterGridLayout) childView).syncCheckedState(getCurrentState(), i) || hasChange;
                }else if (childView instanceof SimpleCheckBox) {
                    SimpleCheckBox itemView = (SimpleCheckBox) childView;
                    itemView.setChecked(false);
                    FilterSortsGson.ExtraItem extra = getCurrentState().getFilterSorts().extra.get(checkBoxExtraIndex(i-getCurrentState().getFilterSorts().items.size()));
                    if(extraParams.containsKey(extra.filterKey)){
                        extraParams.remove(extra.filterKey);
                        getCurrentState().getExtras().remove(extra.filterKey);

                        hasChange = true;
                    }
                }
            }
            // Reset leaves the panel open; the flag lets a later confirm dispatch, or a close
            // without confirm restore the snapshot.
            if(hasChange){
                getCurrentState().getExtras().putBoolean("KEY_RESET_CHANGED",true);
            }
            GarriraUtils.postDoubleClick(v.getContext(), 300);
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Builds the tab label from the selected options that match child items shown on the tab,
     * joining labels with no separator: matches A and B give AB. With no match the label falls
     * back to the filter's name, and with no tab items nothing changes.
     */
    private void applyCheckedItems(FilterSortState state) {
        List<FilterSortsGson.FilterSorts.Items> filters = getChildItemsOnTab();
        if(filters.size()==0){
            return;
        }

        StringBuffer sb = new StringBuffer();

        List<FilterSortState.SortOption> options = state.getOptions();
        for (FilterSortsGson.FilterSorts.Items item : filters) {
            for (FilterSortsGson.FilterSorts.Items child : item.childItems) {
                // A label is appended once per matching option and only for children that carry
                // both a key and a value.
                for (FilterSortState.SortOption opt : options) {
                    String label = state.getOptionLabel(opt);
                    if (TextUtils.equals(child.filterSortValueName, label)
                            && StringUtils.isNotEmpty((CharSequence) child.filterKey)
                            && StringUtils.isNotEmpty((CharSequence) child.filterValue)) {
                        sb.append(label);
                    }
                }
            }
        }

        if (StringUtils.isNotEmpty((CharSequence) sb.toString())) {
            state.setLabel(sb.toString());
        } else {
            state.setLabel(getCurrentState().getFilterSorts().filterSortName);
        }
        View view = tabLayout.getSelectedView();
        if(view !=null && view instanceof StateSingleArrowAnim){
            ((StateSingleArrowAnim) view).bindState(state, false);
        }
    }

    /**
     * Only style 1007 returns items, those flagged to show on the tab; other styles return an
     * empty list.
     */
    private List<FilterSortsGson.FilterSorts.Items> getChildItemsOnTab() {
        List<FilterSortsGson.FilterSorts.Items> filters = new ArrayList<FilterSortsGson.FilterSorts.Items>();
        FilterSortsGson.FilterSorts filterSorts = getCurrentState().getFilterSorts();
        if ("1007".equals(filterSorts.filterSortStyle)) {
            for (FilterSortsGson.FilterSorts.Items item: filterSorts.items) {
                if (item.needShowOnTab) {
                    filters.add(item);
                }
            }
        }
        return filters;
    }

    /**
     * Handles a pick in the single-choice list: it clears every range value, selects the picked
     * row and closes the panel.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, index, this);
        if (adapter instanceof WrapViewList) {
            List<FilterSortState.SortOption> options = getCurrentState().getOptions();

            FilterSortState.SortOption option = null;
            if (options.size() > 0) {
                option = options.get(0);
            }
            // A missing first option, or one tied to another row, counts as a change; picking the
            // already selected row does not.
            boolean changed = (option == null);
            if (!changed && option.itemIndex != index) {
                option.setSelected(false);
                changed = true;
            }

            List<FilterSortsGson.ExtraItem> itemList = getCurrentState().getFilterSorts().extra;

            // Range keys are removed from both maps even when the same row was picked, so a list
            // pick always drops range values.
            if(itemList !=null) {
                for (FilterSortsGson.ExtraItem extra : itemList) {
                    if(extraParams !=null && extraParams.containsKey(extra.filterKeyBegin)){
                        extraParams.remove(extra.filterKeyBegin);
                        getCurrentState().getExtras().remove(extra.filterKeyBegin);

                    }
                    if(extraParams !=null && extraParams.containsKey(extra.filterKeyEnd)){
                        extraParams.remove(extra.filterKeyEnd);
                        getCurrentState().getExtras().remove(extra.filterKeyEnd);

                    }
                }
            }
            // Blanks the range inputs on screen so they match the cleared maps.
            clearRangeInputs();

            if (changed) {
                // The option is looked up by row index with -1 as the second index.
                option = getCurrentState().findOption(index, -1);
                if (option != null) {
                    option.setSelected(true);
                }
                refreshLater(null, null);
                syncExtraFilterState();
            }

            // The panel closes after every pick.
            hide();
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /** Maps the position of a checkbox among the checkboxes to its index in the extra list. */
    private int checkBoxExtraIndex(int checkBoxIndex) {
        List<FilterSortsGson.ExtraItem> extra = getCurrentState().getFilterSorts().extra;
        for (int i = 0; i < extra.size(); i++) {
            // Counts checkbox extras down until the wanted position is reached: with extras range,
            // checkbox, checkbox, position 1 returns 2; positions past the last checkbox return
            // -1.
            if (extra.get(i).type.equals(FormControlType.CHECKBOX.getValue()) && checkBoxIndex-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets every range row in the panel's group container to empty text; a frame without that
     * container is ignored.
     */
    private void clearRangeInputs() {
        LinearLayout lay_group_container = (LinearLayout) getFrame().findViewById(R.id.lay_group_container);
        if (lay_group_container != null) {
            int childCount = lay_group_container.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = lay_group_container.getChildAt(i);
                if (childView instanceof FilterRegionLayout) {
                    ((FilterRegionLayout) childView).setRegionValues("","");
                }
            }
        }
    }

    /**
     * Receives the merged parameter map and the joined query string once per distinct map.
     */
    public static interface OnFilterChangeListener {
        void onFilterChanged(Map<String, String> map, String qs);
    }
}
