/*
 * A clickable row with a title and an icon-font glyph that acts as a Checkable. A click flips the
 * state, the glyph text and color follow it, and state_checked is added to the drawable state so
 * selector drawables react. bindItemState and refreshItemState derive the state from whether a
 * Bundle holds the extra item's filterKey. The child views, texts and colors are set in
 * onFinishInflate, so these calls and setChecked need inflation to have finished.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;

public class SimpleCheckBox extends LinearLayout implements Checkable {

	protected boolean checked = false;
	/**
	 * When false, setChecked returns at once, so toggle and clicks change nothing.
	 */
	protected boolean checkable = true;
	TextView titleView = null;
	TextView iconView = null;
	String checkedText;
	String uncheckedText;
	private int uncheckedColor;
	private int checkedColor;

	public SimpleCheckBox(Context context) {
		super(context);
		setClickable(true);
	}

	public SimpleCheckBox(Context context, AttributeSet attrs) {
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

    private static final int[] CHECKED_STATE = new int[] {android.R.attr.state_checked};
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the array.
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
		// Colors are loaded before setChecked(false) because that call reads them to paint the
		// first unchecked glyph.
		setStateColors(R.color.color_common_2, R.color.color_strong_1);
		setChecked(false);
	}

	/**
	 * A 0 id leaves that color as it was, so one color can be replaced on its own.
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
		if (!checkable) {
			return;
		}
		// Drawable state is refreshed only on a real change, but the glyph is repainted on every
		// call. This lets setChecked(false) in onFinishInflate draw the first glyph even though
		// checked is already false.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
		if (checked) {
			iconView.setText(checkedText);
			iconView.setTextColor(checkedColor);
		} else {
			iconView.setText(uncheckedText);
			iconView.setTextColor(uncheckedColor);
		}

	}

	/**
	 * The box is checked when any key in extras equals the item's filterKey; the value under that
	 * key is never read. An empty bundle leaves it unchecked.
	 */
	public void bindItemState(FilterSortState filterState, int position, Bundle extras) {
		FilterSortsGson.ExtraItem item = filterState.getSorts().extra.get(position);
		titleView.setText(item.filterSortValueName);
		boolean isSelect = false;
		for (String key : extras.keySet()) {
			if (TextUtils.equals(key, item.filterKey)) {
				isSelect = true;
				break;
			}
		}
		setChecked(isSelect);
	}

	/**
	 * Same key test as bindItemState, but without setting the title, for a row that is already
	 * bound.
	 */
	public void refreshItemState(FilterSortState filterState, int position, Bundle extras) {
		FilterSortsGson.ExtraItem item = filterState.getSorts().extra.get(position);
		boolean isSelect = false;
		for (String key : extras.keySet()) {
			if (TextUtils.equals(key, item.filterKey)) {
				isSelect = true;
				break;
			}
		}
		setChecked(isSelect);
	}

}
