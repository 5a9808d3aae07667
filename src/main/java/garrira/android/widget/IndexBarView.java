/*
 * Draws a vertical index of section labels and turns touches on it into preview requests. setData
 * must run before drawing or touching, since it supplies the adapter, listener, section positions,
 * paint and margin. The height minus both margins is split into equal slots, one per section.
 * onDraw writes each label centred horizontally in its slot. updateSelection maps a touch y back
 * to a slot and calls SectionPreviewListener.showPreview with that adapter position and its label.
 */
package garrira.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrira.android.component.R;

import java.util.ArrayList;

public class IndexBarView extends View {
    /**
     * Adapter positions of the section headers; each one is passed to adapter.getItem to get its
     * label.
     */
    public ArrayList<Integer> sectionIndices;
    PinnedHeaderSectionCursorAdapter adapter;
    Context context;
    Paint paint;
    boolean pressed = false;
    float margin;
    SectionPreviewListener listener;
    float touchY;
    int selectedIndex = -1;

    public IndexBarView(Context context) {
        super(context);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setData(SectionPreviewListener listener,
            PinnedHeaderSectionCursorAdapter adapter,
            ArrayList<Integer> sectionIndices) {
        this.adapter = adapter;
        this.sectionIndices = sectionIndices;
        this.listener = listener;
        margin = context.getResources().getDimension(
                R.dimen.index_bar_view_margin);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_index_bar));
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(
                R.dimen.index_bar_view_text_size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fewer than two sections draws nothing.
        if (sectionIndices != null && sectionIndices.size() > 1) {
            // Example: height 520, margin 10 and five sections give 100px slots starting at 10,
            // 110, 210 and so on. top offsets the text within its slot by half the space the text
            // height leaves.
            float segment = (getMeasuredHeight() - 2 * margin)
                    / sectionIndices.size();
            float top = (segment - (paint.descent() - paint.ascent())) / 2;
            for (int i = 0; i < sectionIndices.size(); i++) {
                float width = (getMeasuredWidth() - paint
                        .measureText(getItemText(sectionIndices.get(i)))) / 2;
                canvas.drawText(getItemText(sectionIndices.get(i)), width,
                        margin + segment * i + top + paint.descent(), paint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Returns the text to be displayed in the index bar corresponding to the
     * section
     * 
     * @param section
     * @return String
     */
    public String getItemText(int section) {
        return (String) adapter.getItem(section);
    }

    /**
     * Checks if touch is inside the boundaries of the index bar view
     * 
     * @param x
     * @param y
     * @return boolean
     */
    boolean isTouchInside(float x, float y) {
        // x is checked only against the left edge. y must lie between the top and bottom edges,
        // inclusive.
        if (x >= getLeft() && y >= getTop()
                && y <= getTop() + getMeasuredHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the current selected state of the IndexBarView
     * 
     * @param y
     */
    void updateSelection(float y) {
        touchY = y;
        // Uses the same slot size as onDraw. Example: with top 0, margin 10 and 100px slots, y 255
        // gives 245/100, truncated to 2. The int cast truncates toward zero, so a y less than one
        // slot above the first slot still yields 0.
        selectedIndex = (int) ((touchY - getTop() - margin) / ((getMeasuredHeight() - 2 * margin) / sectionIndices
                .size()));
        // An index past the last slot, reached when y lies in the bottom margin, calls no
        // listener.
        if (selectedIndex >= 0 && selectedIndex < sectionIndices.size()) {
            int position = sectionIndices.get(selectedIndex);
            String selectedItem = (String) adapter.getItem(position);
            listener.showPreview(touchY, position, selectedItem);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN inside the bar starts a press with a highlighted background and consumes the
        // gesture. MOVE while pressed keeps selecting until the touch leaves. UP restores the
        // transparent background. Every other case returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInside(event.getX(), event.getY())) {
                    setBackgroundResource(R.drawable.rounded_rectangle_shape);
                    pressed = true;
                    updateSelection(event.getY());
                    return true;
                } else {
                    selectedIndex = -1;
                    return false;
                }

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    setBackgroundResource(R.color.transparent);
                    pressed = false;
                    selectedIndex = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    if (isTouchInside(event.getX(), event.getY())) {
                        updateSelection(event.getY());
                        return true;
                    } else {
                        selectedIndex = -1;
                        return false;
                    }
                }
        }

        return false;
    }

}
