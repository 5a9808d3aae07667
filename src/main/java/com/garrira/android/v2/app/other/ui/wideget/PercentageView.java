/*
 * Builds a horizontal row of seven text views, in order title, prefix, unit, separator, range
 * value, range unit and suffix, and fills them from a PercentageData holder. bind first blanks all
 * texts and hides the separator, then sets only parts whose strings are non-empty, so a field left
 * null or empty shows nothing. Text sizes are applied in pixels. A range text turns on the ~
 * separator and repeats the unit after the range value; e.g. prefix 3, unit %, range 5 shows
 * 3%~5%.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

public class PercentageView extends LinearLayout {
    // title
    private TextView titleView;
    private TextView prefixView;
    private TextView unitView;
    private TextView separatorView;
    private TextView rangeValueView;
    private TextView rangeUnitView;
    private TextView suffixView;

    public PercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void bind(PercentageData data) {
        // A null holder leaves the previous contents in place.
        if (null != data) {
            resetViews();
            // title
            if (StringUtils.isNotEmpty((CharSequence) data.titleText)) {
                // Title and suffix share titleTextColor and titleTextSize; the value parts use
                // textColor with mainTextSize, unitTextSize or separatorTextSize.
                titleView.setTextColor(data.titleTextColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.titleTextSize);
                titleView.setText(data.titleText);
            }
            // fixed
            if (StringUtils.isNotEmpty((CharSequence) data.prefixText)) {
                prefixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.mainTextSize);
                prefixView.setTextColor(data.textColor);
                prefixView.setText(data.prefixText);
            }
            // unit
            if (StringUtils.isNotEmpty((CharSequence) data.unitText)) {
                unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.unitTextSize);
                unitView.setTextColor(data.textColor);
                unitView.setText(data.unitText);
            }
            // separator
            if (StringUtils.isNotEmpty((CharSequence) data.rangeText)) {
                separatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.separatorTextSize);
                separatorView.setTextColor(data.textColor);
                separatorView.setText("~");
                rangeValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.mainTextSize);
                rangeValueView.setTextColor(data.textColor);
                rangeValueView.setText(data.rangeText);
                // The range unit reuses unitText, so when a range is shown the unit appears on
                // both sides or on neither.
                if (StringUtils.isNotEmpty((CharSequence) data.unitText)) {
                    rangeUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.unitTextSize);
                    rangeUnitView.setTextColor(data.textColor);
                    rangeUnitView.setText(data.unitText);
                }
                separatorView.setVisibility(View.VISIBLE);
            } else {
                separatorView.setVisibility(View.GONE);
            }
            // suffix
            if (StringUtils.isNotEmpty((CharSequence) data.suffixText)) {
                suffixView.setTextColor(data.titleTextColor);
                suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.titleTextSize);
                suffixView.setText(data.suffixText);
            }
        }
    }

    /**
     * Unused parts are emptied rather than hidden; only the separator is hidden, because its ~
     * text is never cleared.
     */
    private void resetViews() {
        if (titleView != null) {
            titleView.setText("");
        }
        if (prefixView != null) {
            prefixView.setText("");
        }
        if (unitView != null) {
            unitView.setText("");
        }
        if (rangeValueView != null) {
            rangeValueView.setText("");
        }
        if (rangeUnitView != null) {
            rangeUnitView.setText("");
        }
        if (separatorView != null) {
            separatorView.setVisibility(View.GONE);
        }
        if (suffixView != null) {
            suffixView.setText("");
        }
    }

    /**
     * Each part is bottom-aligned so texts of different sizes line up along the bottom; the
     * separator is centered vertically with 5 dp on each side.
     */
    private void initViews(Context context) {
        this.setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(titleView, lps);

        prefixView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(prefixView, lps);

        unitView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(unitView, lps);

        separatorView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        lps.leftMargin = lps.rightMargin = DensityUtil.dip2px(getContext(), 5f);
        this.addView(separatorView, lps);

        rangeValueView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(rangeValueView, lps);

        rangeUnitView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(rangeUnitView, lps);

        suffixView = new TextView(context);
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM;
        this.addView(suffixView, lps);
    }

    /**
     * Holder that callers fill field by field; sizes are pixel values and colors are color ints as
     * passed to TextView.setTextColor.
     */
    public static class PercentageData {
        public String titleText;
        public String prefixText;
        public String unitText;
        public String rangeText;
        public String suffixText;
        public int mainTextSize;
        public int titleTextSize;
        public int unitTextSize;
        public int separatorTextSize;
        public int textColor;
        public int titleTextColor;
    }
}
