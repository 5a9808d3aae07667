/*
 * Shows a row of text tabs, each with an indicator image, inside the ll_tab_layout container.
 * setTitles builds one weighted item per title and marks the first as selected. A tab is selected
 * either by clicking a different tab or through setCurrIndex. Selection shows that tab's indicator
 * in the highlight colour and hides every other indicator, putting those titles in the section
 * info colour. Both paths then pass the new index to the listener. setTitles must run before
 * setCurrIndex, and a listener must be set before either path switches tabs, because both use them
 * directly.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class TabGroupView extends LinearLayout {
    private Context context;
    private LinearLayout tabLayout;
    private LayoutInflater inflater = null;
    /**
     * Index of the selected tab; a click on this tab is ignored.
     */
    private int currentIndex = 0;
    private List<String> titles;
    private List<TabHolder> tabHolders;
    private TabChangeListener listener;

    public TabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.inflater = LayoutInflater.from(context);
        // Inflating into this attaches the layout's children to this view, so the tab container is
        // found through the returned root.
        View view = inflater.inflate(R.layout.kwl_view_tab_group, this);
        tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab_layout);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        this.buildTabs();
    }

    /**
     * 构建TAB
     */
    private void buildTabs() {
        tabHolders = new ArrayList<>();
        for (int i = 0; i < this.titles.size(); i++) {
            // With a null parent, the layout params of the item's root are dropped, which is why
            // each item is added below with explicit weight-1 params.
            View item = inflater.inflate(R.layout.kwl_view_tab_group_item,
                    null);
            TabHolder holder = new TabHolder();
            holder.titleView = (TextView) item.findViewById(R.id.tv_tab_title);
            holder.indicatorView = (ImageView) item
                    .findViewById(R.id.iv_tab_indicate);
            holder.titleView.setText(this.titles.get(i));

            // Only the first tab is marked as selected here, matching currentIndex's starting
            // value of 0.
            if (i == 0) {
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.kwl_highlight_color));
            }
            // Copied to a final local so that each click listener captures its own tab's index.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // All tabs are reset before the clicked one is highlighted, so exactly one
                    // indicator stays visible.
                    if (currentIndex != index) {
                        for (int j = 0; j < tabHolders.size(); j++) {
                            tabHolders.get(j).indicatorView
                                    .setVisibility(View.GONE);
                            tabHolders
                                    .get(j)
                                    .titleView
                                    .setTextColor(context.getResources().getColor(R.color.kwl_section_info_color));
                        }
                        tabHolders.get(index).indicatorView.setVisibility(View.VISIBLE);
                        tabHolders
                                .get(index)
                                .titleView
                                .setTextColor(context.getResources().getColor(R.color.kwl_highlight_color));
                        currentIndex = index;
                        listener.onTabChanged(index);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabHolders.add(holder);
            tabLayout.addView(item, params);
        }
    }

    public void setOnTabChangeListener(final TabChangeListener listener) {
        this.listener = listener;
    }

    public interface TabChangeListener {
        void onTabChanged(int which);
    }

    /**
     * Unlike a click, this runs and notifies the listener even when index is already current. An
     * index outside 0..size-1 makes List.get throw IndexOutOfBoundsException.
     */
    public void setCurrIndex(int index) {
        for (int j = 0; j < tabHolders.size(); j++) {
            tabHolders.get(j).indicatorView
                    .setVisibility(View.GONE);
            tabHolders
                    .get(j)
                    .titleView
                    .setTextColor(context.getResources().getColor(R.color.kwl_section_info_color));
        }
        tabHolders.get(index).indicatorView.setVisibility(View.VISIBLE);
        tabHolders
                .get(index)
                .titleView
                .setTextColor(context.getResources().getColor(R.color.kwl_highlight_color));
        currentIndex = index;
        listener.onTabChanged(index);
    }

    /**
     * Holds the title and indicator views of one tab, stored in the order the tabs were built.
     */
    class TabHolder {
        TextView titleView;
        ImageView indicatorView;
    }
}
