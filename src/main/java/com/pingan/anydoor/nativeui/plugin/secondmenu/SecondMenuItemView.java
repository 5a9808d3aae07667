/*
 * Draws a separator at the top edge of every child after the first, across each LinearLayout
 * sibling. It finds those lists by walking its parent's children each time it draws, so it must
 * share a parent with the item list.
 */
package com.pingan.anydoor.nativeui.plugin.secondmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Drawn over the second menu's items: the thin lines that part one item from the next. */
public class SecondMenuItemView extends View {

    private final Paint paint = new Paint();

    public SecondMenuItemView(Context context) {
        super(context);
        // 0x33FFFFFF is white with alpha 0x33, so the lines are about one fifth opaque.
        paint.setColor(0x33FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view not yet attached to a ViewGroup has no siblings to mark, so it draws nothing.
        if (!(getParent() instanceof android.view.ViewGroup)) {
            return;
        }
        android.view.ViewGroup parent = (android.view.ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof android.widget.LinearLayout) {
                android.widget.LinearLayout items = (android.widget.LinearLayout) child;
                // Starting at 1 skips the first item, so three items get two lines.
                for (int j = 1; j < items.getChildCount(); j++) {
                    // Child tops are relative to the list, so the list's own top is added, e.g.
                    // list top 40 and second item top 60 give y 100.
                    float y = items.getTop() + items.getChildAt(j).getTop();
                    canvas.drawLine(items.getLeft(), y, items.getRight(), y, paint);
                }
            }
        }
    }
}
