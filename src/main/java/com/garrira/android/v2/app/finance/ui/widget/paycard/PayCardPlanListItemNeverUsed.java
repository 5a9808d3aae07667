/*
 * Lays out ListItemData entries in rows of itemsPerRow beside an arrow column. It also draws top
 * and bottom divider lines and an optional label box in the top-right corner. setListItemData
 * replaces the list and rebuilds the children through buildLayout. setRightTopLabel only stores
 * the text and resets the cached rectangle that onDraw uses. The constructors build nothing, so
 * the view shows nothing until setListItemData receives a non-empty list.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PayCardPlanListItemNeverUsed extends LinearLayout {

    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached across draws; an empty rectangle tells onDraw to recompute it.
     */
    private Rect labelRect = new Rect();

    private String rightTopLabel;

    private int arrowWidth = DensityUtil.dp(25); //箭头长度
    /**
     * Overwritten with the list size on each buildLayout.
     */
    private int itemCount = 3; //item总数
    private int itemsPerRow = 2; //每行显示的item数目
    private ArrayList<ListItemData> items = new ArrayList<ListItemData>();

    public PayCardPlanListItemNeverUsed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayCardPlanListItemNeverUsed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void buildLayout() {
        // An empty list returns here, after setListItemData has already removed the old children.
        if (items.isEmpty() ) {
            return;
        }

        itemCount = items.size();
        // Lets onDraw run for the dividers and the label.
        setWillNotDraw(false);

        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        // Ceiling division: 5 items at 2 per row give 3 rows.
        final int rowCount = (itemCount % itemsPerRow == 0 ? itemCount / itemsPerRow : itemCount / itemsPerRow + 1);
        final int windowWidths = getContext().getResources().getDisplayMetrics().widthPixels;

        LinearLayout rowItems = new LinearLayout(getContext());
        rowItems.setOrientation(VERTICAL);
        {
            // One params object serves every row and the row column: screen width minus the arrow,
            // with wrapped height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowWidths - arrowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < rowCount; i++) {
                if (i == rowCount - 1) {
                    // The last row takes whatever remains. 5 items give lastRowCount 1 and
                    // subList(4,5); 4 items give 2 and subList(2,4).
                    final int lastRowCount = itemCount % itemsPerRow == 0 ? itemsPerRow : (itemCount % itemsPerRow);
                    rowItems.addView(new RowView(getContext(), i, items.subList(itemCount - lastRowCount, itemCount)), params);
                } else {
                    rowItems.addView(new RowView(getContext(), i, items.subList(i * itemsPerRow, (i + 1) * itemsPerRow)), params);
                }
            }
            addView(rowItems, params);

            if (arrowWidth > 0) {
                addView(new ArrowView(getContext()), new ViewGroup.LayoutParams(arrowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // textSize 12 is raw pixels. These paints are set during the first non-empty build, not in
        // the constructor.
        bgPaint.setColor(Color.RED);
        textPaint.setTextSize(12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(1);
    }

    public void setRightTopLabel(String label) {
        // A null or empty label is ignored, so this cannot clear a label already shown.
        if (StringUtils.isEmpty(label)) {
            return;
        }
        rightTopLabel = label;
        labelRect.setEmpty();
        invalidate();
    }

    public void setListItemData(ArrayList<ListItemData> itemDatas) {
        // Keeps the caller's list by reference; onDraw's emptiness check reads it, but rows change
        // only on the next call.
        items = itemDatas;
        removeAllViews();
        buildLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (items.isEmpty()) {
            return;
        }

        canvas.drawLine(0, 0, getWidth(), 0, dividerPaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), dividerPaint);

        if (StringUtils.isNotEmpty(rightTopLabel)) {

            if (labelRect.isEmpty()) {
                // The box hugs the right edge with a 5dp inset, is the text width plus 10dp wide
                // and 20dp tall. It is computed on the first draw after a label is set, then
                // reused.
                labelRect.left = getWidth() - (int) textPaint.measureText(rightTopLabel) - DensityUtil.dp(10) - DensityUtil.dp(5);
                labelRect.top = 0;
                labelRect.right = getWidth() - DensityUtil.dp(5);
                labelRect.bottom = DensityUtil.dp(20);
            }

            canvas.drawRect(labelRect, bgPaint);

            // Centres the text vertically. For example, a 0–60 box with font top -11 and bottom 3
            // gives (60 - 3 + 11) / 2 = 34.
            int baseLineY = (labelRect.bottom + labelRect.top - textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2;
            canvas.drawText(rightTopLabel, labelRect.centerX(), baseLineY, textPaint);
        }

    }

    private static class ItemTextView extends TextView {

        public ItemTextView(Context context, ListItemData data) {
            super(context);
            setText(data.title + "\n" + data.subtitle);
            // Padding values are raw pixels.
            setPadding(10, 10, 0, 10);
        }
    }

    private static class ArrowView extends TextView {

        public ArrowView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setText(">>");
        }
    }

    private class RowView extends LinearLayout {

        private int index;

        public RowView(Context context, int index, List<ListItemData> items) {
            super(context);
            this.index = index;
            addItems(context, items);
        }

        private void addItems(Context context, List<ListItemData> items) {
            setOrientation(HORIZONTAL);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Each item gets an equal 1/n weight, so items in a row split its width evenly; a
            // one-item last row fills the whole row.
            layoutParams.weight = 1.0f / (items.size() * 1.0f);

            for (int i = 0; i < items.size(); i++) {
                addView(new ItemTextView(context, items.get(i)), layoutParams);
            }
        }
    }

    public static class ListItemData {
        public String title;
        public String subtitle;
    }
}
