/*
 * Draws a vertical column of image dots that marks which page is shown. The constructor inflates a
 * layout into this view and keeps its inner container. setIndicators then rebuilds that many dots,
 * and setIndicatorFocus highlights one of them. setIndicatorFocus reads the array that
 * setIndicators creates, so setIndicators must run first.
 */
package com.garrira.android.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrira.android.component.R;

public class VertivalPageIndicator extends LinearLayout
{
    private Context context;
    /**
     * The indicators.
     */
    private ImageView[] indicators;
    private LinearLayout container;


    public VertivalPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_indicator,
                this
        );
        // The dots go into the container from the inflated layout, not into this view directly,
        // and the container is forced vertical whatever the layout file says.
        container = (LinearLayout) view.findViewById(R.id.indicator_container);
        container.setOrientation(LinearLayout.VERTICAL);
    }
    /**
     * set the indicators
     *
     * @param count indicator count
     */
    public void setIndicators(int count) {
        if (container != null) {
            // Clearing first lets setIndicators be called again with a new count without stacking
            // the old dots under the new ones.
            container.removeAllViews();
        }

        int indicatorsMargins2 = context.getResources().getDimensionPixelSize(R.dimen.indicator_margins2);
        indicators = new ImageView[count];

        for (int i = 0; i < count; i++) {
            indicators[i] = new ImageView(context);
            indicators[i].setBackgroundResource(R.drawable.move1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only top and bottom margins are set, which spaces the dots along the vertical axis.
            params.setMargins(0, indicatorsMargins2, 0, indicatorsMargins2);
            indicators[i].setLayoutParams(params);
            container.addView(indicators[i]);
        }
    }

    /**
     * the indicator focus
     *
     * @param position indicator position
     */
    public void setIndicatorFocus(int position) {
        // Wraps the position onto the dots: with 3 dots, position 7 gives index 1. A negative
        // position gives a negative index, so no dot is highlighted, and with zero dots the modulo
        // throws.
        int indicatorFocusIndex = (position) % indicators.length;
        for (int i = 0; i < indicators.length; ++i) {
            if (i == indicatorFocusIndex) {
                indicators[i].setBackgroundResource(R.drawable.move2);
            }
            else {
                indicators[i].setBackgroundResource(R.drawable.move1);
            }
        }
    }
}
