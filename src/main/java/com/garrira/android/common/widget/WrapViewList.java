/*
 * Extends ListView with optional full-height measuring, a height cap and its own record of the
 * single checked position. performItemClick and setItemChecked change that record through
 * updateCheckedPosition, which notifies the registered listener, setAdapter resets it, and the
 * selected-item getters return it in single choice mode. Plain adapters can be wrapped in
 * CheckableAdapter, whose check mode keeps check state in the adapter, and CheckableItemView rows
 * are unwrapped before the framework handles a click.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * ListView，支持展开 ListView 内所有项，支持设置最大高度<br>
 * 	设置{@link #setExpandAllItem(boolean)}，设置是否需要展开 ListView 内所有项<br>
 *  设置{@link #setMaxHeight(int)}，设置最大高度<br>
 * 
 * <p>若ListView的Adapter包装成{@link CheckableAdapter}，且{@link CheckableAdapter#isCheckMode()}返回true<br>
 *  则可以支持勾选模式列表显示
 * <p>若ListView的Adapter不是{@link CheckableAdapter}，但设置了{@link #setChoiceMode(int)}，
 * 且值为{@link ListView#CHOICE_MODE_SINGLE}，则可以支持单选列表显示
 * 
 * 设置{@link #setOnItemCheckedChangedListener(OnItemSelectedListener)}<br>
 * 可以接收勾选事件，得到被选项的position和选中状态
 *  
 * @see #onMeasure(int, int)
 * 
 * @see android.widget.ListView android.widget.ListView
 */
public class WrapViewList extends ListView {
	
	// 展开所有项，此时无法使用ListView的item复用
	public boolean	expandAllItem = false;
	// 展开所有项时，无视父容器布局参数的Measure模式
	public boolean  expandAllItemIgnoreMeasureModel = false;
	
	/**
	 * -1 means no item is checked.
	 */
	private int checkedPosition = -1;
	private boolean enableCheckReversed = false;
	/**
	 * Set from isCheckMode when a CheckableAdapter is installed; installing any other adapter
	 * leaves the previous value.
	 */
	private boolean hasCheckableAdapter = false;
	private int maxHeight = -1;
	// 展开所有项时最近一次写入布局参数的高度，-1 表示尚未写入
	private int expandedLayoutHeight = -1;
	
	com.garrira.android.common.widget.OnItemSelectedListener onItemCheckedChangedListener = null;
	
	public WrapViewList(Context context) {
		super(context);
	}

	public WrapViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setEnableCheckReversed(boolean enable) {
		enableCheckReversed = enable;
	}
	
	public void setExpandAllItem(boolean enable) {
		// Only an actual change requests a new layout.
		if (expandAllItem != enable) {
			expandAllItem = enable;
			requestLayout();
		}
	}
	
	public void setExpandAllItemIgnoreMeasureModel(boolean ignore) {
		expandAllItemIgnoreMeasureModel = ignore;
		
		if (expandAllItem) {
			requestLayout();
		}
	}
	
	public void setMaxHeight(int height) {
		if (height != maxHeight) {
			maxHeight = height;
			requestLayout();
		}
	}
	
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean singleChoice = getChoiceMode() == CHOICE_MODE_SINGLE;
		boolean isChecked = false;
		
