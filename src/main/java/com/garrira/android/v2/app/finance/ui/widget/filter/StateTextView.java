/*
 * A CheckText filter item that uses its own text as the label and takes its checked state from
 * CheckText. Binding, the listener, selection and state dispatch go to a CheckStateHelper created
 * on demand and released on detach. The view also keeps its own copies of the listener and of the
 * last accepted view state and position. getPresenter passes them to a helper rebuilt after
 * reattachment.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garrira.android.common.widget.CheckText;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;

/** 文本开关形式检查器 */
public class StateTextView extends CheckText implements ViewStateCheckable {
    CheckStateHelper presenter = null;
    private ViewStateListener stateListener = null;
    /**
     * Set only when the helper accepted a binding, together with boundPosition.
     */
    private ViewState boundViewState = null;
    private int boundPosition;

    public StateTextView(Context context) {
        // Both shorter constructors chain to the three-argument one, so centre gravity is applied
        // in every case.
        this(context, null, 0);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER);
    }

    protected CheckStateHelper getPresenter() {
        if (presenter == null) {
            presenter = new CheckStateHelper(this);
            if (stateListener != null) {
                presenter.setStateListener(stateListener);
            }
            if (boundViewState != null) {
                presenter.bindViewState(boundViewState, boundPosition);
            }
        }
        return presenter;
    }

    @Override
    public String toString() {
        return getPresenter().toString();
    }

    @Override
    public void setViewStateListener(final ViewStateListener listener) {
        // Stored before getPresenter runs, so a newly built helper already receives it through the
        // restore branch.
        stateListener = listener;
        getPresenter().setStateListener(listener);
    }

    @Override
    public void applyViewState(final ViewState viewState, final int position) {
        if (getPresenter().bindViewState(viewState, position)) {
            boundViewState = viewState;
            boundPosition = position;
            setText(viewState.getLabel());
            // COMPACT shrinks the text to 12sp; other positions keep the current size.
            if (position == FilterChangeType.COMPACT) {
                setTextSize(12);
            }
        }
    }

    @Override
    public ViewState getViewState() {
        return getPresenter().getViewState();
    }

    @Override
    public boolean updateCheckState(int state, int diffs, boolean forceUpdate) {
        // Leaves the view as it is. A forced update counts as 2, and any non-zero result from the
        // helper is returned as true.
        final int check = forceUpdate ? 2 : getPresenter().dispatchState(state);
        return check != 0;
    }

    @Override
    public boolean performSelect() {
        return getPresenter().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // CheckText updates the visual state first. The helper is told only when the view reports
        // itself as checkable.
        if (isCheckable()) {
            getPresenter().setCheckedFlag(checked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Presenter is released on detach. A later getPresenter call builds a fresh helper
        // and restores the listener and bound view state.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

}
