package com.garrira.android.v2.fund.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrira.android.fund.R;

/**
 * The optional-fund toggle of a search row. Status true means the fund can still be added
 * (not yet optional); false means it is already optional, and the button shows itself selected.
 */
public class OptionalButton extends TextView {

    private boolean addable = true;

    public OptionalButton(Context context) {
        super(context);
        setStatus(true);
    }

    public OptionalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(true);
    }

    public void setStatus(boolean addable) {
        this.addable = addable;
        setSelected(!addable);
        setText(addable ? R.string.fund_optional_add : R.string.fund_optional_added);
    }

    public boolean getStatus() {
        return addable;
    }
}
