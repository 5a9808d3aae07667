/*
 * A Checkable view bound to a ViewState that reports changes through ViewStateListener;
 * CheckStateHelper passes it encoded check values.
 */
package com.garrira.android.common.widget.filter;

import android.widget.Checkable;

public interface ViewStateCheckable extends Checkable {
    /**
     * Receives the new and previous values from CheckStateHelper; the last argument is its force
     * flag, set while no earlier update was recorded.
     */
    boolean updateCheckState(int checkedState, int previousState, boolean isInLayout);
    void setViewStateListener(ViewStateListener viewStateListener);
    ViewState getViewState();
    void applyViewState(ViewState viewState, int index);

    default void updateViewState(ViewState viewState, int index) {
        applyViewState(viewState, index);
    }
    boolean performSelect();

    public interface ViewStateListener {
        public boolean onViewStateChange(ViewStateCheckable V, int checkedValues);
    }

    public interface ViewState {
        public int getStateFlags();
        public String getLabel();
        public int getStateType();
        public int getStateValue();

        public void setStateValue(int value);

        default int getViewType() {
            return getStateType();
        }
    }
}
