/*
 * Hosts a single list row view and adds a checked state to it. The content is measured to the full
 * width the parent gives and takes its height from its fixed layout height or from its own
 * measurement; it then fills the whole bounds. When the content is itself Checkable, it holds the
 * checked state. Otherwise the checked field holds it, and the state_checked drawable state is
 * added so the content, which duplicates its parent's state, can draw it.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;

public class CheckableItemView extends ViewGroup implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	/**
	 * Local checked state. It is used when the content is not Checkable, and it only changes while
	 * checkable is true.
	 */
	protected boolean checked = false;
	protected boolean checkable = true;
	/**
	 * When true, each click toggles the checked state after the click listener has run.
	 */
	protected boolean clickToggles = false;

	View content;

	CheckableItemView(Context context) {
		super(context);
	}

	public void setCheckAble(boolean checkable) {
		this.checkable = checkable;
	}

	public void setClickCheckAble(boolean clickCheckable) {
		this.clickToggles = clickCheckable;
	}

	@Override
	public boolean performClick() {
		// super.performClick runs the click listener first, so CheckableAdapter's listener updates
		// its bit before the toggle below changes the view.
		boolean handled = super.performClick();
		if (clickToggles) {
			toggle();
		}
		return handled;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// 为选中状态预留一个位置
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			// mergeDrawableStates needs the spare slot reserved by extraSpace + 1.
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	/**
	 * 获得ListView Item
	 *
	 */
	public View getItem() {
		return content;
	}

	/**
	 * 填充内容
	 */
	void setContent(View content) {
		if (content == null) {
			throw new NullPointerException("List view item must not be null.");
		}
		// Passing the same content again skips re-adding it but still syncs the checked state
		// below.
		if (this.content != content) {
			removeView(this.content);
			this.content = content;

			final ViewParent vp = content.getParent();
			// addView rejects a child that already has a parent, so the content is first detached
			// from any other ViewGroup.
			if (vp != null && vp != this) {
				if (vp instanceof ViewGroup) {
					final ViewGroup wrapper = (ViewGroup) vp;
					wrapper.removeView(content);
				}
			}

			// The content then mirrors this view's pressed and checked drawable states.
			content.setDuplicateParentStateEnabled(true);

			addView(content);
		}

		if (this.content instanceof Checkable) {
			((Checkable) this.content).setChecked(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = 0;

		// Measure content to fill current ListView width
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

		final LayoutParams lp = content.getLayoutParams();
		// lp.height > 0 means a fixed pixel height; MATCH_PARENT, WRAP_CONTENT and 0 all fall to
		// the unspecified branch. For a width of 720 and a layout height of 96, the content is
		// measured at exactly 720 by 96 and this view reports the same size.
		if (lp != null && lp.height > 0) {
			final int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			content.measure(childWidthSpec, childHeightSpec);
		} else {
			// No fixed height: let the content measure its own height
			final int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(childWidthSpec, childHeightSpec);
		}
		heightSize += content.getMeasuredHeight();
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
		int width = getWidth();
		int height = getHeight();
		content.layout(0, 0, width, height);
	}

	/*
	 * Interface Checkable
	 */
	@Override
	public boolean isChecked() {
		// A Checkable content takes precedence over the local field.
		if (content instanceof Checkable) {
			return ((Checkable) content).isChecked();
		}
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The content is updated even when checkable is false. The local field and the drawable
		// state change only when checkable is true and the value differs.
		if (content instanceof Checkable) {
			((Checkable) content).setChecked(checked);
		}
		if (checkable) {
			if (checked != this.checked) {
				this.checked = checked;
				refreshDrawableState();
			}
		}
	}

	@Override
	public void toggle() {
		// Uses isChecked, so the content's state decides the toggle when the content is Checkable.
		setChecked(!isChecked());
	}
}
