/*
 * A sort header cell with a name label and an arrow label drawn in the app's icon font. Its
 * checked flag adds state_checked to the drawable state and is mirrored into a lazily created
 * CheckStateHelper. The helper also binds the view state, and its dispatchState result decides
 * whether updateCheckState redraws the arrow. The arrow either switches between two texts or, with
 * animation on, rotates by half a turn.
 */
package com.garrira.android.common.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;

public class StateSortView extends RelativeLayout implements ViewStateCheckable {
    private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
    protected boolean checked = false;
    protected boolean checkable = true;
    protected boolean clickToggle = false;
    protected boolean animate = false;
    //custom view
    TextView nameView = null;
    TextView typeView = null;
    CheckStateHelper helper = null;
    private String textChecked;
    private String textUnchecked;

    public StateSortView(Context context) {
        super(context);
    }

    public StateSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so click listeners see the new checked value.
        if (clickToggle) {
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
        // Generate the new state using the mask states we set
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // The extra slot reserved above holds state_checked.
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both ids, because typeView is used immediately. The default
        // texts are the up and down arrow strings.
        nameView = (TextView) this.findViewById(R.id.tv_sort_name);
        typeView = (TextView) this.findViewById(R.id.tv_sort_type);
        typeView.setTypeface(GarriraApplication.iconFont);
        setTexts(R.string.up_arrow, R.string.down_arrow);
    }

    public void setStateWithAnim(boolean useAnim) {
        animate = useAnim;
    }

    /**
     * 修改图标
     *
     * @param confirmText
     * @param deleteText
     */
    public void setTexts(int confirmText, int deleteText) {
        // A resource id of 0 keeps the current text.
        if (confirmText != 0)
            textChecked = this.getResources().getString(confirmText);
        if (deleteText != 0)
            textUnchecked = this.getResources().getString(deleteText);
    }

    protected CheckStateHelper getHelper() {
        if (helper == null) {
            helper = new CheckStateHelper(this);
        }
        return helper;
    }

    @Override
    public String toString() {
        return getHelper().toString();
    }

    @Override
    public void setViewStateListener(ViewStateListener listener) {
        getHelper().setStateListener(listener);
    }

    @Override
    public void applyViewState(ViewState state, int gd) {
        // The label changes only when the helper accepts the new state.
        if (getHelper().bindViewState(state, gd)) {
            nameView.setText(state.getLabel());
        }
    }

    @Override
    public ViewState getViewState() {
        return getHelper().getViewState();
    }

    protected void updateText(boolean pairChecked, int newState) {
        // Bit 2 of the state means checked.
        boolean check = (newState & 2) == 2;
        if (!animate) {
            if (check) {
                typeView.setText(textChecked);
            } else {
                typeView.setText(textUnchecked);
            }
        } else {
            // A forced update resets the arrow text and snaps the arrow: when checked it rotates
            // with 0 duration, and when unchecked -1 skips the rotation. Otherwise the arrow
            // rotates over 150 ms.
            int duration = 0;
            if (pairChecked) {
                typeView.setText(textUnchecked);
                duration = check ? 0 : -1;
            } else duration = 150;
            if (duration != -1) {
                rotateArrow(check, duration);
            }
        }
    }

    /**
     * 旋转图标
     *
     * @param check
     * @param duration
     */
    protected void rotateArrow(boolean check, int duration) {
        int start = 0, end = 180;
        // Checked turns the arrow from 0 to 180 degrees and unchecked from 180 to 360, so it flips
        // each time; fill-after keeps the final angle.
        if (check) {
            start = 0;
            end = 180;
        } else {
            start = 180;
            end = 360;
        }
        RotateAnimation rotateAnim = new RotateAnimation(start, end,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(duration);
        rotateAnim.setFillAfter(true);
        typeView.clearAnimation();
        typeView.startAnimation(rotateAnim);
    }

    @Override
    public boolean updateCheckState(int newState, int oldState,
                                    boolean forced) {
        // A forced call skips the helper and counts as 2. The arrow changes only when the result
        // is 2 and the call is forced or bit 2 differs: new 3 against old 1 compares 2 with 0, so
        // the arrow updates. Any nonzero result is reported as handled.
        int st = forced ? 2
                : getHelper().dispatchState(newState);
        if (st == 2 && (forced || (newState & 2) != (oldState & 2))) {
            updateText(forced, newState);
        }
        return st != 0;
    }

    @Override
    public boolean performSelect() {
        return getHelper().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored when the view is not checkable. The drawable state refreshes only on a change,
        // but the helper flag is set on every call.
        if (checkable) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
            getHelper().setCheckedFlag(checked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The helper is released on detach and created again on next use.
        if (helper != null) {
            helper.release();
            helper = null;
        }
    }
}
