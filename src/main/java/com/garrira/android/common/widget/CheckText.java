package com.garrira.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * TextView with a checked state: it shows android:state_checked to its drawables and colours and,
 * with check texts set, the text of the state (an icon-font glyph for checked and unchecked).
 */
public class CheckText extends TextView implements Checkable {

    private boolean checked;
    private CharSequence checkedText;
    private CharSequence uncheckedText;

    public CheckText(Context context) {
        this(context, null);
    }

    public CheckText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Texts shown when checked and when unchecked. */
    public void setCheckTexts(CharSequence checkedText, CharSequence uncheckedText) {
        this.checkedText = checkedText;
        this.uncheckedText = uncheckedText;
        setText(checked ? checkedText : uncheckedText);
    }

    /** Every CheckText takes a checked state. */
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            if (checkedText != null || uncheckedText != null) {
                setText(checked ? checkedText : uncheckedText);
            }
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            for (int i = 0; i < state.length; i++) {
                if (state[i] == 0) {
                    state[i] = android.R.attr.state_checked;
                    break;
                }
            }
        }
        return state;
    }
}
