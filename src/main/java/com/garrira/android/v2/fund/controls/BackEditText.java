/*
 * An EditText that forwards key, text, selection and focus events to two optional listeners.
 * EditBackListener hears only the release of the back key, and it hears it before the input method
 * handles the key. EditActionListener is also installed as the view's editor action listener. It
 * gets every pre-IME key event plus text, selection and focus changes. A null listener means its
 * callbacks are skipped, and every override still runs or returns the superclass behaviour, so the
 * listeners cannot consume events.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class BackEditText extends EditText{
    /**
     * 返回键重载
     */
    public static interface EditBackListener {
        void onBackKey();
    }

    /**
     * 返回键添加事件
     */
    public void setEditBackListener(EditBackListener listener) {
        this.editBackListener = listener;
    }

    /**
     * Registering it as the OnEditorActionListener routes real IME actions to onEditorAction as
     * well. Those calls carry the IME's own action ids.
     */
    public void setEditActionListener(EditActionListener listener) {
        this.editActionListener = listener;
        setOnEditorActionListener(this.editActionListener);
    }


    EditBackListener editBackListener = null;
    EditActionListener editActionListener = null;

    /**
     * 基本构造
     */
    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 基本构造
     */
    public BackEditText(Context context) {
        super(context);
    }

    /**
     * 基本构造
     */
    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the up event is checked, so onBackKey fires once for one press.
        boolean bSetBack = event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.editBackListener != null;
        if(bSetBack){
            this.editBackListener.onBackKey();
        }

        if(this.editActionListener != null){
            // Every pre-IME key event reaches the listener here, whether down or up and whatever
            // the key, with actionId -1. Its return value is ignored.
            this.editActionListener.onEditorAction(this, -1, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if(this.editActionListener != null){
            this.editActionListener.onTextChanged2(this,text,start,lengthBefore,lengthAfter);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(this.editActionListener != null){
            this.editActionListener.onSelectionChanged2(this, selStart, selEnd);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(this.editActionListener != null){
            this.editActionListener.onFocusChanged2(this, focused);
        }
    }

    /**
     * This interface is package-private, so implementations must live in this package to be passed
     * to setEditActionListener.
     */
    interface EditActionListener extends TextView.OnEditorActionListener {
        void onTextChanged2(EditText edit2, CharSequence text, int start, int lengthBefore, int lengthAfter);
        void onSelectionChanged2(EditText edit2, int selStart, int selEnd);
        void onFocusChanged2(EditText editText, boolean focused);
    }

}
