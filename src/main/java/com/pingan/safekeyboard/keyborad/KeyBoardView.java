/*
 * Builds the keyboard popup from a laid-out content view: the constructor inflates a small key
 * preview popup, then walks the view tree and attaches click listeners chosen by each view's
 * resource entry name. Character and delete keys go through sendKey, which hands the KeyEvent to
 * the key-down listener or, only when none is set, dispatches it to the attached EditText. Shift,
 * page and pad-switch keys change the shared isUpper and charPage state or ask the switch
 * listeners to change pads.
 */
package com.pingan.safekeyboard.keyborad;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.safekeyboard.MResourse;
import com.pingan.safekeyboard.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard popup: binds the keys of the pad layouts (by their resource names) and reports
 * them to the listeners. Character keys send their own label as a KeyEvent carrying that text;
 * the delete keys send KEYCODE_DEL.
 */
public class KeyBoardView extends PopupWindow {

    /** Measured height of the last keyboard drawn, set by the owners of the popup. */
    public static int HEIGHT;

    private Context context;
    private boolean isRandom;
    /**
     * 1 digits, 2 letters, 3 signs; the constructor sets only 1 or 2, and paging works only while
     * it is 3.
     */
    private int keyBoradType;
    /**
     * Current sign page, kept within 1..3 by the page keys.
     */
    private int charPage = 1;
    private boolean isUpper = false;
    private EditText editText;
    /**
     * Preview popup showing the pressed key's label above it.
     */
    private KeyView keyView;
    /**
     * Indexed by the digit in the resource name, btn7 at index 7; slots stay null when the layout
     * has no such key.
     */
    private TextView[] digitKeys = new TextView[10];
    private List<TextView> letterKeys = new ArrayList<TextView>();

    private OnKeyDownBtnListener onKeyDownBtnListener;
    private OnKeyExitBtnListener onKeyExitBtnListener;
    private OnKeySureBtnListener onKeySureBtnListener;
    private OnSwitchKeyBoardListenter onSwitchKeyBoardListenter;
    private OnSwitchCharKeyBoardListener onSwitchCharKeyBoardListener;
    private OnChangeListener onChangeListener;

    /**
     * @param isRandom the digit pad is shuffled on each randomDigit() (callers pass the field's
     *                 isRandom attribute here)
     * @param isDigit  the popup opens on the digit pad, else on the letter pad
     */
    public KeyBoardView(View contentView, int width, int height, int type,
                        Context context, boolean isRandom, boolean isDigit) {
        super(contentView, width, height);
        this.context = context;
        this.isRandom = isRandom;
        this.keyBoradType = isDigit ? 1 : 2;
        View pop = LayoutInflater.from(context).inflate(
                MResourse.getIdByName(context, "layout", "pop_key"), null);
        keyView = new KeyView(pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, context);
        bind(contentView);
        View first = contentView.findViewById(MResourse.getIdByName(context, "id", "ll_line0"));
        if (type == PAKeyBoardEditText.LETTERKEYBOARD && first instanceof LetterKeyBoardFirstLineContainer) {
            for (String line : new String[]{"ll_line1", "ll_line2"}) {
                View v = contentView.findViewById(MResourse.getIdByName(context, "id", line));
                if (v instanceof LetterKeyBoardNormalLineContainer)
                    ((LetterKeyBoardFirstLineContainer) first).addLine((LetterKeyBoardNormalLineContainer) v);
            }
        }
    }

