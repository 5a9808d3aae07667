/*
 * Builds and runs an in-app soft keyboard. setInputMethod inflates either a digit-only layout or a
 * three-page flipper of letters, digits and symbols, wraps it in a KeyBoardView, and routes that
 * view's key, exit, sure, page-switch and show/hide callbacks back into this controller. Each key
 * press becomes a string, taken from the event's characters or mapped from its key code through
 * the letter, number and symbol tables, and goes to the ICallBack set with setCallBack.
 * showKeyboard hides any current keyboard and the system keyboard, shows the view at the bottom of
 * the parent's root view, and after a delay scrolls the root's first child up if the input would
 * be covered; hideKeyBoard and dimissKeyboard scroll it back. The shift state isBigLetter and the
 * state listener are static, so every controller shares them.
 */
package com.pingan.safekeyboard.keyborad;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import com.pingan.safekeyboard.MResourse;
import com.pingan.safekeyboard.PASKLog;

public class KeyboardController {

    final static String TAG = KeyboardController.class.getSimpleName();

    /**
     * When true, calculateLayout also subtracts headView's height from the room left above the
     * keyboard; it is set through setHasBugActivity.
     */
    private boolean hasBugActivity = false;

    private Context mContext;
    private View mParent;

    private InputMethodManager imm;
    /**
     * Display height is read once in the constructor and used by calculateLayout to measure the
     * keyboard against; nothing here updates it later.
     */
    private int screenHeight;

    private KeyBoardView keyBoardView;
    private ViewFlipper viewFlipper;
    private ViewFlipper charViewFlipper;
    /**
     * Receives every resolved key string through postChar; while it is null, key presses are
     * dropped.
     */
    private ICallBack callBack;
    private LayoutInflater inflater;

    /**
     * Type tag given to KeyBoardView for the digit-only keyboard. Passing it to setInputMethod
     * takes the out-of-range branch and selects mode 1, which also builds the digit keyboard.
     */
    public final static int KEYBOARD = -1;
    public final static int LETTERKEYBOARD = 2;
    /**
     * Mode last given to setInputMethod after clamping: 2 for the letter keyboard, 0 or 1 for
     * digits.
     */
    private int inputMethod = -1;

    /**
     * Set by calculateLayout when it scrolls, and nothing in this class clears it again. While it
     * is true, hideKeyBoard and dimissKeyboard scroll the root's first child back to 0.
     */
    private boolean isMove = false; // 布局是否已上移

    /**
     * Shift state for letters and shifted symbols; it is public and static, so it is shared across
     * instances. getABCKeyStrByCode only reads it, getSwiCharByCode clears it after producing a
     * shifted symbol, and nothing in this class sets it to true.
     */
    public static boolean isBigLetter = false;
    /**
     * Handler bound to the constructing thread's looper; showKeyboard uses it to run the delayed
     * layout check.
     */
    private Handler handler = new Handler();

    private View headView;

    private static KeyboardController keyboardController = null;

    public KeyboardController(Context context, View parent) {
        mContext = context;
        mParent = parent;
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight = display.getHeight();

        // Must be created before setInputMethod below, because that call inflates every keyboard
        // layout with it.
        inflater = LayoutInflater.from(mContext);
        // The controller starts in letter mode with animation off.
        setInputMethod(LETTERKEYBOARD, false);
    }

    /**
     * Swaps the context and parent used by later shows and hides; the KeyBoardView and inflater
     * built from the earlier context are kept.
     */
    public void setKeyboardData(Context context, View parent) {
        mContext = context;
        mParent = parent;
    }

    public boolean isKeyboardShowing() {
        return keyBoardView == null ? false : keyBoardView.isShowing();
    }

    /**
     * Writes the static PASKLog.DEBUG field, so the setting applies to every controller and not
     * just this one.
     */
    public void setSoftKeyBoardLog(boolean value) {
        PASKLog.DEBUG = value;
    }

