/*
 * Extends GridView with two things: a measure mode that grows to the full height of all rows,
 * clamped by the parent's spec and an optional maxHeight, and single-choice tracking in
 * selectedPosition. Clicks and setItemChecked keep selectedPosition in step and report each change
 * to checkedChangeListener through updateSelection. Adapters can be wrapped in a CheckableAdapter
 * that keeps multi-check state itself; getSelectedIds prefers its checked positions and falls back
 * to the single selection.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class WrapGridView extends GridView {

    public WrapGridView(Context context) {
        super(context);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean expandAllItem = false;

    public boolean ignoreMeasureMode = false;

    /**
     * Single-choice position kept here, or INVALID_POSITION; it answers the getSelected overrides
     * and getSelectedIds while the choice mode is single.
     */
    private int selectedPosition = INVALID_POSITION;

    /**
     * checkReversed lets a click on the checked item uncheck it; adapterCheckReversed records the
     * check mode of the last CheckableAdapter given to setAdapter.
     */
    private boolean checkReversed = false, adapterCheckReversed = false;

    /**
     * Height cap in pixels; zero or less means no cap.
     */
    private int maxHeight=-1;

    public void setEnableCheckReversed(boolean enable) {
        this.checkReversed = enable;
    }

    public boolean isCheckReversed() {
        return checkReversed;
    }

    /**
     * 可更改listview是否全部显示. 不改变改配置，此类行为和listview的测量高度一致
     *
     * @see #setExpandAllItemIgnoreMeasureModel(boolean)
     */
    public void setExpandAllItem(boolean expand) {
        if (this.expandAllItem != expand) {
            this.expandAllItem = expand;
            requestLayout();
        }
    }

    /** 修改gridview测量时，忽略测量模型，expandAllItem=true生效 */
    public void setExpandAllItemIgnoreMeasureModel(boolean ignoreMeasureModel) {
        this.ignoreMeasureMode = ignoreMeasureModel;
        if (this.expandAllItem) {
            requestLayout();
        }
    }
    public void setMaxHeight(int maxHeight) {
        if (maxHeight != this.maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean isSelectMode = getChoiceMode() == CHOICE_MODE_SINGLE;
        boolean originChecked = false;
        // For wrapped rows the checked state comes from the wrapper, and super receives the inner
        // content view.
        if (view instanceof CheckableItemView) {
            originChecked = ((CheckableItemView) view).isChecked();
            view = ((CheckableItemView) view).content;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            originChecked = isItemChecked(position);
        }
        // A newly clicked position is recorded and reported before super handles the click.
        if (isSelectMode && selectedPosition != position) {
            updateSelection(position, true);
        }
        boolean handled = super.performItemClick(view, position, id);
        // if selectmode and selected the same position again.
        if (isSelectMode && checkReversed && selectedPosition == position) {
            setItemChecked(position, !originChecked);
            updateSelection(position, !originChecked);
        }

        return handled;
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        // Only positions inside the adapter update selectedPosition and notify the listener.
        if (position >= 0 && position < getCount()) {
            if (value) {
                if (selectedPosition != position) {
                    updateSelection(position, true);
                }
            } else if (selectedPosition == position) {
                updateSelection(position, false);
            }
        }
    }

    private void updateSelection(int position, boolean select) {
        this.selectedPosition = select ? position : INVALID_POSITION;
        if (checkedChangeListener != null) {
            checkedChangeListener.onItemCheckedChanged(this, position, select);
        }
    }

    @Override
    public int getSelectedItemPosition() {
        // Falls back to GridView's own selection outside single mode or when nothing is tracked.
        return getChoiceMode() == CHOICE_MODE_SINGLE && selectedPosition != INVALID_POSITION ? selectedPosition
                : super.getSelectedItemPosition();
    }

    @Override
    public long getSelectedItemId() {
        return getChoiceMode() == CHOICE_MODE_SINGLE && selectedPosition != INVALID_POSITION ? getAdapter()
                .getItemId(selectedPosition) : super.getSelectedItemId();
    }

    @Override
    public Object getSelectedItem() {
        return getChoiceMode() == CHOICE_MODE_SINGLE && selectedPosition != INVALID_POSITION ? getAdapter()
                .getItem(selectedPosition) : super.getSelectedItem();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper is released and the selection forgotten, since positions belonged to the
        // previous adapter.
        if (getAdapter() instanceof CheckableAdapter) {
            ((CheckableAdapter) getAdapter()).release();
        }
        if (adapter instanceof CheckableAdapter) {
            adapterCheckReversed = ((CheckableAdapter) adapter).isCheckMode();
        }
        selectedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    public void setWrappedAdapter(BaseAdapter adapter, boolean checkMode) {
        // Forces single choice; in check mode the choice mode becomes none, so check state lives
        // only in the wrapper.
        if (getChoiceMode() != CHOICE_MODE_SINGLE) {
            setChoiceMode(CHOICE_MODE_SINGLE);
        }
        if (adapter instanceof CheckableAdapter) {
            setAdapter(adapter);
        } else if (adapter == null) {
            setAdapter(null);
        } else {
            CheckableAdapter checkable = new CheckableAdapter(adapter);
            checkable.setCheckMode(checkMode);
            if (checkMode) {
                setChoiceMode(CHOICE_MODE_NONE);
            }
            setAdapter(checkable);
        }
    }

    public boolean isAdapterCheckReversed() {
        return adapterCheckReversed;
    }

    public void setItemCheckedAt(int position, boolean checked) {
        if (getAdapter() instanceof CheckableAdapter) {
            ((CheckableAdapter) getAdapter()).setChecked(position, checked);
        }
    }

    public void clearCheckedItems() {
        if (getAdapter() instanceof CheckableAdapter) {
            ((CheckableAdapter) getAdapter()).clearChecked();
        }
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> integerIds = null;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof CheckableAdapter) {
            CheckableAdapter ca = ((CheckableAdapter) adapter);
            if (ca.isCheckMode()) {
                integerIds = ((CheckableAdapter) adapter).getCheckedPositions();
            }
        }
        // Check-mode positions win; with none checked or no check mode the single selection is
        // used, and the result is null when neither exists.
        if ((integerIds == null || integerIds.isEmpty()) && selectedPosition != INVALID_POSITION) {
            integerIds = new ArrayList<Integer>(1);
            integerIds.add(selectedPosition);
        }
        return integerIds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // remeasure
        if (expandAllItem) {
            // Integer.MIN_VALUE has the AT_MOST mode bits, so the grid measures every row up to
            // MEASURED_SIZE_MASK.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, Integer.MIN_VALUE));
            int threshHeight;
            ViewGroup.LayoutParams lp = getLayoutParams();
            // The full content height is written into the layout params before any clamping.
            lp.height = getMeasuredHeight();
            threshHeight = lp.height;
            // Example: content 800, AT_MOST 500 and maxHeight 300 give 800, then 500, then 300;
            // EXACTLY takes the spec size even if it is larger than the content.
            if (!ignoreMeasureMode) {
                int m = MeasureSpec.getMode(heightMeasureSpec);
                if (m == MeasureSpec.AT_MOST) {
                    int sz = MeasureSpec.getSize(heightMeasureSpec);
                    threshHeight = Math.min(threshHeight, sz);
                } else if (m == MeasureSpec.EXACTLY) {
                    threshHeight = MeasureSpec.getSize(heightMeasureSpec);
                }
            }
            if(maxHeight>0){
                threshHeight=Math.min(threshHeight, maxHeight);
            }
            setMeasuredDimension(getMeasuredWidth(), threshHeight);// refer
                                                                   // listview
        } else {
            // Without expansion the cap keeps the parent's mode and takes the smaller of maxHeight
            // and the spec size.
            super.onMeasure(widthMeasureSpec,maxHeight>0?
                    MeasureSpec.makeMeasureSpec(
                            Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)),MeasureSpec.getMode(heightMeasureSpec)):heightMeasureSpec);
        }
    }

    /**
     * Notified through updateSelection whenever selectedPosition is set or cleared.
     */
    com.garrira.android.common.widget.OnItemSelectedListener checkedChangeListener = null;

    public void setOnItemCheckedChangedListener(com.garrira.android.common.widget.OnItemSelectedListener listener) {
        this.checkedChangeListener = listener;
    }
}
