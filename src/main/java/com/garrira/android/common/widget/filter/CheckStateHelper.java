/*
 * Keeps one ViewStateCheckable's check state in step with its bound ViewState. The state value's 1
 * bit means checked and its 2 bit is the negative flag. bindViewState loads the value and sets
 * enabled and checked. toggleChecked and setCheckedFlag change bits and push them through
 * updateCheckState, and dispatchState hands a value to the listener or stores it. The static
 * methods uncheck other tab items on a click.
 */
package com.garrira.android.common.widget.filter;

import android.view.View;
import android.widget.LinearLayout;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.filter.ViewStateCheckable.ViewState;
import com.garrira.android.common.widget.filter.ViewStateCheckable.ViewStateListener;

public class CheckStateHelper {
    /**
     * A currentState of -1 means no value and is read as 0 when bits change; a previousState of -1
     * forces setCheckedFlag's update.
     */
    private int position = 0, previousState = -1, currentState = -1;
    private ViewStateCheckable target = null;
    private ViewState viewState = null;
    ViewStateListener stateListener = null;

    public CheckStateHelper(ViewStateCheckable target) {
        this.target = target;
    }

    public void setStateListener(ViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A null viewState returns false, and a value of -1 only disables the view; otherwise, for
     * example, 5 checks, 6 unchecks, 4 becomes 0, and 7 becomes 0 only when the state type is 2.
     */
    public boolean bindViewState(ViewState viewState, int position) {
        boolean valid = viewState != null;
        if (valid) {
            this.position = position;
            this.viewState = viewState;
            this.currentState = this.viewState.getStateValue();
            if(this.currentState == -1) {
                if(target instanceof View) {
                    ((View) target).setEnabled(false);
                }
            }else {
                if(target instanceof View) {
                    ((View) target).setEnabled(true);
                }
                // low two bits of the state value
                int branchType = currentState & 3;
                if(branchType == 0){
                    currentState = 0;
                }else if(branchType == 3 && this.viewState.getStateType() == 2){
                    currentState = 0;
                }
                target.setChecked((currentState & 1) == 1);
            }
        }
        return valid;
    }

    public int getPosition() {
        return position;
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Returns 1 if the listener accepts the value, 2 if it was instead written into a ViewState
     * that held a different value, and 0 otherwise.
     */
    public int dispatchState(int checkedValues) {
        boolean result = stateListener != null && stateListener.onViewStateChange(target, checkedValues);
        int state = result ? 1 : 0;
        if (!result && viewState != null && viewState.getStateValue() != checkedValues) {
            viewState.setStateValue(checkedValues);
            state = 2;
        }

        return state;
    }

    /**
     * Types 2 and 4 flip the Checkable; type 3 flips the 2 bit and returns updateCheckState's
     * result, e.g. 1 becomes 3, and -1 becomes 2 with a previous value of 0; other types return
     * false.
     */
    public boolean toggleChecked() {
        int viewStateType = viewState==null ? -1 : viewState.getStateType();
        boolean isCheckType = viewStateType == 2 || viewStateType == 4;
        boolean handled = false;
        if(isCheckType) {
            target.setChecked(!target.isChecked());
            handled = true;
        }else {
            boolean isInvertType = viewStateType == 3;
            if(isInvertType) {
                int stateValue = currentState == -1 ? 0 : currentState;
                previousState = currentState;
                // toggle the negative bit
                if((stateValue & 2) == 2){
                    currentState = stateValue & ~2;
                }else {
                    currentState = stateValue | 2;
                }

                handled = target.updateCheckState(currentState, stateValue, false);
            }
        }
        return handled;
    }

    /**
     * Calls the target only on a change or while previousState is -1, e.g. 2 with checked true
     * gives updateCheckState(3, 2, force); an old value of -1 keeps previousState at -1, so the
     * next call is forced too.
     */
    public void setCheckedFlag(boolean checked) {
        boolean force = (previousState == -1);
        int oldState = currentState;
        int iniNegativeState = currentState == -1 ? 0 : currentState;
        if (checked) {
            currentState = iniNegativeState | 1;
        } else {
            currentState = iniNegativeState & ~1;
        }

        if (currentState != oldState || force) {
            previousState = oldState;
            target.updateCheckState(currentState, oldState, force);
        }
    }

    public void release() {
        target = null;
        viewState = null;
        stateListener = null;
    }

    /**
     * Returns true only for a checkable view that is checked or of type 2 or 4, which is selected
     * after a type 4 view unchecks other type-4 items; otherwise a single-select tab unchecks the
     * others unless the type is 2.
     */
    public static boolean onTabItemClick(HorizonalSlideTab frameLayout, View view, int index, View oldView, int oldIndex) {
        ViewStateCheckable targetChecked = view instanceof ViewStateCheckable ? (ViewStateCheckable) view : null;
        int viewType = targetChecked != null && targetChecked.getViewState() != null ? targetChecked.getViewState().getStateType() : -1;
        boolean changed = false;
        if(targetChecked != null && (targetChecked.isChecked() || viewType == 2 || viewType == 4)) {
            if(viewType == 4) {
                resetOtherItems(frameLayout.getTabContainer(), view, viewType);
            }
            targetChecked.performSelect();
            changed = true;
        }else {
            if(!frameLayout.isMultiSelect()) {
                frameLayout.getTabItemCount();
                LinearLayout container = frameLayout.getTabContainer();
                if(viewType != 2) {
                    resetOtherItems(container, view, viewType);
                }
            }
        }

        return changed;
    }

    /**
     * Every checkable child needs a ViewState; a type-4 target unchecks only other checked type-4
     * items, while any other type unchecks every checked item except those of type 2.
     */
    public static void resetOtherItems(LinearLayout container, View target, int targetType) {
        int indexCount = container.getChildCount();
        boolean isInvert = targetType == 4;
        for (int i = 0; i < indexCount; i++) {
            View currentView = container.getChildAt(i);
            if(currentView != target && currentView instanceof ViewStateCheckable) {
                ViewStateCheckable currentCheckable = (ViewStateCheckable) currentView;
                int currentType = currentCheckable.getViewState().getStateType();
                if(currentCheckable.isChecked()) {
                    if (isInvert) {
                        if(currentType == 4){
                            currentCheckable.setChecked(false);
                        }
                    }else if(currentType != 2) {
                        currentCheckable.setChecked(false);
                    }
                }
            }
        }
    }
}
