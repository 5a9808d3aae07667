/*
 * A FrameLayout filter item showing a title, an icon-font filter glyph and a second glyph that
 * setFilterPointVisible shows or hides. Binding, selection and state dispatch are forwarded to a
 * lazily built CheckStateHelper, which is released on detach. The view itself only updates its
 * title, text sizes, checked drawable state and the second glyph's visibility. Unlike the arrow
 * variants, state updates never change how it looks; they only report the helper's result.
 * onFinishInflate must run before the other methods, since it finds the child views.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.component.R;

/**
 * 筛选图标形式检查器
 */
public class StateFundGridFilter extends FrameLayout implements ViewStateCheckable {
    /**
     * Merged into the drawable state while checked, so state-list drawables can match
     * state_checked.
     */
    private static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };

    protected boolean checked = false;
    protected boolean checkable = true;
    /**
     * Starts false, so a click does not toggle the checked state unless a subclass changes this.
     */
    protected boolean toggleOnClick = false;

    TextView titleView;
    TextView iconView;
    TextView iconPointView;

    /**
     * Built lazily by getPresenter and released and nulled on detach; the next call creates a
     * fresh one.
     */
    CheckStateHelper presenter = null;

    public StateFundGridFilter(Context context) {
        super(context);
    }

    public StateFundGridFilter(Context context, AttributeSet attrs) {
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
        // Reserves one extra slot for state_checked so mergeDrawableStates has room.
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
        iconView = (TextView) findViewById(R.id.filter_tv_icon);
        iconPointView = (TextView) findViewById(R.id.filter_tv_icon_point);

        iconView.setTypeface(GlobalApp.iconFont);
        iconPointView.setTypeface(GlobalApp.iconFont);

        iconView.setText(R.string.list_filter);
        iconPointView.setText(R.string.list_check);

        // The second glyph starts hidden.
        setFilterPointVisible(false);
    }

    /**
     * Switches between VISIBLE and INVISIBLE rather than GONE, so the glyph's space stays reserved
     * and the layout does not shift when it appears.
     */
    public void setFilterPointVisible(boolean visible) {
        if (visible) {
            ViewUtils.setVisibilityIfChanged(iconPointView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(iconPointView, View.INVISIBLE);
        }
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
        // Applied only when the helper accepts the binding. COMPACT sets the title to 12sp, the
        // filter glyph to 8sp and the second glyph to 4sp.
        if (getPresenter().bindViewState(viewState, position)) {
            titleView.setText(viewState.getLabel());
            if (position == FilterChangeType.COMPACT) {
                titleView.setTextSize(12);
                iconView.setTextSize(8);
                iconPointView.setTextSize(4);
            }
        }
    }

    /**
     * The label is set at once, even if the helper would reject the state. With syncState,
     * applyViewState then runs at the position the helper already holds, which sets the title
     * again and applies compact sizes if accepted. A null state does nothing.
     */
    public void bindViewState(ViewState state, boolean syncState) {
        if (state != null) {
            titleView.setText(state.getLabel());

            if (syncState) {
                applyViewState(state, getPresenter().getPosition());
            }
        }
    }

    @Override
    public ViewState getViewState() {
        return getPresenter().getViewState();
    }

    @Override
    public boolean updateCheckState(int state, int diffs, boolean forceUpdate) {
        // The view's appearance is left as it is. A forced update counts as 2, and any non-zero
        // result from the helper is returned as true.
        final int check = forceUpdate ? 2 : getPresenter().dispatchState(state);
        return check != 0;
    }

    @Override
    public boolean performSelect() {
        return getPresenter().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored entirely when not checkable. The drawable state refreshes only on change, while
        // the helper always receives the flag.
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
