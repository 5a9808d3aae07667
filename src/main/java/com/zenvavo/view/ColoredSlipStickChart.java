/*
 * A stick chart that takes each stick's colour from its entry when the entry carries one
 * (IHasColor). For any other entry it falls back to the colour the parent chart gives for that
 * index.
 */
package com.zenvavo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvavo.entity.IHasColor;

/**
 * A stick chart where each stick has the colour its entry carries (volume bars).
 */
public class ColoredSlipStickChart extends SlipStickChart {

    public ColoredSlipStickChart(Context context) {
        super(context);
    }

    public ColoredSlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredSlipStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getStickColor(int index) {
        // stickData is the parent's list, and an entry that is not an IHasColor keeps the parent's
        // colour.
        Object stick = stickData.get(index);
        return stick instanceof IHasColor ? ((IHasColor) stick).getColor() : super.getStickColor(index);
    }
}
