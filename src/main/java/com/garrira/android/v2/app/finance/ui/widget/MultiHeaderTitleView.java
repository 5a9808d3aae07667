/*
 * A segmented tab bar: a horizontal row of text tabs built from a TabItem list. The first, middle
 * and last tabs get different backgrounds, and a lone tab gets its own. Backgrounds and text
 * colours come from XML attributes with blue defaults, and the setters can swap them later,
 * restyling tabs that already exist. setItems rebuilds the inner container and preselects one tab.
 * A click goes through onClick into selectTab, which selects the matching tab, clears the others
 * and tells the listener. Each tab carries two tags: its index as an Integer for matching, and its
 * Position under a keyed tag for restyling.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class MultiHeaderTitleView extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;

    /**
     * Null until setItems runs. setItems swaps a null list for an empty one, so selectTab can
     * index the list afterwards.
     */
    private ArrayList<TabItem> items = null;
    /**
     * Created by setItems. While it is null, the background setters only store resource ids and
     * selectTab does nothing.
     */
    private LinearLayout container;

    private ItemSelectListener itemSelectListener;

    /**
     * These hold resource ids, not drawables. textColorBg names a colour state list, read through
     * getColorStateList, so each tab's text colour follows that tab's state.
     */
    private int leftBg;
    private int middleBg;
    private int rightBg;
    private int singleBg;
    private int textColorBg;

    private enum Position {
        SINGLE, LEFT, MIDDLE, RIGHT,
    }

    /**
     * Every constructor runs init, so setItems works whichever constructor built the view.
     */
    public MultiHeaderTitleView(Context context) {
        super(context);
        init(context, null);
    }

    public MultiHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiHeaderTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Each attribute falls back to its blue default resource when it is absent. recycle
        // releases the array once the ids have been copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiHeaderTitleView);
        leftBg = typedArray.getResourceId(R.styleable.MultiHeaderTitleView_multi_header_item_left_bg, R.drawable.selector_tab_left_blue);
        middleBg =
                typedArray.getResourceId(R.styleable.MultiHeaderTitleView_multi_header_item_middle_bg,
                        R.drawable.selector_tab_middle_blue);
        rightBg =
                typedArray.getResourceId(R.styleable.MultiHeaderTitleView_multi_header_item_right_bg,
                        R.drawable.selector_tab_right_blue);
        singleBg =
                typedArray.getResourceId(R.styleable.MultiHeaderTitleView_multi_header_item_single_bg,
                        R.drawable.selector_tab_single_blue);
        textColorBg =
                typedArray.getResourceId(R.styleable.MultiHeaderTitleView_multi_header_item_text_color_bg,
                        R.drawable.action_title_tab_text_blue);

        typedArray.recycle();
    }

    public MultiHeaderTitleView setLeftBg(int resId) {
        this.leftBg = resId;
        updateTabBackground(Position.LEFT, resId);
        return this;
    }

    public MultiHeaderTitleView setMiddleBg(int resId) {
        this.middleBg = resId;
        updateTabBackground(Position.MIDDLE, resId);
        return this;
    }

    public MultiHeaderTitleView setRightBg(int resId) {
        this.rightBg = resId;
        updateTabBackground(Position.RIGHT, resId);
        return this;
    }

    public MultiHeaderTitleView setTextColorBg(int resId) {
        this.textColorBg = resId;
        // A null position makes updateTabBackground reset every tab's text colour instead of a
        // background.
        updateTabBackground(null, resId);
        return this;
    }

    private void updateTabBackground(Position position, int bgResource) {
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            // Tabs are matched by identity against the Position enum stored under the keyed tag,
            // so setLeftBg restyles only the first tab. A lone tab has Position SINGLE, which none
            // of the setters reach.
            if (view instanceof TextView && position == null) {
                ((TextView) view).setTextColor(getResources().getColorStateList(bgResource));
            } else if (view instanceof TextView && view.getTag(R.id.multi_view_item) != null && view.getTag(R.id.multi_view_item) instanceof Position
                    && view.getTag(R.id.multi_view_item) == position) {
                view.setBackgroundResource(bgResource);
            }

        }
    }

    public void setItems(ArrayList<TabItem> items, int checked) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<TabItem>();
        }
        // Each call throws away all children and the old container, so tab state, selection
        // included, starts fresh.
        removeAllViews();
        container = new LinearLayout(getContext());
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The container gets 1 px side margins. The shared params below give each tab weight 1 so
        // the tabs split the width evenly. The single-tab case adds its view with the container's
        // default params instead.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = 1;
        params.rightMargin = 1;
        addView(container, params);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
        params.topMargin = 2;
        params.bottomMargin = 2;
        if (this.items.size() == 1) {
            TextView view = createTab(this.items.get(0), singleBg, 0, Position.SINGLE);
            container.addView(view);
        } else if (this.items.size() >= 2) {
            // Example with three items: index 0 gets leftBg and LEFT, index 1 gets middleBg and
            // MIDDLE, and index 2 gets rightBg and RIGHT. With two items there is no middle tab.
            for (int i = 0; i < this.items.size(); i++) {
                TextView view;
                if (i == 0) {
                    view = createTab(this.items.get(i), leftBg, i, Position.LEFT);
                    container.addView(view, params);
                } else if (i == this.items.size() - 1) {
                    view = createTab(this.items.get(i), rightBg, i, Position.RIGHT);
                    container.addView(view, params);
                } else {
                    view = createTab(this.items.get(i), middleBg, i, Position.MIDDLE);
                    container.addView(view, params);
                }
            }
        }
        // The checked index is passed as a String while the tabs hold Integer tags. selectTab
        // compares their toString values, so "1" matches Integer 1. isInit true selects the tab
        // without calling the listener. An index with no tab selects nothing.
        selectTab(container.getChildAt(checked), String.valueOf(checked), true);
    }

    private TextView createTab(TabItem tab, int bgRes, int index, Position position) {
        TextView textView = (TextView) inflater.inflate(R.layout.multi_header_item_view, null);
        textView.setText(tab.text);
        textView.setClickable(true);
        textView.setEnabled(true);
        // The untagged slot holds the index that selectTab matches on. The Position goes under the
        // keyed slot below, so the two tags do not overwrite each other.
        textView.setTag(Integer.valueOf(index));
        textView.setOnClickListener(this);
        textView.setBackgroundResource(bgRes);
        textView.setTextColor(getResources().getColorStateList(textColorBg));
        textView.setTag(R.id.multi_view_item, position);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls wrap the handler for click tracing.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v instanceof TextView) {
            selectTab(v, v.getTag(), false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void selectTab(View view, Object tag, boolean isInit) {
        if (container != null) {
            int count = container.getChildCount();
            if (tag != null) {
                for (int i = 0; i < count; i++) {
                    View childView = container.getChildAt(i);
                    if (childView != null && childView.getTag() != null) {
                        if (tag.toString().equals(childView.getTag().toString())) {
                            // Tapping the tab that is already selected changes nothing and does
                            // not notify the listener. items.get(i) is correct because child i was
                            // built from list entry i.
                            if (!childView.isSelected()) {
                                childView.setSelected(true);
                                if (itemSelectListener != null && !isInit) {
                                    itemSelectListener.onItemSelected(view, items.get(i), i);
                                }
                            }
                        } else {
                            if (childView.isSelected()) {
                                childView.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Called with the clicked view, its TabItem and its position in the list.
     */
    public interface ItemSelectListener {
        public void onItemSelected(View view, TabItem tab, int position);
    }

    public static class TabItem {
        public String text;
        public int index;

        public TabItem() {
        }

        public TabItem(String text, int index) {
            this.text = text;
            this.index = index;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