    private void bind(View v) {
        // Children are bound before their parent, so a group with its own matching id is handled
        // after its keys.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                bind(((ViewGroup) v).getChildAt(i));
        }
        if (v.getId() == View.NO_ID) return;
        String name;
        // Ids not backed by a resource, such as generated ones, throw and the view is left
        // unbound.
        try {
            name = context.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return;
        }
        // matches needs the whole name, so btnsure or btnABC fall through to later branches; btn5
        // is stored into digitKeys[5].
        if (name.matches("btn[0-9]")) {
            digitKeys[name.charAt(3) - '0'] = (TextView) v;
            bindCharKey(v);
        } else if (name.matches("btn[a-z]")) {
            letterKeys.add((TextView) v);
            bindCharKey(v);
        } else if ("btnsure".equals(name)) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (onKeySureBtnListener != null) onKeySureBtnListener.onKeySureBtn();
                }
            });
        } else if (name.endsWith("exit_key")) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (onKeyExitBtnListener != null) onKeyExitBtnListener.onKeyExitBtn();
                }
            });
        } else if (name.endsWith("del")) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sendKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            });
        } else if ("linearshift".equals(name)) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Flip first, then recase every letter label from its current text, so a shows
                    // A after one press and a again after two.
                    isUpper = !isUpper;
                    for (TextView key : letterKeys) {
                        String s = key.getText().toString();
                        key.setText(isUpper ? s.toUpperCase() : s.toLowerCase());
                    }
                    view.setSelected(isUpper);
                }
            });
        } else if ("btnABC".equals(name) || "btnReturn".equals(name)) {
            bindSwitch(v, 2);
        } else if ("btn123".equals(name)) {
            bindSwitch(v, 1);
        } else if ("linearSwiChar".equals(name)) {
            bindSwitch(v, 3);
        } else if ("linearUp".equals(name) || "linearDown".equals(name)) {
            final int step = "linearUp".equals(name) ? -1 : 1;
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int next = charPage + step;
                    // Ignored unless the sign pad is showing and the target page stays in 1..3; on
                    // page 3 Down gives 4 and does nothing. The listener sees the old and new page
                    // before charPage changes.
                    if (keyBoradType != 3 || next < 1 || next > 3) return;
                    if (onSwitchCharKeyBoardListener != null)
                        onSwitchCharKeyBoardListener.onSwitchCharKeyBoard(charPage, next);
                    charPage = next;
                }
            });
        } else if ("btnSpace".equals(name) || v instanceof TextView && !(v instanceof EditText)) {
            bindCharKey(v);
        }
    }

    private void bindSwitch(View v, final int which) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (onSwitchKeyBoardListenter != null) onSwitchKeyBoardListenter.onSwitchKeyBoard(which);
            }
        });
    }

    private void bindCharKey(final View v) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The space key sends a single space whatever its label; its entry name is looked
                // up again on each click.
                String text = "btnSpace".equals(context.getResources().getResourceEntryName(view.getId()))
                        ? " " : ((TextView) view).getText().toString();
                // This constructor makes an ACTION_MULTIPLE event with KEYCODE_UNKNOWN carrying
                // the text, so upper-case labels arrive as shown.
                sendKey(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    keyView.getTextView().setText(((TextView) view).getText());
                    // Anchored below the key and raised by two key heights, the preview's top sits
                    // one key height above the key's top; for a 60 px key, 60 px above.
                    keyView.showAsDropDown(view, 0, -2 * view.getHeight());
                } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    keyView.dismiss();
                }
                // Returning false lets the click listener still run.
                return false;
            }
        });
    }

    /**
     * With neither a key-down listener nor an EditText set, the key is dropped.
     */
    private void sendKey(KeyEvent event) {
        if (onKeyDownBtnListener != null) onKeyDownBtnListener.onKeyDownBtn(event);
        else if (editText != null) editText.dispatchKeyEvent(event);
    }

    /** Lays the digits 0-9 on the digit keys, shuffled when the keyboard is random. */
    public void randomDigit() {
        // digits[i] labels digitKeys[i]; without shuffling btn3 shows 3, with it each key shows
        // whatever Tools.randomArray leaves at its index, and a missing key drops that digit.
        String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        if (isRandom) Tools.randomArray(digits);
        for (int i = 0; i < digitKeys.length; i++) {
            if (digitKeys[i] != null) digitKeys[i].setText(digits[i]);
        }
    }

    /** 1 digits, 2 letters, 3 signs; the sign pad opens on its first page. */
    public void setKeyBoradType(int type) {
        this.keyBoradType = type;
        // Only when a listener is set is it told of the move to page 1 and charPage reset; without
        // one charPage keeps its last value.
        if (type == 3 && onSwitchCharKeyBoardListener != null) {
            onSwitchCharKeyBoardListener.onSwitchCharKeyBoard(charPage, 1);
            charPage = 1;
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (onChangeListener != null) onChangeListener.show();
    }

    @Override
    public void dismiss() {
        // The preview is closed first so it does not outlive the keyboard.
        keyView.dismiss();
        super.dismiss();
        if (onChangeListener != null) onChangeListener.hide();
    }

    public void setOnKeyDownBtnListener(OnKeyDownBtnListener l) {
        onKeyDownBtnListener = l;
    }

    public void setOnKeyExitBtnListener(OnKeyExitBtnListener l) {
        onKeyExitBtnListener = l;
    }

    public void setOnKeySureBtnListener(OnKeySureBtnListener l) {
        onKeySureBtnListener = l;
    }

    public void setOnSwitchKeyBoardListenter(OnSwitchKeyBoardListenter l) {
        onSwitchKeyBoardListenter = l;
    }

    public void setOnSwitchCharKeyBoardListener(OnSwitchCharKeyBoardListener l) {
        onSwitchCharKeyBoardListener = l;
    }

    public void setOnChangeListener(OnChangeListener l) {
        onChangeListener = l;
    }

    /**
     * Once set, it receives every key and the EditText gets none.
     */
    public interface OnKeyDownBtnListener {
        void onKeyDownBtn(KeyEvent event);
    }

    public interface OnKeyExitBtnListener {
        void onKeyExitBtn();
    }

    public interface OnKeySureBtnListener {
        void onKeySureBtn();
    }

    public interface OnSwitchKeyBoardListenter {
        /** 1 digits, 2 letters, 3 signs */
        void onSwitchKeyBoard(int which);
    }

    public interface OnSwitchCharKeyBoardListener {
        /** sign pages count from 1 */
        void onSwitchCharKeyBoard(int cur, int next);
    }

    public interface OnChangeListener {
        void show();

        void hide();
    }
}