    /**
     * @param inputMethod
     *            LETTERKEYBOARD: 大小写英文字母键盘, 其他: 纯数字键盘
     */
    public void setInputMethod(int inputMethod, boolean animation) {

        // Any value outside 0..2 becomes 1. For example, KEYBOARD (-1) and 5 both give 1, which
        // takes the digit branch below because only 2 selects letters.
        if (inputMethod < 0 || inputMethod > 2) {
            inputMethod = 1;
        }

        // The old view is dismissed and dropped first. Each call builds a fresh KeyBoardView and
        // registers all listeners on it again, so anything set directly on the previous view
        // through getKeyboardView does not carry over.
        if (keyBoardView != null) {
            keyBoardView.dismiss();
            keyBoardView = null;
        }

        this.inputMethod = inputMethod;
        // The digit layout is inflated in both modes: alone for mode 0 or 1, or as page 1 of the
        // letter flipper.
        View view = inflater.inflate(MResourse.getIdByName(mContext,
                "layout", "keyboard_digit"), null);
        // Letter mode builds a flipper with letters at child 0, digits at child 1 and symbols at
        // child 2; onSwitchKeyBoard below depends on these indexes.
        if (inputMethod == LETTERKEYBOARD) {
            viewFlipper = new ViewFlipper(mContext);
            View letterView = inflater.inflate(MResourse.getIdByName(mContext,
                    "layout", "keyboard_letter"), null);
            viewFlipper.addView(letterView, 0);
            // The digit page's linear_last_line row is made visible only when that page sits
            // inside the letter keyboard.
            view.findViewById(
                    MResourse.getIdByName(mContext, "id",
                            "linear_last_line")).setVisibility(View.VISIBLE);
            viewFlipper.addView(view, 1);

            View signView = inflater.inflate(MResourse.getIdByName(mContext,
                    "layout", "keyboard_sign"), null);
            // The symbol layout holds its own inner flipper, filled with three symbol pages at
            // indexes 0 to 2 that onSwitchCharKeyBoard selects.
            charViewFlipper = (ViewFlipper) signView
                    .findViewById(MResourse.getIdByName(mContext, "id",
                            "charViewFlipper"));
            View view31 = inflater.inflate(MResourse.getIdByName(mContext,
                    "layout", "keyboard_sign_page1"), null);
            View view32 = inflater.inflate(MResourse.getIdByName(mContext,
                    "layout", "keyboard_sign_page2"), null);
            View view33 = inflater.inflate(MResourse.getIdByName(mContext,
                    "layout", "keyboard_sign_page3"), null);
            charViewFlipper.addView(view31, 0);
            charViewFlipper.addView(view32, 1);
            charViewFlipper.addView(view33, 2);
            viewFlipper.addView(signView, 2);
            keyBoardView = new KeyBoardView(viewFlipper,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    LETTERKEYBOARD, mContext, animation, false);
        } else {
            keyBoardView = new KeyBoardView(view,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    KEYBOARD, mContext, animation, true);
        }
        // Each key press becomes a string and goes to the callback; nothing is sent while mContext
        // is null or no callback is set.
        keyBoardView
                .setOnKeyDownBtnListener(new KeyBoardView.OnKeyDownBtnListener() {
                    @Override
                    public void onKeyDownBtn(KeyEvent event) {
                        if (mContext == null) {
                            return;
                        }
                        // Characters carried by the event take precedence. Only when there are
                        // none is the key code mapped through getKeyStrByCode, which can return
                        // del, a single space or the unknow marker, and all of these are passed on
                        // unchanged.
                        String keyStr = event.getCharacters();
                        if (null == keyStr) {
                            keyStr = getKeyStrByCode(event.getKeyCode());
                        }
                        PASKLog.i("keyboardView" + "------>" + keyStr
                                + "--isBigLetter--->" + isBigLetter
                                + "--KeyCode()-->" + event.getKeyCode());

                        if (callBack != null) {
                            setKeyBoardViewChar(callBack, keyStr);
                        }
                    }
                });

        keyBoardView
                .setOnKeyExitBtnListener(new KeyBoardView.OnKeyExitBtnListener() {
                    @Override
                    public void onKeyExitBtn() {
                        hideKeyBoard();
                    }
                });

        // The sure listener is notified before the keyboard is hidden.
        keyBoardView
                .setOnKeySureBtnListener(new KeyBoardView.OnKeySureBtnListener() {
                    @Override
                    public void onKeySureBtn() {
                        if (onBtnSureClickListener != null) {
                            onBtnSureClickListener.onBtnSureClick();
                        }
                        hideKeyBoard();
                    }

                });

        // which 1 shows the digit page, 2 the letter page and 3 the symbol page, and the same
        // number goes to setKeyBoradType; other values change nothing. viewFlipper only holds
        // these pages once setInputMethod has built letter mode.
        keyBoardView
                .setOnSwitchKeyBoardListenter(new KeyBoardView.OnSwitchKeyBoardListenter() {
                    @Override
                    public void onSwitchKeyBoard(int which) {
                        if (which == 1) { // 切换到数字键盘
                            keyBoardView
                                    .setKeyBoradType(1);
                            viewFlipper.setDisplayedChild(1);
                        } else if (which == 2) { // 切换到字母键盘
                            keyBoardView
                                    .setKeyBoradType(2);
                            viewFlipper.setDisplayedChild(0);
                        } else if (which == 3) {
                            keyBoardView
                                    .setKeyBoradType(3);
                            viewFlipper.setDisplayedChild(2);
                        }
                    }
                });

        keyBoardView
                .setOnSwitchCharKeyBoardListener(new KeyBoardView.OnSwitchCharKeyBoardListener() {

                    @Override
                    public void onSwitchCharKeyBoard(int before, int now) {
                        // before and now are page numbers counted from 1, so child now - 1 is
                        // shown. Moving to a higher page uses the push-up animations and any other
                        // change uses the push-down ones; for example, going from page 1 to 3
                        // pushes up to child 2.
                        if (now > before) {
                            charViewFlipper
                                    .setInAnimation(
                                            mContext,
                                            MResourse
                                                    .getIdByName(
                                                            mContext,
                                                            "anim",
                                                            "keyboard_push_up_in"));
                            charViewFlipper
                                    .setOutAnimation(
                                            mContext,
                                            MResourse
                                                    .getIdByName(
                                                            mContext,
                                                            "anim",
                                                            "keyboard_push_up_out"));
                            charViewFlipper.setDisplayedChild(now - 1);
                        } else {
                            charViewFlipper
                                    .setInAnimation(
                                            mContext,
                                            MResourse
                                                    .getIdByName(
                                                            mContext,
                                                            "anim",
                                                            "keyboard_push_down_in"));
                            charViewFlipper
                                    .setOutAnimation(
                                            mContext,
                                            MResourse
                                                    .getIdByName(
                                                            mContext,
                                                            "anim",
                                                            "keyboard_push_down_out"));
                            charViewFlipper.setDisplayedChild(now - 1);
                        }
                    }
                });

        keyBoardView.setAnimationStyle(android.R.style.Animation_InputMethod);

        // Show and hide events from the view go to the static onStateChangeListener, so whichever
        // listener was set last, by any controller, receives them.
        keyBoardView.setOnChangeListener(new KeyBoardView.OnChangeListener() {

            @Override
            public void show() {
                if (null != onStateChangeListener) {
                    onStateChangeListener.onShow();
                }
            }

            @Override
            public void hide() {
                if (null != onStateChangeListener) {
                    onStateChangeListener.onHide();
                }
            }
        });
    }

