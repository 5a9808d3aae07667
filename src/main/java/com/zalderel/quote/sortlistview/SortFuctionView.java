/*
 * RadioButton used as a sort tab that carries a name, an index and a direction, all read from the
 * sortFuction styleable attributes. Its radio circle is replaced by a transparent drawable, so
 * only the text and an optional right-hand arrow set by setSortArrow show. toggle records a
 * direction of 0 or 1 on each tap.
 */
package com.zalderel.quote.sortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalderel.quote.R;

/** 行情排序控件 */
public class SortFuctionView extends RadioButton {

	private String sortName;
	private int sortIndex;
	private int sortDirection;

	public SortFuctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.sortFuction);
		sortIndex = ta.getInteger(R.styleable.sortFuction_sortIndex, 0);
		sortName = ta.getString(R.styleable.sortFuction_sortName);
		/** 获取默认排序 */
		int defaultSoft = ta.getInteger(R.styleable.sortFuction_defaultSort, 0);
		// Any nonzero defaultSort starts the tab checked with direction 1; 0 or a missing
		// attribute leaves it unchecked with direction 0.
		if (defaultSoft == 0) {
			sortDirection = 0;
		} else {
			sortDirection = 1;
			setChecked(true);
		}
		// Recycling hands the TypedArray back for reuse, so it has to come after all the attribute
		// reads.
		ta.recycle();
		Drawable foreground = getResources().getDrawable(
				android.R.color.transparent);
		setButtonDrawable(foreground);
	}

	public SortFuctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.sortFuction);
		sortIndex = ta.getInteger(R.styleable.sortFuction_sortIndex, 0);
		sortName = ta.getString(R.styleable.sortFuction_sortName);
		/** 获取默认排序 */
		int defaultSoft = ta.getInteger(R.styleable.sortFuction_defaultSort, 0);
		if (defaultSoft == 0) {
			sortDirection = 0;
		} else {
			sortDirection = 1;
			setChecked(true);
		}
		ta.recycle();
		Drawable foreground = getResources().getDrawable(
				android.R.color.transparent);
		setButtonDrawable(foreground);
	}

	@Override
	public void toggle() {
		// The direction reflects the state before the tap: tapping a tab that is already checked
		// sets 1, and tapping an unchecked one sets 0. RadioButton's own toggle then checks an
		// unchecked tab and leaves a checked one checked.
		if (isChecked()) {
			sortDirection = 1;
		} else {
			sortDirection = 0;
		}
		super.toggle();
	}

	public String getName() {
		return sortName;
	}

	public void setName(String sortName) {
		this.sortName = sortName;
	}

	public int getIndex() {
		return sortIndex;
	}

	public void setIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
		// Normalises the value to 0 or 1; for example, 2 and -1 both become 1.
		if (this.sortDirection == 0) {
			this.sortDirection = 0;
		} else {
			this.sortDirection = 1;
		}
	}


	public void setSortArrow(int res) {
		if (res == 0) {
			setCompoundDrawables(null, null, null, null);
		} else {
			// setCompoundDrawables draws with the drawable's own bounds, so they are first set to
			// its minimum size. A res of 0 removes any arrow.
			Drawable d = getResources().getDrawable(res);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			setCompoundDrawables(null, null, d, null);
		}
	}

}
