/*
 * A FrameLayout filter item that shows a title and two icon-font arrows, and reflects a direction
 * flag taken from bit 2 of the state it is given. A CheckStateHelper holds the bound ViewState,
 * the listener and the checked flag. It is created lazily and dropped on detach. The view forwards
 * binding, selection and state dispatch to it and only redraws itself. updateCheckState is the
 * entry point for state changes: the flag picks the arrow colors and, when setStateWithAnim has
 * switched animation on, a rotation of the arrows' container. onFinishInflate must run before the
 * other methods, since it looks up the child views.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.component.R;

/** 双箭头形式检查器 */
public class StateDoubleArrow extends FrameLayout implements ViewStateCheckable {
    /**
     * One-entry state set merged into the drawable state while checked, so state-list drawables on
     * this view can match state_checked.
     */
    private static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };

    protected boolean checked = false;
    protected boolean checkable = true;
    protected boolean toggleOnClick = false;
    /**
     * Read only by syncArrow. While false, state changes recolor the arrows but never rotate them.
     * It is set through setStateWithAnim.
     */
    protected boolean animated = false;

    /**
     * Parent of the down icon, found in onFinishInflate. Rotations are applied to this container
     * rather than to either icon alone.
     */
    View arrowView = null;
    TextView titleView;
    TextView iconUpView;
    TextView iconDownView;

    /**
     * Filled by setColors. While unchecked, both arrows use activeColor. While checked, each arrow
     * takes one of the two colors depending on bit 2 of the state.
     */
    private int activeColor;
    private int inactiveColor;

    /**
     * Created on first use by getPresenter and released and cleared on detach, so a later call
     * builds a new helper.
     */
    CheckStateHelper presenter = null;

    public StateDoubleArrow(Context context) {
        super(context);
    }

    public StateDoubleArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // toggleOnClick starts false, so by default a click only reaches the click listener and
        // checking goes through performSelect.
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
        // Asks for one spare slot so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.filter_tv_title);
        iconUpView = (TextView) findViewById(R.id.filter_tv_icon_up);
        iconDownView = (TextView) findViewById(R.id.filter_tv_icon_down);
        arrowView = (View) iconDownView.getParent();

        iconDownView.setTypeface(GlobalApp.iconFont);
        iconUpView.setTypeface(GlobalApp.iconFont);

        iconDownView.setText(R.string.list_des_order);
        iconUpView.setText(R.string.list_asc_order);

        // Defaults applied once the icons exist. setColors can be called again later to replace
        // either color.
        setColors(R.color.color_common_2, R.color.color_strong_1);
    }

    public void setStateWithAnim(boolean animation) {
        animated = animation;
    }

    public void setColors(int colorId, int inactiveId) {
        // A resource id of 0 leaves that color as it was, so a caller can replace just one of the
        // two.
        if (colorId != 0)
            activeColor = getResources().getColor(colorId);
        if (inactiveId != 0)
            inactiveColor = getResources().getColor(inactiveId);
    }

    protected CheckStateHelper getPresenter() {
        if (presenter == null) {
            presenter = new CheckStateHelper(this);
        }
        return presenter;
    }

    @Override
    public String toString() {
        return getPresenter().toString();
    }

    @Override
    public void setViewStateListener(final ViewStateListener listener) {
        getPresenter().setStateListener(listener);
    }

    @Override
    public void applyViewState(final ViewState viewState, final int position) {
        // The view changes only when the helper accepts the binding. COMPACT shrinks the title to
        // 12sp and both arrow glyphs to 3sp; other positions keep the inflated sizes.
        if (getPresenter().bindViewState(viewState, position)) {
            titleView.setText(viewState.getLabel());
            if (position == FilterChangeType.COMPACT) {
                titleView.setTextSize(12);
                iconUpView.setTextSize(3);
                iconDownView.setTextSize(3);
            }
        }
    }

    @Override
    public ViewState getViewState() {
        return getPresenter().getViewState();
    }

    private void updateArrowColors(boolean animation, boolean asc) {
        if (asc) {
            iconDownView.setTextColor(activeColor);
            iconUpView.setTextColor(inactiveColor);
        } else {
            iconDownView.setTextColor(inactiveColor);
            iconUpView.setTextColor(activeColor);
        }
    }

    protected void syncArrow(boolean animation, int state) {
        // Bit 2 selects the direction: state 6 gives isAsc true, and state 4 gives false.
        boolean isAsc = (state & 2) == 2;

        updateArrowColors(true, isAsc);
        if (animated) {
            // Forced updates (animation true) jump to the ascending end instantly with duration 0
            // and skip the descending case entirely with -1. Ordinary changes rotate over 150 ms.
            int duration = 0;
            if (animation) {
                if (isAsc) {
                    duration = 0;
                } else {
                    duration = -1;
                }
            } else {
                duration = 150;
            }

            if (duration != -1)
                rotateArrow(isAsc, duration);
        }
    }

    protected void rotateArrow(boolean isAsc, int duration) {
        // Ascending turns from 0 to 180 degrees and descending from 180 to 360, both around the
        // view's centre. setFillAfter keeps the end angle, and clearAnimation first cancels any
        // rotation still running.
        int from = isAsc ? 0 : 180;
        int to = isAsc ? 180 : 360;

        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);

        arrowView.clearAnimation();
        arrowView.startAnimation(animation);
    }

    @Override
    public boolean updateCheckState(int state, int diffs, boolean forceUpdate) {
        // forceUpdate bypasses the helper and is treated as the result 2; otherwise the helper's
        // dispatch result decides. Only 2 redraws anything, and any non-zero result is returned as
        // true.
        final int check = forceUpdate ? 2 : getPresenter().dispatchState(state);

        if (check == 2) {
            // The arrow syncs only when forced or when bit 2 differs between state and diffs, for
            // example state 2 with diffs 0.
            if (forceUpdate || (state & 2) != (diffs & 2)) {
                syncArrow(forceUpdate, state);
            }
            // Unchecked shows both arrows in activeColor. Checked recolors them by direction,
            // after syncArrow has already run.
            if (!isChecked()) {
                iconUpView.setTextColor(activeColor);
                iconDownView.setTextColor(activeColor);
            } else {
                updateArrowColors(false, (state & 2) == 2);
            }
        }

        return check != 0;
    }

    @Override
    public boolean performSelect() {
        return getPresenter().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // A non-checkable view ignores the call completely. The drawable state is refreshed only
        // on an actual change, but the helper is told the flag every time.
        if (this.checkable) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }

            getPresenter().setCheckedFlag(checked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

}