		// The pre-click state is read before super changes it, and the framework receives the
		// inner content view rather than the wrapper.
		if (view instanceof CheckableItemView) {
			isChecked = ((CheckableItemView) view).isChecked();
			view = ((CheckableItemView) view).content;
		} else {
			// isItemChecked exists only from API 11, so older versions treat the item as
			// unchecked.
			isChecked = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 
					isItemChecked(position) : false);
		}
		
		// Recording and notifying happen before super, so item click listeners already see the new
		// position.
		if (singleChoice && checkedPosition != position) {
			updateCheckedPosition(position, true);
		}
		
		final boolean result = super.performItemClick(view, position, id);
		
		// 允许再次点击已选中项时反选
		if (singleChoice && enableCheckReversed && checkedPosition == position) {
			// A click on the recorded item flips it using the pre-click state: item 2 checked and
			// clicked again becomes unchecked, and checkedPosition returns to -1.
			setItemChecked(position, !isChecked);
			updateCheckedPosition(position, !isChecked);
		}
		
		return result;
	}
	
	@Override
	public void setItemChecked(int position, boolean value) {
		super.setItemChecked(position, value);
		
		// Out-of-range positions only reach ListView; within range the record changes only on a
		// real transition, so repeating a call does not notify again.
		if (position >= 0 && position < getCount()) {
			if (value) {
				if (checkedPosition != position) {
					updateCheckedPosition(position, true);
				}
			} else {
				if (checkedPosition == position) {
					updateCheckedPosition(position, false);
				}
			}
		}
	}
	
	private void updateCheckedPosition(int position, boolean value) {
		// Unchecking clears the record regardless of which position was recorded.
		checkedPosition = (value ? position : -1);
		
		if (onItemCheckedChangedListener != null) {
			onItemCheckedChangedListener.onItemCheckedChanged(this, position, value);
		}
	}
	
	@Override
	public int getSelectedItemPosition() {
		// A recorded position in single choice mode overrides ListView's own selection;
		// getSelectedItemId and getSelectedItem follow the same rule through the adapter.
		if (getChoiceMode() == CHOICE_MODE_SINGLE && checkedPosition != -1) {
			return checkedPosition;
		} else {
			return super.getSelectedItemPosition();
		}
	}
	
	@Override
	public long getSelectedItemId() {
		if (getChoiceMode() == CHOICE_MODE_SINGLE && checkedPosition != -1) {
			return getAdapter().getItemId(checkedPosition);
		} else {
			return super.getSelectedItemId();
		}
	}
	
	@Override
	public Object getSelectedItem() {
		if (getChoiceMode() == CHOICE_MODE_SINGLE && checkedPosition != -1) {
			return getAdapter().getItem(checkedPosition);
		} else {
			return super.getSelectedItem();
		}
	}
	
	/**
	 * 设置 Adapter，原 Adapter 为{@link CheckableAdapter}时先将其释放
	 * 
	 * @see CheckableAdapter#isCheckMode()
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The outgoing wrapper is released before it is replaced.
		if (getAdapter() instanceof CheckableAdapter) {
			((CheckableAdapter) getAdapter()).release();
		}
		
		if (adapter instanceof CheckableAdapter) {
			hasCheckableAdapter = ((CheckableAdapter) adapter).isCheckMode();
		}
		
		// Positions from the old data do not carry over.
		checkedPosition = -1;
		super.setAdapter(adapter);
	}
	
	/**
	 * 设置带勾选模式的 Adapter ，或包装 Adapter
	 * 
	 * 注意：当 checkMode 为 false 时且没有 CheckableAdapter 且
	 * ChoiceMode 为 单选 时可以勾选
	 * 
	 * @param adapter
	 * @param checkMode
	 */
	public void setWrappedAdapter(BaseAdapter adapter, boolean checkMode) {
		// Single choice is set first; a check-mode wrapper then switches to no choice, so the
		// adapter alone holds check state.
		if (getChoiceMode() != CHOICE_MODE_SINGLE) {
			setChoiceMode(CHOICE_MODE_SINGLE);
		}
		
		if (adapter instanceof CheckableAdapter) {
			setAdapter(adapter);
		} else if (adapter == null) {
			setAdapter(null);
		} else {
			// Plain adapters are wrapped, while an adapter that is already a CheckableAdapter is
			// installed unchanged with its own check mode.
			CheckableAdapter wrapperAdapter = new CheckableAdapter(adapter);
			
			wrapperAdapter.setCheckMode(checkMode);
			
			if (checkMode) {
				setChoiceMode(CHOICE_MODE_NONE);
			}
			
			setAdapter(wrapperAdapter);
		}
	}
	
	public boolean hasCheckableAdapter() {
		return hasCheckableAdapter;
	}
	
	/**
	 * 在勾选模式下设置指定 View 的勾选状态
	 * @param position
	 * @param checked
	 * @param refresh 是否通知 Adapter 刷新
	 */
	public void setItemCheckedState(int position, boolean checked, boolean refresh) {
		if (getAdapter() instanceof CheckableAdapter && 
				((CheckableAdapter) getAdapter()).isCheckMode()) {
			((CheckableAdapter) getAdapter()).setChecked(position, checked);
			
			if (refresh) {
				((CheckableAdapter) getAdapter()).notifyDataSetChanged();
			}
		} else {
			// Outside check mode only on-screen rows change: the child index is the position minus
			// the first visible position, and an off-screen position finds no CheckableItemView.
			View view = getChildAt(position - getFirstVisiblePosition());
			
			if (view instanceof CheckableItemView) {
				((CheckableItemView) view).setChecked(checked);
			}
		}
	}
	
	/**
	 * 清空 ListView 中所被勾选的 Item
	 */
	public void clearCheckedItems() {
		if (getAdapter() instanceof CheckableAdapter) {
			((CheckableAdapter) getAdapter()).clearChecked();
		}
	}
	
	/**
	 * 获取选中 View 的 position 列表
	 */
	public ArrayList<Integer> getSelectedIds() {
		ListAdapter adapter = getAdapter();
		ArrayList<Integer> ids = null;
		
		if (adapter instanceof CheckableAdapter &&
				((CheckableAdapter) adapter).isCheckMode()) {
			CheckableAdapter checkableAdapter = (CheckableAdapter) adapter;
			ids = checkableAdapter.getCheckedPositions();
		}
		
		// 普通单选的
		if ((ids == null || ids.isEmpty()) && checkedPosition != -1) {
			// Falls back to the single checked position; with neither, the result is null or the
			// adapter's empty list.
			ids = new ArrayList<Integer>(1);
			ids.add(checkedPosition);
		}
		
		return ids;
	}
	
	/**
	 * 空间可用的情况下，根据内层列表实际高度调整控件高度
	 * 
	 * @see #expandAllItem
	 * @see android.widget.ListView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expandAllItem) {
			// 提供足够空间，同时调整模式为至多
			int newHeightMeasureSpec = 
					MeasureSpec.makeMeasureSpec(
							(1 << 24) - 1, MeasureSpec.AT_MOST);
			
			// Measures against a large AT_MOST limit so the list sizes itself to its items rather
			// than to the parent's space.
			super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
			
			ViewGroup.LayoutParams	layoutParams = getLayoutParams();
			// True when the current layout height is the value this method wrote last time, so an
			// EXACTLY spec produced only by that value does not pin the list to a stale height.
			boolean ownHeight = expandedLayoutHeight >= 0 && layoutParams.height == expandedLayoutHeight;
			// Writes the full measured height into the layout params, so later parent passes see
			// it as a fixed height.
			int height = layoutParams.height = getMeasuredHeight();
			expandedLayoutHeight = height;
			
			// 判断是否需要更新高度
			if (!expandAllItemIgnoreMeasureModel) {
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);
				
				// AT_MOST caps the height, and EXACTLY from the parent wins. Example: content 800
				// under AT_MOST 500 gives 500, then maxHeight 400 gives 400.
				if (heightMode == MeasureSpec.AT_MOST) {
					height = Math.min(height, heightSize);
				} else if (heightMode == MeasureSpec.EXACTLY && !ownHeight) {
					height = heightSize;
				}
			}
			
			int oldHeight = height;
			
			if (maxHeight > 0) {
				height = Math.min(oldHeight, maxHeight);
			}
			
			setMeasuredDimension(getMeasuredWidth(), height);
		} else {
			int newHeightMeasureSpec = heightMeasureSpec;
			
			// Outside expand mode only the spec size is capped and the mode is kept: EXACTLY 600
			// with maxHeight 400 becomes EXACTLY 400.
			if (maxHeight > 0) {
				newHeightMeasureSpec = 
						MeasureSpec.makeMeasureSpec(
								Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), 
								MeasureSpec.getMode(heightMeasureSpec));
			}
			
			super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
		}
	}
	
	public void setOnItemCheckedChangedListener(com.garrira.android.common.widget.OnItemSelectedListener listener) {
		onItemCheckedChangedListener = listener;
	}
}
