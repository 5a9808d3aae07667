/*
 * Shows a value and its unit as two TextViews side by side in a horizontal LinearLayout, aligned
 * on their bottom edges. Text, color and size for each come from XML attributes, and unset
 * attributes leave the TextView defaults.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

public class ValueUnitView extends LinearLayout {
    /**
     * Kept to create the child TextViews and to convert sizes in applyStyle.
     */
    private Context context;

    private TextView valueView;
    private TextView unitView;

    private String valueText;
    private String unitText;

    private int valueColor;
    private int unitColor;
    /**
     * Integer attributes in dip; 0 means unset and keeps the TextView default size.
     */
    private int valueSize;
    private int unitSize;

    public ValueUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // defStyle is passed as the default style attribute, so a theme-supplied style can provide
        // any attribute missing from the XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValueUnitView, defStyle, 0);
        valueText = typedArray.getString(R.styleable.ValueUnitView_value_text);
        unitText = typedArray.getString(R.styleable.ValueUnitView_unit_text);
        // 0 is the "unset" default, so a color whose int value is 0 cannot be applied explicitly;
        // applyStyle skips it.
        valueColor = typedArray.getColor(R.styleable.ValueUnitView_value_color, 0);
        unitColor = typedArray.getColor(R.styleable.ValueUnitView_unit_color, 0);
        valueSize = typedArray.getInteger(R.styleable.ValueUnitView_value_size, 0);
        unitSize = typedArray.getInteger(R.styleable.ValueUnitView_unit_size, 0);

        initViews();
    }

    private void initViews() {
        this.setOrientation(HORIZONTAL);
        // Bottom gravity lines both texts up on the bottom edge, so a large value and a small unit
        // share a baseline area.
        this.setGravity(Gravity.BOTTOM);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The value is added before the unit, so the unit appears to its right.
        valueView = new TextView(context);
        this.addView(valueView);

        unitView = new TextView(context);
        this.addView(unitView);

        applyStyle();
    }

    private void applyStyle() {
        if (unitView == null || valueView == null) return;

        if (valueColor != 0)
            valueView.setTextColor(valueColor);
        // The integer is passed through DensityUtil.dipToPx and the result is applied in raw
        // pixels, which keeps the scaling in that helper.
        if (valueSize != 0)
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(context, valueSize));
        // A null or empty text attribute leaves the TextView empty.
        if (StringUtils.isNotEmpty((CharSequence) valueText))
            valueView.setText(valueText);
        if (unitColor != 0)
            unitView.setTextColor(unitColor);
        if (unitSize != 0)
            unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(context, unitSize));
        if (StringUtils.isNotEmpty((CharSequence) unitText))
            unitView.setText(unitText);
    }
}
