package com.garrira.android.common.widget.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 可Check的LinearLayout
 */
public class CheckLinearLayout extends LinearLayout implements Checkable {

    /**
     * One extra drawable state, merged in only while checked. It fills the single slot reserved in
     * onCreateDrawableState.
     */
    private final static int[] checkedStateSet = {
            android.R.attr.state_checked
    };
    protected boolean checked = false;
    protected boolean checkable = true;

    /**
     * Save whether the Checkable should change its checked state  whenever the Button is pressed/clicked.
     */
    protected boolean toggleOnClick = false;

    public CheckLinearLayout(Context context) {
        super(context);
    }

    public CheckLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the checked property
     *
     * @return if the Layout is currently Checked
     */
    @Override
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Toggles the checked state before handling the click when toggleOnClick is set.
     */
    @Override
    public boolean performClick() {
        // Toggle runs before super.performClick, so click listeners already see the new checked
        // state.
        if (this.toggleOnClick) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    /**
     * @see View#onCreateDrawableState(int)
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The +1 reserves room for state_checked. mergeDrawableStates writes into the free tail of
        // this array, so without it the checked state has nowhere to go.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    /**
     * Set the checked status of this layout and all checkable children.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean checked) {
        // If checkable is false, or the state is unchanged, this layout's own state and drawable
        // stay as they are. Checkable children are still set to the requested value either way.
        if (checkable && this.checked != checked) {
            this.checked = checked;
            // Refresh the drawable state.
            refreshDrawableState();
        }
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            }
        }
    }

}
