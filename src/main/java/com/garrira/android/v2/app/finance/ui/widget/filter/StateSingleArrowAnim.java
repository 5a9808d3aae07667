/*
 * A FrameLayout filter item with a title and a single icon-font arrow inside a
 * SingleLineWrapGroup; the arrow turns half a revolution when the checked flag changes. Binding,
 * the listener, selection and state dispatch go to a lazily created CheckStateHelper that is
 * released on detach. Title changes go through setTitleText. After the next layout it removes the
 * title's right padding when the last line is ellipsized. updateCheckState drives syncArrow, which
 * chooses the rotation from the checked flag. onFinishInflate must run first, since it finds the
 * child views and records the padding.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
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

/** 
 * 单箭头动画形式检查器
 */
public class StateSingleArrowAnim extends FrameLayout implements ViewStateCheckable {
    private static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };

    protected boolean checked = false;
    protected boolean checkable = true;
    protected boolean toggleOnClick = false;

    /**
     * Holds the title and the icon, which are both looked up inside it. setTitleText requests its
     * layout so the title is measured again.
     */
    protected SingleLineWrapGroup wrapGroup = null;
    protected TextView titleView = null;
    protected TextView iconView = null;

    /**
     * The title's right padding as inflated, reapplied whenever the title is not ellipsized.
     * Compact binding scales it down.
     */
    private int rightPadding = 0;

    CheckStateHelper presenter = null;

    public StateSingleArrowAnim(Context context) {
        super(context);
    }

    public StateSingleArrowAnim(Context context, AttributeSet attrs) {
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
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init layout widgets
        wrapGroup = (SingleLineWrapGroup) findViewById(R.id.filter_wrap_group);
        titleView = (TextView) wrapGroup.findViewById(R.id.filter_tv_title);
        iconView = (TextView) wrapGroup.findViewById(R.id.filter_tv_icon);

        // Default arrow glyph; setIconSource can replace it.
        iconView.setText(R.string.arrow_filter);
        iconView.setTypeface(GlobalApp.iconFont);

        // Captured before setTitleText first runs, because that method overwrites the padding with
        // either this value or 0.
        rightPadding = titleView.getPaddingRight();
    }

    public void setIconSource(int drawableId) {
        // A zero id keeps the current glyph. The id is resolved with getString, so it must name a
        // string resource.
        if (drawableId != 0) {
            iconView.setText(getResources().getString(drawableId));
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
        // COMPACT sets both title and arrow to 12sp and scales rightPadding by 0.75; for example,
        // 16 px becomes 12. The title is set afterwards, so its padding pass uses the new value.
        if (getPresenter().bindViewState(viewState, position)) {
            if (position == FilterChangeType.COMPACT) {
                titleView.setTextSize(12);
                iconView.setTextSize(12);
                rightPadding = (int) (rightPadding * 0.75f);
            }
            setTitleText(viewState.getLabel());
        }
    }

    /**
     * Same as bindViewState.
     */
    public void bindState(ViewState state, boolean syncState) {
        bindViewState(state, syncState);
    }

    /**
     * A null state does nothing. The label is set even if the helper would reject the state. With
     * syncState, applyViewState runs at the helper's current position.
     */
    public void bindViewState(ViewState state, boolean syncState) {
        if (state != null) {
            setTitleText(state.getLabel());

            if (syncState) {
                applyViewState(state, getPresenter().getPosition());
            }
        }
    }

    private void setTitleText(String text) {
        // TextUtils.equals handles null on either side. An unchanged title skips both the relayout
        // and the padding pass.
        if (!TextUtils.equals(text, titleView.getText())) {
            titleView.setText(text);

            // drop the title's right padding once its last line is ellipsized
            wrapGroup.requestLayout();
            // Posted so it runs after the requested layout, when getLayout reflects the new text.
            // If there is no layout yet (null or zero lines), the normal padding stays; an
            // ellipsized last line gets 0.
            post(new Runnable() {
                @Override
                public void run() {
                    int padding;
                    Layout layout = titleView.getLayout();
                    int lineCount = layout == null ? 0 : layout.getLineCount();
                    if (lineCount > 0) {
                        boolean ellipsed = layout.getEllipsisCount(lineCount - 1) > 0;
                        padding = ellipsed ? 0 : rightPadding;
                    } else {
                        padding = rightPadding;
                    }

                    // setPadding also sets left, top and bottom to 0, replacing any inflated
                    // values on those sides.
                    titleView.setPadding(0, 0, padding, 0);
                }
            });
        }
    }

    @Override
    public ViewState getViewState() {
        return getPresenter().getViewState();
    }

    protected void syncArrow(boolean animation, int state) {
        // The rotation direction comes from the checked flag alone.
        boolean isChecked = isChecked();
        int duration;

        // Forced updates snap a checked arrow to 180 degrees with duration 0 and leave an
        // unchecked one where it is (-1). Ordinary changes animate over 150 ms.
        if (animation) {
            if (isChecked) {
                duration = 0;
            } else {
                duration = -1;
            }
        } else {
            duration = 150;
        }

        if (duration != -1) {
            rotateArrow(isChecked, duration);
        }
    }

    protected void rotateArrow(boolean isChecked, int duration) {
        // An arrow that is not VISIBLE is not animated at all. Checked turns from 0 to 180 degrees
        // and unchecked from 180 to 360, about the centre, and setFillAfter holds the final angle.
        if (iconView.getVisibility() == View.VISIBLE) {
            int from = isChecked ? 0 : 180;
            int to = isChecked ? 180 : 360;

            RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setFillAfter(true);

            iconView.clearAnimation();
            iconView.startAnimation(animation);
        }
    }

    @Override
    public boolean updateCheckState(int state, int diffs, boolean forceUpdate) {
        final int check = forceUpdate ? 2 : getPresenter().dispatchState(state);

        // Compares the whole state with diffs, not a single bit. For example, state 3 with diffs 3
        // leaves the arrow alone, while state 3 with diffs 1 syncs it. A forced update counts as
        // 2, and any non-zero result is returned as true.
        if (check == 2 && (forceUpdate || diffs != state)) {
            syncArrow(forceUpdate, state);
        }

        return check != 0;
    }

    @Override
    public boolean performSelect() {
        return getPresenter().toggleChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // A non-checkable view ignores the call. The drawable state refreshes only on change, but
        // the helper always gets the flag.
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
