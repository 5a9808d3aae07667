/*
 * A row of dot images marking the current page. The constructor inflates view_indicator into this
 * layout and finds the dot container. setIndicators builds one dot per page, and setIndicatorFocus
 * gives one dot the selected drawable and the rest the unselected one.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrira.android.component.R;

public class PageIndicator extends LinearLayout {

    private LinearLayout indicatorContainer;
    private ImageView[] dots;
    private int selectedDrawable;
    private int unselectedDrawable;
    private Context context;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        ViewGroup v = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_indicator, this);
        indicatorContainer = (LinearLayout) v.findViewById(R.id.indicator_container);
        selectedDrawable = R.drawable.indicator_dot_press;
        unselectedDrawable = R.drawable.indicator_dot_normal;
    }

    public void setIndicators(int count) {
        if (indicatorContainer != null) {
            // Old dots are removed first, so repeated calls rebuild the row instead of adding to
            // it.
            indicatorContainer.removeAllViews();
        }

        int width = context.getResources().getDimensionPixelSize(R.dimen.indicator_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.indicator_margins3);

        dots = new ImageView[count];
        for (int i = 0; i < count; ++i) {
            dots[i] = new ImageView(context);
            // New dots start with indicator_dot_normal, whatever setDrawables chose, until
            // setIndicatorFocus runs.
            dots[i].setBackgroundResource(R.drawable.indicator_dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(margin, 0, margin, 0);
            dots[i].setLayoutParams(layoutParams);
            indicatorContainer.addView(dots[i]);
        }
    }

    public void setDrawables(int selected, int unselected) {
        // Only later setIndicatorFocus calls use these drawables.
        selectedDrawable = selected;
        unselectedDrawable = unselected;
    }

    public void setIndicatorFocus(int idx) {
        // setIndicators must have run with a positive count, because the index is reduced modulo
        // the dot count. Example: index 5 with 3 dots selects dot 2.
        idx = idx % dots.length;

        for (int i = 0; i < dots.length; i++) {
            if (i == idx) {
                dots[i].setBackgroundResource(selectedDrawable);
            } else {
                dots[i].setBackgroundResource(unselectedDrawable);
            }
        }
    }

}
