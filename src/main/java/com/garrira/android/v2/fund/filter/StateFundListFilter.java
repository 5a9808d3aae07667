/*
 * A checkable filter header with a title and an icon-font arrow, drawn in the checked drawable
 * state when its checked flag is set. View-state binding, position and state dispatch are
 * delegated to a CheckStateHelper that is created on demand. When the view is detached, the helper
 * is released and dropped. The listener, bound state and position are kept in fields so a later
 * access can rebuild the helper as it was.
 */
package com.garrira.android.v2.fund.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterChangeType;

public class StateFundListFilter extends FrameLayout implements ViewStateCheckable {

    /**
     * Merged into the drawable state while checked, so state-list backgrounds and text colors
     * switch to their checked variants.
     */
    private static final int[] STATE_CHECKED_SET = new int[]{
            android.R.attr.state_checked
    };

    protected boolean checked = false;
    protected boolean checkable = true;
    /**
     * When false, clicks do not toggle the checked flag; selection then goes through performSelect
     * and the helper.
     */
    protected boolean toggleOnClick = false;

    TextView titleView = null;
    TextView iconView = null;
    CheckStateHelper stateHelper = null;
    ViewStateListener stateListener = null;
    ViewState boundState = null;
    int boundPosition = 0;

    public StateFundListFilter(Context context) {
        super(context);
    }

    public StateFundListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        if (toggleOnClick) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state can be merged without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, STATE_CHECKED_SET);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids; iconView is used right away, and a missing
        // view would fail here.
        titleView = (TextView) findViewById(R.id.filter_tv_title);
        iconView = (TextView) findViewById(R.id.filter_tv_icon);
        iconView.setText(R.string.up_arrow);
        iconView.setTypeface(GlobalApp.iconFont);
    }

    public void setIconSource(int strId) {
        // A zero resource id is ignored and leaves the current arrow text.
        if (strId != 0) {
            iconView.setText(getResources().getString(strId));
        }
    }

    /**
     * Created lazily; released and nulled on detach, then recreated on the next access with the
     * listener, bound view state and checked flag it held before.
     */
    protected CheckStateHelper getStateHelper() {
        if (stateHelper == null) {
            stateHelper = new CheckStateHelper(this);
            if (stateListener != null) {
                stateHelper.setStateListener(stateListener);
            }
            if (boundState != null) {
                stateHelper.bindViewState(boundState, boundPosition);
                stateHelper.setCheckedFlag(checked);
            }
        }
        return stateHelper;
    }

    @Override
    public String toString() {
        return getStateHelper().toString();
    }

    @Override
    public void setViewStateListener(ViewStateListener listener) {
        stateListener = listener;
        getStateHelper().setStateListener(listener);
    }

    private void setStateTitle(String title) {
        titleView.setText(title);
        // Appends "涨幅" unless the label already ends with it, so rebinding never doubles the
        // suffix. For example, "近一月" becomes "近一月涨幅".
        if(title != null && !title.endsWith("涨幅")){
            titleView.append("涨幅");
        }
    }

    @Override
    public void applyViewState(ViewState v, int position) {
        // The title and sizes change only when the helper accepts the binding. The COMPACT
        // position shrinks the title to 12sp and the icon to 10sp.
        if (getStateHelper().bindViewState(v, position)) {
            setStateTitle(v.getLabel());
            if (position == FilterChangeType.COMPACT) {
                titleView.setTextSize(12);
                iconView.setTextSize(10);
            }
        }
    }

    public void bindViewState(ViewState state, boolean apply) {
        if (state != null) {
            setStateTitle(state.getLabel());
            if (apply) {
                // This re-applies at the helper's current position, so the compact sizing stays as
                // it was.
                applyViewState(state, getStateHelper().getPosition());
            }
        }
    }

    @Override
    public ViewState getViewState() {
        return getStateHelper().getViewState();
    }

    @Override
    public boolean updateCheckState(int position, int changeType, boolean addNotify) {
        // With addNotify the helper is not consulted and the result is always true. Otherwise it
        // is true when dispatchState returns non-zero.
        int ret = addNotify ? 2 : getStateHelper().dispatchState(position);
        return ret != 0;
    }

    @Override
    public boolean performSelect() {
        return getStateHelper().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // When not checkable, the call is ignored, and the helper's flag is not touched either.
        // The flag is pushed to the helper even if it is unchanged.
        if (checkable) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
            getStateHelper().setCheckedFlag(checked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (stateHelper != null) {
            // The state and position are saved before release so getStateHelper can rebind them on
            // reattach.
            boundState = stateHelper.getViewState();
            boundPosition = stateHelper.getPosition();
            stateHelper.release();
            stateHelper = null;
        }
    }

}
