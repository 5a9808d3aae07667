/*
 * Extends the single-arrow filter with two flags, a filter point and an extra check; their OR sets
 * the checked state of the title view.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class StateSingleFilter extends StateSingleArrowAnim {
    private boolean extraChecked = false;
    private boolean filterPointVisible = false;

    public StateSingleFilter(Context context) {
        super(context);
    }

    public StateSingleFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No separate glyph is shown here; the flag only feeds the title's checked state.
     */
    public void setFilterPointVisible(boolean visible) {
        filterPointVisible = visible;
        refreshChecked();
    }

    public void setFilterExtraChecked(boolean checked) {
        extraChecked = checked;
        refreshChecked();
    }

    /**
     * Does nothing unless the title implements Checkable. Before onFinishInflate, titleView is
     * null and instanceof fails, so the flags are only stored.
     */
    private void refreshChecked() {
        // the title is checked while the filter point or the extra check is on
        if (titleView instanceof Checkable) {
            ((Checkable) titleView).setChecked(filterPointVisible || extraChecked);
        }
    }
}
