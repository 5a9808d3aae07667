/*
 * A search bar that inflates its own layout (a text box, search and clear icons, and left and
 * right title labels) and reports user actions to one OnSearchListener. Its children are looked up
 * in onFinishInflate, which Android calls after inflating this view from XML, and the public
 * methods rely on that lookup having run. An editing flag decides which title label shows and
 * whether the cursor is visible, while the clear icon follows the box's text and focus. Clicks
 * reach the listener with a type code, and the clear icon's default action runs only when the
 * listener does not handle it.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SearchFrame extends LinearLayout implements View.OnClickListener, BackEditText.EditActionListener {
    TextView leftTitleView;
    TextView rightTitleView;
    TextView searchIcon = null;
    TextView cleanIcon = null;
    BackEditText editText = null;
    /**
     * Passed to updateCleanIcon; while it is true, the clear icon is hidden whenever the text box
     * lacks focus.
     */
    private boolean requireFocus = true;
    private String searchKeyword = null;
    /**
     * Starts true and is flipped to false in onFinishInflate, so the switchEditMode(true) call
     * there sees a change and applies the edit-mode visibility.
     */
    private boolean editing = true;
    /**
     * Holds the text captured on entering edit mode and after an editor action the listener did
     * not handle.
     */
    String lastText = null;
    OnSearchListener listener = null;
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // With editing now false, switchEditMode(!editing) below asks for true, which differs
            // from the stored state, so it runs: left label gone, right label visible, cursor
            // shown. Without the flip the call would return false and leave the labels as the
            // layout set them.
            editing = !editing;
            editText = (BackEditText) findViewById(R.id.et_search_box);
            searchIcon = (TextView) findViewById(R.id.tv_icon_search);
            cleanIcon = (TextView) findViewById(R.id.tv_icon_clean);
            leftTitleView = (TextView) findViewById(R.id.title_bar_left_tv);
            rightTitleView = (TextView) findViewById(R.id.title_bar_right_tv);
            cleanIcon.setTypeface(com.garrira.android.common.component.GlobalApp.iconFont);
            searchIcon.setTypeface(com.garrira.android.common.component.GlobalApp.iconFont);
            searchIcon.setText(R.string.search_edit_in);
            cleanIcon.setText(R.string.close);
            searchIcon.setFocusable(true);
            searchIcon.setFocusableInTouchMode(true);
            // Sets the clear icon's first state, hidden while the box is empty or unfocused.
            updateCleanIcon(editText.getText(), requireFocus); // initial view status.
            switchEditMode(!editing);
            setFocusableInTouchMode(true);
            leftTitleView.setOnClickListener(this);
            rightTitleView.setOnClickListener(this);
            cleanIcon.setOnClickListener(this);
            editText.setEditActionListener(this);
            editText.setOnClickListener(this);
        }
    }

    public SearchFrame(Context context) {
        this(context, null, 0);
    }

    public SearchFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates fund_search_edit directly into this LinearLayout; the child fields stay null
        // until onFinishInflate.
        View.inflate(getContext(), R.layout.fund_search_edit, this);
        setBackgroundColor(getResources().getColor(R.color.color_title_bar));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Stores the keyword that onEditorAction later passes to the listener, then opens the soft
     * keyboard on the box.
     */
    public void setSearchHint(String hint, String keyword) {
        editText.setHint(hint);
        searchKeyword = keyword;
        ViewUtils.toggleSoftInput(editText, true); // 显示键盘。
    }

    /**
     * Returns true only when the mode actually changes; a repeat call with the same value does
     * nothing and returns false. Entering edit mode also saves the current text into lastText.
     */
    public boolean switchEditMode(boolean editing) {
        boolean result;

        if (this.editing != editing) {
            result = true;
            this.editing = editing;
            if (this.editing) {
                lastText = editText.getText().toString();
                ViewUtils.setVisibilityIfChanged(leftTitleView, View.GONE);
                ViewUtils.setVisibilityIfChanged(rightTitleView, View.VISIBLE);
                editText.setCursorVisible(true);
            } else {
                ViewUtils.setVisibilityIfChanged(leftTitleView, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(rightTitleView, View.GONE);
                editText.setCursorVisible(false);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Moves focus between the text box and the focusable search icon, which takes focus when the
     * box gives it up. Nothing happens if the box is already in the requested state.
     */
    public void toggleFocus(boolean request) {
        if (request) {
            if (!editText.isFocused()) {
                searchIcon.clearFocus();
                editText.requestFocus();
            }
        } else if (editText.isFocused()) {
            editText.clearFocus();
            searchIcon.requestFocus();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSearchFocuse(boolean searchFocuse) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        if (searchFocuse)
            editText.requestFocus();
        else
            searchIcon.requestFocus();
    }

    /**
     * For example, text "abc" with requireFocus set and the box unfocused gives GONE, and the same
     * text with focus gives VISIBLE; empty text always gives GONE.
     */
    private void updateCleanIcon(CharSequence s, boolean requireFocus) {
        boolean visible;
        if (TextUtils.isEmpty(s) || (requireFocus && !editText.hasFocus())) {
            visible = false;
        } else {
            visible = true;
        }
        ViewUtils.setVisibilityIfChanged(cleanIcon, visible ? View.VISIBLE : View.GONE);
    }

    @Override public void onTextChanged2(EditText editText, CharSequence s, int start, int before,
        int count) {
        updateCleanIcon(s, requireFocus);
        if (listener != null) {
            listener.onTextChanged(s);
        }
    }

    /**
     * Each focus change refreshes the clear icon and shows or hides the keyboard to match, then
     * tells the listener.
     */
    @Override public void onFocusChanged2(EditText editText, boolean hasFocus) {
        updateCleanIcon(editText.getText(), requireFocus);
        ViewUtils.toggleSoftInput(editText, hasFocus);
        if (listener != null) {
            listener.onFocuseChanged(hasFocus);
        }
    }

    @Override public void onSelectionChanged2(EditText editText, int selStart, int selEnd) {
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Acts on the search key, and on API 23 and above also on any action id other than -1.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            (actionId != -1 && DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.M)) {

            if (listener != null) {
                result = listener.onInputEnterPressed(editText, searchKeyword);
            }
            // When the listener returns false or none is set, lastText is refreshed from the box's
            // current text.
            if (!result) {  // 未处理则保持之前的状态
                lastText = editText.getText().toString();
                if (!lastText.equals(editText.getText().toString())) {
                    editText.setText(lastText);
                    editText.setSelection(lastText.length());
                }
            }
        }
        return result;
    }

    /**
     * The clear icon empties the box and reopens the keyboard only if the listener returns false
     * or is absent; the other targets just notify the listener with their type code.
     */
    @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == cleanIcon) {
            if (!notifySearchClick(v, 1)) {
	            editText.getEditableText().clear();
	            ViewUtils.toggleSoftInput(editText, true);
            }
        } else if (v == leftTitleView) {
            notifySearchClick(v, 2);
        } else if (v == rightTitleView) {
            if (!notifySearchClick(v, 3)) {
            }
        } else if (v == editText) {
            notifySearchClick(v, 4);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Returns false when no listener is set, so the caller falls back to its default action.
     */
    private boolean notifySearchClick(View v, int type) {
        if (listener == null) {
            return false;
        } else {
            return listener.onSearchClick(v, type);
        }
    }

    /**
     * Only one listener is kept: setting another replaces it, and null removes it.
     */
    public void setOnImeDoneListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        /**
         ** 输入法回车被触发时的处理
         * @return 返回true则表示已处理，false则让进行默认处理。
         */
        boolean onInputEnterPressed(EditText editText, String keyword);

        /**
         ** 焦点变化时的处理
         * @param showing true: 获得了焦点，false: 失去了焦点。
         */
        void onFocuseChanged(boolean showing);

        /**
         ** 取消、搜索、清空按钮被按下时的处理
         * @param type 1: 清空按钮，2: 左侧按钮，3: 右侧按钮，4: 输入框。
         * @return 返回true则表示已处理，false则让进行默认处理。
         */
        boolean onSearchClick(View v, int type);

        /**
         ** 输入框的文字变化时进行处理
         */
        void onTextChanged(CharSequence s);
    }
}
