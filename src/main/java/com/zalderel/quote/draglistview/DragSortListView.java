package com.zalderel.quote.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows are reordered by dragging: a row pressed and released over another row
 * is reported to the OnDropListener as adapter indices (header rows not counted).
 */
public class DragSortListView extends ListView {

    public interface OnDropListener {
        void onItemDropped(int from, int to);
    }

    private OnDropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = position >= getHeaderViewsCount() ? position : INVALID_POSITION;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && dragFrom != INVALID_POSITION) {
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (position >= getHeaderViewsCount() && position != from && dropListener != null) {
                dropListener.onItemDropped(from - getHeaderViewsCount(), position - getHeaderViewsCount());
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the check state of the row at adapter index from to adapter index to, shifting the
     * rows in between as the drop shifts them.
     */
    public void moveCheckState(int from, int to) {
        int headers = getHeaderViewsCount();
        int rows = getCount() - headers - getFooterViewsCount();
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null || from < 0 || to < 0 || from >= rows || to >= rows) {
            return;
        }
        List<Boolean> states = new ArrayList<Boolean>();
        for (int i = 0; i < rows; i++) {
            states.add(checked.get(i + headers));
        }
        states.add(to, states.remove(from));
        for (int i = 0; i < rows; i++) {
            setItemChecked(i + headers, states.get(i));
        }
    }
}
