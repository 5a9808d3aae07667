/*
 * A bottom bar with four tabs, found by fixed ids after inflating view_bottombar. Each tab has an
 * icon text view drawn with GlobalApp.iconFont, a label and a container layout. A click on any
 * container goes to one shared listener, but the view passed to it is that tab's icon view, so the
 * listener tells tabs apart by the icon view it receives. setCorner shows or hides a separate
 * corner hint image.
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BottomBar extends LinearLayout {

    /**
     * The size 4 matches the three id arrays in initViews, so adding a tab means growing these
     * arrays and those lists together.
     */
    protected TextView[] iconViews = new TextView[4];
    protected RelativeLayout[] tabLayouts = new RelativeLayout[4];
    protected TextView[] labelViews = new TextView[4];
    protected ImageView cornerHintView;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bottombar, this);

        int[] iconResArray = new int[]{R.id.ib_bottombar1, R.id.ib_bottombar2, R.id.ib_bottombar3, R.id.ib_bottombar4};
        int[] textResArray = new int[]{R.id.tv_bottombar1, R.id.tv_bottombar2, R.id.tv_bottombar3, R.id.tv_bottombar4};
        int[] tabResArray = new int[]{R.id.layout_bottombar1, R.id.layout_bottombar2, R.id.layout_bottombar3,
                R.id.layout_bottombar4};
        for (int i = 0, len = iconResArray.length; i < len; i++) {
            iconViews[i] = (TextView) findViewById(iconResArray[i]);
            iconViews[i].setTypeface(GlobalApp.iconFont);
            labelViews[i] = (TextView) findViewById(textResArray[i]);
            tabLayouts[i] = (RelativeLayout) findViewById(tabResArray[i]);
            // The tag stores the tab's position, 0 to 3.
            tabLayouts[i].setTag(i);
        }

        cornerHintView = (ImageView) findViewById(R.id.btn_conerhint);
    }

    /**
     * No tab reacts to clicks until this is called. The listener must be non-null, because onClick
     * calls it without a check.
     */
    public void setTabClickListeners(View.OnClickListener listener, Activity activity) {
        for (int i = 0, len = tabLayouts.length; i < len; i++) {
            tabLayouts[i].setOnClickListener(new TabClickListener(i, listener, activity));
        }
    }

    public void initViews(View.OnClickListener listener, Activity activity) {
        setTabClickListeners(listener, activity);
    }

    /**
     * Any nonzero value shows the hint, for example 5 or -1; only 0 hides it.
     */
    public void setCorner(int value) {
        if (cornerHintView != null) {
            cornerHintView.setVisibility(value == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private int index = 0;
        private OnClickListener listener;
        private Activity activity;

        public TabClickListener(int index, OnClickListener listener, Activity activity) {
            this.index = index;
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Swaps the clicked container for the tab's icon view before forwarding, so the shared
            // listener sees, for example, iconViews[1] when the second tab is tapped.
            v = iconViews[index];
            if (index == 2) {

            }
            listener.onClick(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
