/*
 * A ToggleButton whose checked state changes only through setSuccessChecked, so taps and ordinary
 * setChecked calls leave it as it is.
 */
package com.garrira.android.v2.app.finance.ui.widget.autoinvest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class AutoInvestItemButton extends ToggleButton {

    /**
     * The superclass constructor applies android:checked through setChecked, which this class
     * overrides to do nothing, so a checked state set in XML has no effect.
     */
    public AutoInvestItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoInvestItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoInvestItemButton(Context context) {
        super(context);
    }

    // Ignored on purpose: the checked state only changes through setSuccessChecked
    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
    }

    public void setSuccessChecked(boolean checked) {
        // Goes to CompoundButton's setChecked, which refreshes the drawable state and calls the
        // checked-change listener when the value changes.
        super.setChecked(checked);
    }

}
