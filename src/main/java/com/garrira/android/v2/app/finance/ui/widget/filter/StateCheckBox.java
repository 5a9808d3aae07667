/*
 * A frame with a title and an icon-font glyph that joins view-state-driven check groups through
 * ViewStateCheckable, handing most state work to a lazily created CheckStateHelper. setChecked
 * sets the checked flag and state_checked drawable state and mirrors the flag into the helper. The
 * glyph and its color are repainted only in updateCheckState. A click toggles only when toggleable
 * is true, which nothing in this class sets. The helper is released on detach and recreated by the
 * next call that needs it.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.component.R;

public class StateCheckBox extends FrameLayout implements ViewStateCheckable {
	protected boolean checked = false;
	/**
	 * This field is separate from View's own enabled state; when false, setChecked ignores every
	 * call, including those from toggle.
	 */
	protected boolean enabled = true;
	protected boolean toggleable = false;
	TextView titleView = null;
	TextView iconView = null;
	String checkedText;
	String uncheckedText;
	private int uncheckedColor;
	private int checkedColor;
	CheckStateHelper viewStateHelper = null;

	public StateCheckBox(Context context) {
		super(context);
	}

	public StateCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		if (toggleable) {
			toggle();
		}
		return super.performClick();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private static final int[] CHECKED_STATE = new int[] { android.R.attr.state_checked };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.filter_tv_title);
		iconView = (TextView) findViewById(R.id.filter_tv_icon);
		iconView.setTypeface(GlobalApp.iconFont);
		checkedText = getResources().getString(R.string.list_promotion_checked);
		uncheckedText = getResources().getString(R.string.list_promotion_unchecked);
		// No glyph is painted here; iconView keeps its layout text until updateCheckState runs.
		setStateColors(R.color.color_common_2, R.color.color_strong_1);
	}

	public void setStateColors(int uncheckedColorId, int checkedColorId) {
		if (uncheckedColorId != 0) {
			uncheckedColor = getResources().getColor(uncheckedColorId);
		}
		if (checkedColorId != 0) {
			checkedColor = getResources().getColor(checkedColorId);
		}
	}

	/**
	 * Created on first use, and again after a detach has released it. toString also goes through
	 * here, so even logging creates a helper.
	 */
	protected CheckStateHelper getViewStateHelper() {
		if (viewStateHelper == null) {
			viewStateHelper = new CheckStateHelper(this);
		}
		return viewStateHelper;
	}

	@Override
	public String toString() {
		return getViewStateHelper().toString();
	}

	@Override
	public void setViewStateListener(ViewStateListener stateChangeListener) {
		getViewStateHelper().setStateListener(stateChangeListener);
	}

	@Override
	public void applyViewState(ViewState viewState, int rangeId) {
		// Label and text size are applied only when the helper accepts the binding. A
		// smallTextType range sets the title and glyph to 12sp, and nothing here resets that size
		// for other ranges.
		if (getViewStateHelper().bindViewState(viewState, rangeId)) {
			titleView.setText(viewState.getLabel());
			if (rangeId == FilterChangeType.smallTextType) {
				titleView.setTextSize(12);
				iconView.setTextSize(12);
			}
		}
	}

	@Override
	public ViewState getViewState() {
		return getViewStateHelper().getViewState();
	}

	@Override
	public boolean updateCheckState(int newType, int prevType, boolean forceUpdate) {
		// viewstate may forbid check-state change
		int effectType = (forceUpdate ? 2 : getViewStateHelper()
				.dispatchState(newType));
		// forceUpdate takes the effect as 2 without asking the helper. An effect of 2 or 0
		// repaints the glyph, but only when forced or when newType differs from prevType. Any
		// non-zero effect returns true, so an effect of 0 repaints without reporting a change.
		boolean changeToCheckedState = (effectType == 2 || effectType == 0);

		// update view if neccessary
		if (changeToCheckedState && (forceUpdate || prevType != newType)) {
			// The glyph follows the checked field, not newType.
			if (isChecked()) {
				iconView.setText(checkedText);
				iconView.setTextColor(checkedColor);
			} else {
				iconView.setText(uncheckedText);
				iconView.setTextColor(uncheckedColor);
			}
		}

		// notify parent-group: new check state changed
		return (effectType != 0);
	}

	@Override
	public boolean performSelect() {
		// Selection goes entirely through the helper; this method does not touch checked or the
		// glyph itself.
		return getViewStateHelper().toggleChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		if (!enabled) {
			return;
		}
		// The helper's flag is set on every call, even when checked already had this value.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
		getViewStateHelper().setCheckedFlag(checked);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Once the reference is dropped, getViewStateHelper builds a fresh helper if the view is
		// used again; this code does not carry the old helper's listener or state over to it.
		if (viewStateHelper != null) {
			viewStateHelper.release();
			viewStateHelper = null;
		}
	}
}
