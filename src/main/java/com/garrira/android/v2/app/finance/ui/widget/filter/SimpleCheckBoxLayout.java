/*
 * Checkable row with a title and an icon-font glyph, built only from XML. A click toggles the
 * state, the glyph text and color follow it, and state_checked is merged into the drawable state.
 * Views, texts and colors are read in onFinishInflate, which also paints the unchecked glyph.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;

public class SimpleCheckBoxLayout extends LinearLayout implements Checkable {
	protected boolean checked = false;
	protected boolean checkable = true;
	TextView titleView = null;
	TextView iconView = null;
	String checkedText;
	String uncheckedText;
	private int uncheckedColor;
	private int checkedColor;

	public SimpleCheckBoxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private static final int[] CHECKED_STATE = new int[] { android.R.attr.state_checked };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked fits when merged.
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
		setStateColors(R.color.color_common_2, R.color.color_strong_1);
		setChecked(false);
	}

	/**
	 * A zero id keeps the current color; onFinishInflate sets both colors before the first
	 * setChecked reads them.
	 */
	public void setStateColors(int uncheckedColorId, int checkedColorId) {
		if (uncheckedColorId != 0) {
			uncheckedColor = getResources().getColor(uncheckedColorId);
		}
		if (checkedColorId != 0) {
			checkedColor = getResources().getColor(checkedColorId);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// With checkable false the call is ignored, so toggle and clicks have no effect either.
		if (!checkable) {
			return;
		}
		// The field, glyph and drawable state are all refreshed on every call, even when the value
		// does not change.
		this.checked = checked;
		if (checked) {
			iconView.setText(checkedText);
			iconView.setTextColor(checkedColor);
		} else {
			iconView.setText(uncheckedText);
			iconView.setTextColor(uncheckedColor);
		}
		refreshDrawableState();
	}
}