    /**
     * Returns the current view, which every setInputMethod call replaces.
     */
    public KeyBoardView getKeyboardView() {
        return keyBoardView;
    }

    private void setKeyBoardViewChar(ICallBack callBack, String str) {
        callBack.postChar(str);
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Tries the letter table, then the number table, then the symbol table, moving on while the
     * result is unknow; if all three miss, unknow is returned. KEYCODE_PERIOD is matched first by
     * getNumberByCode as ".", so the shifted branch for that code in getSwiCharByCode is not
     * reached on this path and the shift state is left as it was.
     */
    public String getKeyStrByCode(int keyCode) {

        String keyValue = getABCKeyStrByCode(keyCode);
        if ("unknow".equals(keyValue)) {
            keyValue = getNumberByCode(keyCode);
        }

        if ("unknow".equals(keyValue)) {
            keyValue = getSwiCharByCode(keyCode);
        }
        return keyValue;
    }

    /**
     * Maps the 26 letter key codes to upper case when isBigLetter is set and to lower case
     * otherwise, without clearing the shift. Space maps to a single space, delete maps to del, and
     * any other code yields unknow.
     */
    public String getABCKeyStrByCode(int keyCode) {
        String keysValue = "unknow";
        if (KeyEvent.KEYCODE_Q == keyCode) {
            if (isBigLetter) {
                keysValue = "Q";
            } else {
                keysValue = "q";
            }
        } else if (KeyEvent.KEYCODE_W == keyCode) {
            if (isBigLetter) {
                keysValue = "W";
            } else {
                keysValue = "w";
            }
        } else if (KeyEvent.KEYCODE_E == keyCode) {
            if (isBigLetter) {
                keysValue = "E";
            } else {
                keysValue = "e";
            }
        } else if (KeyEvent.KEYCODE_R == keyCode) {
            if (isBigLetter) {
                keysValue = "R";
            } else {
                keysValue = "r";
            }
        } else if (KeyEvent.KEYCODE_T == keyCode) {
            if (isBigLetter) {
                keysValue = "T";
            } else {
                keysValue = "t";
            }
        } else if (KeyEvent.KEYCODE_Y == keyCode) {
            if (isBigLetter) {
                keysValue = "Y";
            } else {
                keysValue = "y";
            }
        } else if (KeyEvent.KEYCODE_U == keyCode) {
            if (isBigLetter) {
                keysValue = "U";
            } else {
                keysValue = "u";
            }
        } else if (KeyEvent.KEYCODE_I == keyCode) {
            if (isBigLetter) {
                keysValue = "I";
            } else {
                keysValue = "i";
            }
        } else if (KeyEvent.KEYCODE_O == keyCode) {
            if (isBigLetter) {
                keysValue = "O";
            } else {
                keysValue = "o";
            }
        } else if (KeyEvent.KEYCODE_P == keyCode) {
            if (isBigLetter) {
                keysValue = "P";
            } else {
                keysValue = "p";
            }
        } else if (KeyEvent.KEYCODE_A == keyCode) {
            if (isBigLetter) {
                keysValue = "A";
            } else {
                keysValue = "a";
            }
        } else if (KeyEvent.KEYCODE_S == keyCode) {
            if (isBigLetter) {
                keysValue = "S";
            } else {
                keysValue = "s";
            }
        } else if (KeyEvent.KEYCODE_D == keyCode) {
            if (isBigLetter) {
                keysValue = "D";
            } else {
                keysValue = "d";
            }
        } else if (KeyEvent.KEYCODE_F == keyCode) {
            if (isBigLetter) {
                keysValue = "F";
            } else {
                keysValue = "f";
            }
        } else if (KeyEvent.KEYCODE_G == keyCode) {
            if (isBigLetter) {
                keysValue = "G";
            } else {
                keysValue = "g";
            }
        } else if (KeyEvent.KEYCODE_H == keyCode) {
            if (isBigLetter) {
                keysValue = "H";
            } else {
                keysValue = "h";
            }
        } else if (KeyEvent.KEYCODE_J == keyCode) {
            if (isBigLetter) {
                keysValue = "J";
            } else {
                keysValue = "j";
            }
        } else if (KeyEvent.KEYCODE_K == keyCode) {
            if (isBigLetter) {
                keysValue = "K";
            } else {
                keysValue = "k";
            }
        } else if (KeyEvent.KEYCODE_L == keyCode) {
            if (isBigLetter) {
                keysValue = "L";
            } else {
                keysValue = "l";
            }
        } else if (KeyEvent.KEYCODE_Z == keyCode) {
            if (isBigLetter) {
                keysValue = "Z";
            } else {
                keysValue = "z";
            }
        } else if (KeyEvent.KEYCODE_X == keyCode) {
            if (isBigLetter) {
                keysValue = "X";
            } else {
                keysValue = "x";
            }
        } else if (KeyEvent.KEYCODE_C == keyCode) {
            if (isBigLetter) {
                keysValue = "C";
            } else {
                keysValue = "c";
            }
        } else if (KeyEvent.KEYCODE_V == keyCode) {
            if (isBigLetter) {
                keysValue = "V";
            } else {
                keysValue = "v";
            }
        } else if (KeyEvent.KEYCODE_B == keyCode) {
            if (isBigLetter) {
                keysValue = "B";
            } else {
                keysValue = "b";
            }
        } else if (KeyEvent.KEYCODE_N == keyCode) {
            if (isBigLetter) {
                keysValue = "N";
            } else {
                keysValue = "n";
            }
        } else if (KeyEvent.KEYCODE_M == keyCode) {
            if (isBigLetter) {
                keysValue = "M";
            } else {
                keysValue = "m";
            }
        } else if (KeyEvent.KEYCODE_SPACE == keyCode) {
            keysValue = " ";
        } else if (KeyEvent.KEYCODE_DEL == keyCode) {
            keysValue = "del";
        }
        return keysValue;
    }

    /**
     * Digit codes 0 to 9 and the period key map to their characters; any other code yields unknow.
     */
    public String getNumberByCode(int keyCode) {
        String keysValue = "unknow";
        if (KeyEvent.KEYCODE_1 == keyCode) {
            keysValue = "1";
        } else if (KeyEvent.KEYCODE_2 == keyCode) {
            keysValue = "2";
        } else if (KeyEvent.KEYCODE_3 == keyCode) {
            keysValue = "3";
        } else if (KeyEvent.KEYCODE_4 == keyCode) {
            keysValue = "4";
        } else if (KeyEvent.KEYCODE_5 == keyCode) {
            keysValue = "5";
        } else if (KeyEvent.KEYCODE_6 == keyCode) {
            keysValue = "6";
        } else if (KeyEvent.KEYCODE_7 == keyCode) {
            keysValue = "7";
        } else if (KeyEvent.KEYCODE_8 == keyCode) {
            keysValue = "8";
        } else if (KeyEvent.KEYCODE_9 == keyCode) {
            keysValue = "9";
        } else if (KeyEvent.KEYCODE_PERIOD == keyCode) {
            keysValue = ".";
        } else if (KeyEvent.KEYCODE_0 == keyCode) {
            keysValue = "0";
        }
        return keysValue;
    }

    /**
     * LEFT_BRACE = 71; RIGHT_BRACE = 72; BACKSLASH = 73; GRAVE = 68;
     * COMMA = 55; PERIOD = 56; SLASH = 76; SEMICOLON = 74; AT = 77; MINUS =
     * 69; APOSTROPHE = 75; POUND = 18; STAR = 17; PLUS = 81;
     */
    public String getSwiCharByCode(int keyCode) {
        // Keys with a shifted form return that form when isBigLetter is set and then clear it, so
        // a shift applies to one symbol only; =, @, #, * and + ignore the shift and keep it.
        // Example: with shift on, KEYCODE_SLASH gives ? and turns shift off, so the next slash
        // gives /.
        String keysValue = "unknow";
        if (KeyEvent.KEYCODE_LEFT_BRACKET == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "{";
            } else {
                keysValue = "[";
            }
        } else if (KeyEvent.KEYCODE_RIGHT_BRACKET == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "}";
            } else {
                keysValue = "]";
            }
        } else if (KeyEvent.KEYCODE_EQUALS == keyCode) {
            keysValue = "=";
        } else if (KeyEvent.KEYCODE_BACKSLASH == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "|";
            } else {
                keysValue = "\\";
            }
        } else if (KeyEvent.KEYCODE_GRAVE == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "~";
            } else {
                keysValue = "`";
            }
        } else if (KeyEvent.KEYCODE_COMMA == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "<";
            } else {
                keysValue = ",";
            }
        } else if (KeyEvent.KEYCODE_PERIOD == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = ">";
            } else {
                keysValue = ".";
            }
        } else if (KeyEvent.KEYCODE_SLASH == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "?";
            } else {
                keysValue = "/";
            }
        } else if (KeyEvent.KEYCODE_SEMICOLON == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = ":";
            } else {
                keysValue = ";";
            }
        } else if (KeyEvent.KEYCODE_AT == keyCode) {
            keysValue = "@";
        } else if (KeyEvent.KEYCODE_MINUS == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "_";
            } else {
                keysValue = "-";
            }
        } else if (KeyEvent.KEYCODE_APOSTROPHE == keyCode) {
            if (isBigLetter) {
                isBigLetter = false;
                keysValue = "\"";
            } else {
                keysValue = "'";
            }
        } else if (KeyEvent.KEYCODE_POUND == keyCode) {
            keysValue = "#";
        } else if (KeyEvent.KEYCODE_STAR == keyCode) {
            keysValue = "*";
        } else if (KeyEvent.KEYCODE_PLUS == keyCode) {
            keysValue = "+";
        }
        return keysValue;
    }

    public int getInputMethod() {
        return inputMethod;
    }

    /**
     * Needs a view built by setInputMethod and a parent attached to a window. Any keyboard already
     * showing is hidden and its scroll undone first; inputYPos is the input's bottom edge, which
     * calculateLayout compares against the display height.
     */
    public void showKeyboard(final int inputYPos, Context context) {
        hideKeyBoard();
        // Later hides and key handling use this context; the keyboard built earlier is not rebuilt
        // for it.
        mContext = context;

        // 如果当前系统软键盘处于打开状态，则关掉再弹出自定义键盘
        int time = 200;
        // If the system keyboard was open, the layout pass waits 600 ms instead of 200 so that
        // keyboard closes first.
        if (imm.hideSoftInputFromWindow(mParent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
            time = 600;
        }

        // The root view is captured for the delayed task, which scrolls the root's first child.
        final ViewGroup view = (ViewGroup) mParent.getRootView();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delay lets the keyboard be laid out so its height can be read. If the
                // keyboard was hidden in the meantime, the layout is left alone.
                if (keyBoardView.isShowing()) {
                    calculateLayout(view, inputYPos, keyBoardView);
                }
            }
        }, time);
        // The keyboard appears at once; the scroll follows 200 or 600 ms later.
        keyBoardView.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns true only if the keyboard was showing. Unlike hideKeyBoard, it scrolls the layout
     * back whenever a scroll has ever happened, even if the keyboard was already hidden.
     */
    public boolean dimissKeyboard() {
        boolean isShow = false;
        if (keyBoardView.isShowing()) {
            keyBoardView.dismiss();
            isShow = true;
        }
        if (isMove) {
            resumeLayout((ViewGroup) mParent.getRootView());
        }
        return isShow;
    }

    /**
     * Asks the input method manager to hide the system keyboard for the parent's window and
     * returns its result, which showKeyboard treats as meaning the system keyboard had been open.
     */
    public boolean dimissSystemKeyboard() {
        return imm.hideSoftInputFromWindow(mParent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Scroll = input bottom - (display height - keyboard height, minus headView height when it
     * counts) + 45 px margin. Example: a display of 1920, a keyboard of 700 and an input bottom of
     * 1300 give 1300 - 1220 + 45 = 125, so the root's first child scrolls up 125. An input bottom
     * of 1000 gives -175, and nothing moves.
     */
    private void calculateLayout(ViewGroup view, int inputMarginBottom,
            KeyBoardView keyboard) {
        int keyboardHeight = keyboard.getContentView().getHeight();
        int heightRemain = (screenHeight - keyboardHeight); // height
                                                            // remain
        if (hasBugActivity) {
            // With hasBugActivity set, a non-null headView also counts as covered space; its
            // height is read at the moment of the call.
            if (headView != null) {
                int headViewHeight = headView.getHeight();
                heightRemain -= headViewHeight;
            }
        }
        int height = inputMarginBottom; // edit's bottom
        int scrollHeight = height - heightRemain + 45;
        if (scrollHeight > 0) {
            scrollLayout(view, scrollHeight);
            isMove = true;
        }
    }

    public boolean isHasBugActivity() {
        return hasBugActivity;
    }

    public void setHasBugActivity(boolean hasBugActivity) {
        this.hasBugActivity = hasBugActivity;
    }

    public View getHeadView() {
        return headView;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * Scrolls the root's first child back to the origin, undoing scrollLayout.
     */
    private void resumeLayout(ViewGroup view) {
        View childView = view.getChildAt(0);
        childView.scrollTo(0, 0);
    }

    /**
     * Shifts the content of the root's first child up by scrollHeight pixels without changing its
     * layout, then posts a redraw.
     */
    private void scrollLayout(ViewGroup view, int scrollHeight) {
        View childView = view.getChildAt(0);
        childView.scrollTo(0, scrollHeight);
        view.postInvalidate();
    }

    public interface OnStateChangeListener {
        public void onShow();

        public void onHide();
    }

    public interface OnEditOnClickListener {
        public void onEditOnClick();
    }

    public interface OnBtnSureClickListener {
        public void onBtnSureClick();
    }

    public interface OnBtnShowStateListener {
        public void onBtnShowState(boolean isShow);
    }

    private OnBtnSureClickListener onBtnSureClickListener = null;

    /**
     * Static, so setOnStateChangeListener on any controller replaces the listener for all of them.
     */
    public static OnStateChangeListener onStateChangeListener = null;

    private OnBtnShowStateListener onBtnShowStateListener = null;

    public void setOnEditOnClickListener(OnEditOnClickListener editOnClickListener) {
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void setOnBtnSureClickListener(OnBtnSureClickListener listener) {
        this.onBtnSureClickListener = listener;
    }

    public OnBtnSureClickListener getOnBtnSureClickListener() {
        return onBtnSureClickListener;
    }

    public void setOnBtnShowStateListener(OnBtnShowStateListener listener) {
        onBtnShowStateListener = listener;
    }

    public OnBtnShowStateListener getOnBtnShowStateListener() {
        return onBtnShowStateListener;
    }

    /**
     * Dismisses the keyboard and undoes the scroll only when the keyboard was showing; a hidden
     * keyboard leaves the layout as it is. Needs a parent and a built view.
     */
    public void hideKeyBoard() {
        ViewGroup mView = (ViewGroup) mParent.getRootView();

        if (keyBoardView.isShowing()) {
            keyBoardView.dismiss();

            if (isMove) {
                resumeLayout(mView);
            }
        }
    }

    public interface OnEditFocusListener {
        public void onEditFocus(boolean isFocus);
    }

    private OnEditFocusListener onEditFocusListener = null;

    public void setOnEditFocusListener(OnEditFocusListener listener) {
        this.onEditFocusListener = listener;
    }

    public OnEditFocusListener getOnEditFocusListener() {
        return onEditFocusListener;
    }
}
