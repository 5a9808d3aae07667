/*
 * Binds a KeyboardView to one EditText. The constructor loads the stock-code layout, turns off key
 * previews and registers this object as the view's action listener, so every key press arrives in
 * onKey. onKey edits the field's text at the cursor, or hides the keyboard on the cancel key, and
 * then hands the raw key code to the optional KeyboardListener. showKeyboard and hideKeyboard only
 * switch the view between VISIBLE and GONE. The remaining listener callbacks have empty bodies.
 */
package com.zalderel.quote.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zalderel.quote.R;

/**
 * The in-app keyboard of the stock search: types digits into the EditText, deletes, and hides
 * itself. Mode 4, the one the search passes, is the stock-code keyboard (res/xml/kwl_stock_keyboard).
 */
public class StockKeyboard implements KeyboardView.OnKeyboardActionListener {

    public interface KeyboardListener {
        void onKeyInput(EditText editText, String index);
    }

    private final KeyboardView keyboardView;
    private final EditText editText;
    private KeyboardListener keyboardListener;

    public StockKeyboard(Activity activity, KeyboardView keyboardView, int mode, EditText editText) {
        this.keyboardView = keyboardView;
        this.editText = editText;
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.kwl_stock_keyboard));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        // A negative selection start, meaning no cursor in the field, is treated as position 0, so
        // a typed key is then inserted at the front.
        int start = Math.max(editText.getSelectionStart(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Delete removes the one character before the cursor, so at position 0 nothing
            // changes.
            if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            hideKeyboard();
        } else {
            // Any other code is taken as a character code: code 48 inserts "0".
            text.insert(start, String.valueOf((char) primaryCode));
        }
        // The listener is told after the edit, for every key including delete and cancel, and it
        // gets the code as decimal text: "48", not "0".
        if (keyboardListener != null) {
            keyboardListener.onKeyInput(editText, String.valueOf(primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
