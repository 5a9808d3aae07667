/*
 * An EditText that shows a clear icon in its right compound-drawable slot and empties itself when
 * a touch is released over that icon. It registers itself as its own focus listener and text
 * watcher. Because of that, an outside call to setOnFocusChangeListener replaces the focus
 * handling. The icon appears on focus gain if text is present and disappears on focus loss. Every
 * text change also sets the icon by whether the text is non-empty. Text events are passed on to an
 * optional TextChangeWatcher.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garrira.android.component.R;

public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    private Drawable clearIcon;

    private TextChangeWatcher textChangeWatcher;

    // Set in beforeTextChanged so only one of the two onTextChanged calls per edit is forwarded.
    private boolean textChangePending;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right drawable in left, top, right, bottom order. An icon declared in XML
        // takes priority, and the built-in drawable is the fallback.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.btn_clear_text);
        }
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds form,
        // draws using the drawable's own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing is possible only while the icon is actually in the right slot.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only the horizontal position is tested. For example, with width 500, right
                // padding 20 and a 40px icon, a release with 440 < x < 480 clears the field at any
                // height.
                boolean isInner = event.getX() > getWidth()
                        - getPaddingRight() - clearIcon.getIntrinsicWidth()
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInner)
                    setText("");
            }
        }
        // The event still reaches the normal EditText handling, so cursor placement and focus work
        // as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable x = visible ? clearIcon : null;
        // Re-reads the other three slots so that only the right drawable changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore,
                              int lengthAfter) {
        // Runs for every change, so the icon follows the text even while unfocused, for example
        // after setText from code.
        setClearIconVisible(text.length() > 0);
        if (!textChangePending)
            return;
        textChangePending = false;
        if (textChangeWatcher != null)
            textChangeWatcher.onTextChange(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        textChangePending = true;
        if (textChangeWatcher != null)
            textChangeWatcher.onBeforeTextChange(s, start, count, after);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangeWatcher != null)
            textChangeWatcher.onAfterTextChange(s);
    }


    /**
     * Null is accepted, and every forwarding call checks for it.
     */
    public void setTextChangeWatcher(TextChangeWatcher textChangeWatcher) {
        this.textChangeWatcher = textChangeWatcher;
    }

    public interface TextChangeWatcher {
        void onTextChange(CharSequence text, int start, int lengthBefore,
                          int lengthAfter);

        void onBeforeTextChange(CharSequence s, int start, int count, int after);

        void onAfterTextChange(Editable s);
    }
}
