/*
 * A text field that replaces the system input method with its own in-app keyboard (KeyBoardView)
 * and checks the typed text on each change. setInputMethod must run before the field is focused or
 * clicked, because it builds the keyBoardView and wires its key, exit, confirm, switch and dismiss
 * callbacks back into this field. Focus, click and the back key then show or dismiss that
 * keyboard, and scroll the root view's first child so the field stays above it. onDraw paints a
 * blinking cursor, and onTextChanged trims input that breaks the decimal rules, re-encrypts the
 * text into pwd_list and reports listener state.
 */
package com.pingan.safekeyboard.keyborad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.safekeyboard.AESUtil;
import com.pingan.safekeyboard.MResourse;
import com.pingan.safekeyboard.PASKLog;
import com.pingan.safekeyboard.StringTools;
import com.pingan.safekeyboard.Tools;

import java.util.ArrayList;

public class PAKeyBoardEditText extends EditText implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener {
    private static final char DOT = '\u2022';
    private int[] editLocations = new int[2]; // 保存editText坐标
    private boolean isMove = false;
    /**
     * Cursor blink phase: onDraw flips it between 0 and 1 on each redraw and draws the cursor only
     * on 0.
     */
    private int count;
    private InputMethodManager imm;
    /**
     * Taken once in init from the default display, so a later rotation or resize is not reflected
     * in calculateLayout.
     */
    private int screenHeight;
    private View mRootView; // 外部设置的根视图，优先于默认根视图
    /**
     * Only KEYBOARD and LETTERKEYBOARD are defined, yet onTextChanged filters only when this holds
     * 0 or 1.
     */
    private int inputMethod = KEYBOARD;
    /**
     * Created only in the LETTERKEYBOARD branch of setInputMethod: child 0 is letters, 1 is
     * digits, 2 is signs.
     */
    private ViewFlipper viewFlipper;
    /**
     * Holds the three sign pages; onSwitchCharKeyBoard numbers them from 1, so page n is child
     * n-1.
     */
    private ViewFlipper charViewFlipper;
    private KeyBoardView keyBoardView;

    private OnBtnShowStateListener onBtnShowStateListener;
    private OnEditFocusListener onEditFocusListener;
    private OnEditOnClickListener onEditOnClickListener;
    private OnBtnSureClickListener onBtnSureClickListener;
    private OnHideKeyBoardListener onHideKeyBoardListener;

    private LayoutInflater inflater;
    private Context context;

    public static final int KEYBOARD = -1;
    public static final int LETTERKEYBOARD = 2;

    private boolean isOnClick = false;
    private boolean isStartZero = true;
    private boolean isStartPoint = false;
    private boolean isDecimal = false; //判断是否需要保留小数
    private boolean isPassword = false;
    private int decimalLength = 2; //设置默认保留小数点后的位数，目前是2位
    private boolean deciamlStartZero = false; //使小数第一位为0时出现::显示为：0.
    /**
     * Replaced by the result of AESUtil.encryptToList on every text change; if encryption throws,
     * the previous list is kept.
     */
    public ArrayList<String> pwd_list = new ArrayList<String>();//用于存储加密密码

    private int sdkVersion;
    private Paint mPaint;
    /**
     * Width one masked character advances, scaled by the density correction in init; onDraw
     * multiplies it by the text length in password mode.
     */
    private float passwordMaskMeasureWith;
    private Handler handler = new Handler();
    /**
     * Maximum digits before the decimal point; 0 turns off the length limits in onTextChanged.
     */
    private int intergerLength;

    /**
     * Together with onDraw's count toggle this gives a blink cycle of one second: each 500 ms
     * invalidate flips the cursor on or off.
     */
    private Runnable drawCursorTask = new Runnable() {

        @Override
        public void run() {
            // Reposts itself every 500 ms while the view is focused and attached; onFocusChange
            // removes it when focus is lost.
            if (isFocused() && getWindowToken() != null) {
                invalidate();
                handler.postDelayed(drawCursorTask, 500);
            }
        }
    };

    public PAKeyBoardEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PAKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PAKeyBoardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public int getIntergerLength() {
        return intergerLength;
    }

    public void setIntergerLength(int intergerLength) {
        this.intergerLength = intergerLength;
    }

    public boolean isDecimal() {
        return isDecimal;
    }


    /**
     * 设置是否需要保留小数
     */
    public void setDecimal(boolean isDecimal) {
        this.isDecimal = isDecimal;
    }

    public int getDecimalLength() {
        return decimalLength;
    }

    /**
     * 用于设定保留小数点后的位数
     */
    public void setDecimalLength(int decimalLength) {
        this.decimalLength = decimalLength;
    }

    /**
     * 判断是否为密码模式
     */
    public boolean isPassword() {
        return isPassword;
    }


    /**
     * In password mode every character is drawn as '*', and onDraw places the cursor after the
     * last mask rather than at the selection.
     */
    public void setPassword(boolean isPassword) {
        this.isPassword = isPassword;
        if (isPassword) {
            setTransformationMethod(new AsteriskPasswordTransformationMethod());//EditText转化为*密码框形式
        } else {
            HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance(); //EditText非*密码框形式
            setTransformationMethod(method);
        }


    }

    /**
     * Runs from every constructor. It turns off the system input type, caches the input method and
     * window services and the screen height, and sets up the paint used for the cursor and mask
     * width.
     */
    private void init() {

        setInputType(InputType.TYPE_NULL); //屏蔽系统输入法显示
        Selection.selectAll(this.getText());//全选编辑文本


        // initialize keyboard
        imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display height is the reference line calculateLayout measures keyboard overlap
        // against.
        screenHeight = wm.getDefaultDisplay().getHeight();

        inflater = LayoutInflater.from(context);

        // editText init
        setOnFocusChangeListener(this);
        setOnClickListener(this);


        //得到sdk版本
        sdkVersion = Build.VERSION.SDK_INT;
        mPaint = getPaint();
        mPaint.setColor(0x9DACB6);
        mPaint.setTextSize(Tools.dip2px(context, 15));
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        Log.d("bandit", "density:" + density + "=======scaledDensity:" + scaledDensity);
        // Starts from the measured width of '*', the same glyph
        // AsteriskPasswordTransformationMethod shows.
        passwordMaskMeasureWith = mPaint.measureText("*");

        // When the user's font scale differs from the screen density, the mask width is nudged by
        // 0.5 dp up or 1 dp down, so the hand-drawn cursor stays near the end of the masks.
        if (density < scaledDensity) {
            passwordMaskMeasureWith = passwordMaskMeasureWith + Tools.dip2px(context, 0.5f);
        } else if (density > scaledDensity) {
            passwordMaskMeasureWith = passwordMaskMeasureWith - Tools.dip2px(context, 1);
        }
    }

    /**
     * Masks the shown text without changing the stored text: length follows the source, so
     * selection indices still line up.
     */
    public class AsteriskPasswordTransformationMethod extends
            PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence

            }

            /**
             * Returns '*' for every index, whatever character the source holds there.
             */
            @Override
            public char charAt(int index) {
                return '*';  //得到＊＊*密码框
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }


    /**
     * Builds the keyboard view for the chosen mode and registers every callback; the flag is
     * passed straight to KeyBoardView. Calling it again replaces keyBoardView, and the old
     * instance is not dismissed here.
     */
    public void setInputMethod(int input_method, boolean is_send_announce) {
        this.inputMethod = input_method;

        // Get xml from inflater
        View digit = inflater.inflate(MResourse.getIdByName(context,
                "layout", "keyboard_digit"), null);

        if (input_method == LETTERKEYBOARD) {
            viewFlipper = new ViewFlipper(context);

            // letter
            View letter = inflater.inflate(MResourse.getIdByName(context,
                    "layout", "keyboard_letter"), null);
            viewFlipper.addView(letter, 0);

            // digit
            digit.findViewById(
                    MResourse.getIdByName(context, "id",
                            "linear_last_line")).setVisibility(
                    View.VISIBLE);
            viewFlipper.addView(digit, 1);

            // char
            View charKeyBoard = inflater.inflate(MResourse.getIdByName(context,
                    "layout", "keyboard_sign"), null);
            charViewFlipper = (ViewFlipper) charKeyBoard
                    .findViewById(MResourse.getIdByName(context,
                            "id", "charViewFlipper"));

            View p1 = inflater.inflate(MResourse.getIdByName(
                    context, "layout", "keyboard_sign_page1"), null);
            View p2 = inflater.inflate(MResourse.getIdByName(
                    context, "layout", "keyboard_sign_page2"), null);
            View p3 = inflater.inflate(MResourse.getIdByName(
                    context, "layout", "keyboard_sign_page3"), null);
            charViewFlipper.addView(p1, 0);
            charViewFlipper.addView(p2, 1);
            charViewFlipper.addView(p3, 2);
            viewFlipper.addView(charKeyBoard, 2);

            // The last argument is false for the letter keyboard and true for the digit-only
            // keyboard.
            keyBoardView = new KeyBoardView(viewFlipper,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, LETTERKEYBOARD,
                    context, is_send_announce, false);

        } else {
            keyBoardView = new KeyBoardView(digit,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, KEYBOARD,
                    context, is_send_announce, true);
        }
        // The listener is never removed, so it runs before every frame of the keyboard content.
        keyBoardView.getContentView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Publishes the measured keyboard height in a static field shared by all
                // KeyBoardView instances; returning true lets the frame draw.
                KeyBoardView.HEIGHT = keyBoardView.getContentView().getMeasuredHeight();
                return true;
            }
        });

        keyBoardView
                .setOnKeyDownBtnListener(new KeyBoardView.OnKeyDownBtnListener() {
                    @Override
                    public void onKeyDownBtn(KeyEvent key_event) {
                        // A synthetic ACTION_DOWN with key code 0 is sent first, then the event
                        // passed in by KeyBoardView, both through this field's own
                        // dispatchKeyEvent.
                        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, 0);
                        dispatchKeyEvent(down);
                        dispatchKeyEvent(key_event);
                    }
                });

        keyBoardView
                .setOnKeyExitBtnListener(new KeyBoardView.OnKeyExitBtnListener() {
                    @Override
                    public void onKeyExitBtn() {
                        hideKeyBoard();
                    }
                });
        keyBoardView
                .setOnKeySureBtnListener(new KeyBoardView.OnKeySureBtnListener() {

                    @Override
                    public void onKeySureBtn() {
                        if (onBtnSureClickListener != null)
                            onBtnSureClickListener.onBtnSureClick();
                        hideKeyBoard();
                    }
                });

        keyBoardView
                .setOnSwitchKeyBoardListenter(new KeyBoardView.OnSwitchKeyBoardListenter() {
                    // Maps the switch code to a flipper child, for example 3 shows child 2, the
                    // sign keyboard; other codes are ignored. This relies on viewFlipper, which
                    // only the letter mode builds.
                    @Override
                    public void onSwitchKeyBoard(int switch_to) {
                        // 1: 数字键盘, 2: 字母键盘, 3: 符号键盘
                        if (switch_to == 1) {
                            keyBoardView
                                    .setKeyBoradType(1);
                            viewFlipper.setDisplayedChild(1);
                        } else if (switch_to == 2) {
                            keyBoardView
                                    .setKeyBoradType(2);
                            viewFlipper.setDisplayedChild(0);
                        } else if (switch_to == 3) {
                            keyBoardView
                                    .setKeyBoradType(3);
                            viewFlipper.setDisplayedChild(2);
                        }
                    }
                });

        keyBoardView
                .setOnSwitchCharKeyBoardListener(new KeyBoardView.OnSwitchCharKeyBoardListener() {

                    @Override
                    public void onSwitchCharKeyBoard(int cur, int next) {
                        // Moving to a higher page number slides up, and a lower or equal one
                        // slides down; for example going from page 1 to 3 uses the push-up
                        // animations and shows child 2.
                        if (next > cur) {
                            // push up
                            charViewFlipper
                                    .setInAnimation(
                                            context,
                                            MResourse
                                                    .getIdByName(
                                                            context,
                                                            "anim",
                                                            "keyboard_push_up_in"));
                            charViewFlipper
                                    .setOutAnimation(
                                            context,
                                            MResourse
                                                    .getIdByName(
                                                            context,
                                                            "anim",
                                                            "keyboard_push_up_out"));
                            charViewFlipper.setDisplayedChild(next - 1);
                        } else {
                            // push down
                            charViewFlipper
                                    .setInAnimation(
                                            context,
                                            MResourse
                                                    .getIdByName(
                                                            context,
                                                            "anim",
                                                            "keyboard_push_down_in"));
                            charViewFlipper
                                    .setOutAnimation(
                                            context,
                                            MResourse
                                                    .getIdByName(
                                                            context,
                                                            "anim",
                                                            "keyboard_push_down_out"));
                            charViewFlipper.setDisplayedChild(next - 1);
                        }

                    }
                });

        // A dismissal from any cause reports true to the hide listener; showKeyBoardView reports
        // false when it opens.
        keyBoardView
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (onHideKeyBoardListener != null)
                            onHideKeyBoardListener.onHideKeyBoard(true);
                    }
                });
        keyBoardView
                .setAnimationStyle(android.R.style.Animation_InputMethod);

        keyBoardView.setEditText(this);
    }

    public int getInputMethod() {
        return inputMethod;
    }


    public boolean isOnClick() {
        return isOnClick;
    }


    public void setOnClick(boolean isOnClick) {
        this.isOnClick = isOnClick;
    }

    public boolean isStartZero() {
        return isStartZero;
    }


    public void setStartZero(boolean isStartZero) {
        this.isStartZero = isStartZero;
    }


    public boolean isStartPoint() {
        return isStartPoint;
    }


    public void setStartPoint(boolean isStartPoint) {
        this.isStartPoint = isStartPoint;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Newer platforms draw the cursor by hand and redraw through drawCursorTask. API 10 and
        // older re-post a one-off invalidate from each focused draw, so the cycle continues only
        // while focus holds.
        if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            float x = 0;
            String content = this.getText().toString();
            // x stays 0 for empty text, so the cursor sits at the left edge.
            if (content != null && !"".equals(content) && content.length() > 0) {
                if (isPassword) {
                    x = passwordMaskMeasureWith * content.length();
                } else {
                    x = mPaint.measureText(this.getText().subSequence(0, this.getSelectionStart()).toString());
                }
            }

            // 光标闪烁：每隔一次重绘画一次光标
            count++;
            count = count % 2;
            // Without focus count is forced to 1, which hides the cursor; the next focused draw
            // flips it to 0 and shows it at once.
            if (!isFocused()) {
                count = 1;
            }
            if (count == 0) {
                canvas.drawLine(x, 0, x, getHeight(), mPaint);
            }



        } else { //sdk版本2.x版本
            if (isFocused()) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 500);


            }
        }


    }

    /**
     * Back closes the custom keyboard when it is open, undoes any layout scroll and consumes the
     * event; with no keyboard showing, back goes to the normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ViewGroup parent = (ViewGroup) getRootView();
            if (keyBoardView != null && keyBoardView.isShowing()) {
                keyBoardView.dismiss();
                if (isMove)
                    resumeLayout(parent);
            } else
                return super.dispatchKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // drawCursorTask stops while detached; a field attached again with focus restarts it.
        if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1 && isFocused()) {
            handler.removeCallbacks(drawCursorTask);
            handler.post(drawCursorTask);
        }
    }

    /**
     * Registered on itself in init. The system input type is cleared again on each focus change,
     * and the cursor task starts or stops. In LETTERKEYBOARD mode focus also shows the keyboard,
     * and losing focus dismisses it and restores the layout.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 焦点发生改变的时候，显示自带键盘
        EditText thisEdit = (EditText) v;
        thisEdit.setInputType(InputType.TYPE_NULL);

        if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (hasFocus) {
                handler.post(drawCursorTask);
            } else {
                handler.removeCallbacks(drawCursorTask);
            }
        }


        if (inputMethod != KEYBOARD) {
            if (onEditFocusListener != null)
                onEditFocusListener.onEditFocus(hasFocus);
            ViewGroup parent = (ViewGroup) getRootView();
            // Focus gained while the window lacks window focus takes the hide path.
            if (hasFocus && hasWindowFocus()) {
                if (onEditOnClickListener != null)
                    onEditOnClickListener.onEditOnClick();
                showKeyBoardView();
            } else {
                if (keyBoardView.isShowing())
                    keyBoardView.dismiss();
                if (isMove) {
                    resumeLayout(parent);
                }
            }
        }
    }

    /**
     * A root set through setRootView overrides the real one everywhere this class uses
     * getRootView: popup anchor, window token and the scrolled layout.
     */
    @Override
    public View getRootView() {
        if (mRootView != null)
            return mRootView;
        return super.getRootView();
    }

    /**
     * Scrolls the layout up by how far the field's bottom, plus 30 px, reaches into the keyboard.
     * Example: screen 1920, keyboard 700, field top 1300, height 100 gives 1300 - 1220 + 100 + 30
     * = 210, so the root's first child scrolls by 210. Zero or less means no overlap and no
     * scroll.
     */
    private void calculateLayout(ViewGroup parent, KeyBoardView keyBoardView) {
        int kbHeight = keyBoardView.getContentView().getHeight();
        this.getLocationInWindow(editLocations);
        // 输入框被键盘遮挡的高度，另加30像素间距
        int offset = editLocations[1] - (screenHeight - kbHeight) + getHeight()
                + 30;
        if (offset > 0) {
            scrollLayout(parent, offset);
            isMove = true;
        }
    }

    /**
     * Both helpers expect the root to be a ViewGroup with at least one child, the one that gets
     * scrolled.
     */
    private void resumeLayout(ViewGroup parent) {
        parent.getChildAt(0).scrollTo(0, 0);
        parent.postInvalidate();
    }

    private void scrollLayout(ViewGroup parent, int offset) {
        parent.getChildAt(0).scrollTo(0, offset);
        parent.postInvalidate();
    }

    /**
     * Runs between NBSEventTraceEngine enter and exit calls. It hides any system input method,
     * notifies the click listener, then either opens the custom keyboard or, in KEYBOARD mode,
     * restores a text input type.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // 点击输入框时手动关闭系统自带键盘
        EditText thisEdit = (EditText) v;
        thisEdit.setInputType(InputType.TYPE_NULL);

        imm.hideSoftInputFromWindow(this.getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (onEditOnClickListener != null)
            onEditOnClickListener.onEditOnClick();

        if (inputMethod != KEYBOARD) {
            PASKLog.i("onClick event!!!");
            showKeyBoardView();
        } else {
            this.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * 设置用于弹出键盘及滚动布局的根视图
     */
    public void setRootView(View root) {
        mRootView = root;
    }

    /**
     * Does nothing while the keyboard is already showing. It is shown at the bottom centre of the
     * root, then the layout check runs after a delay.
     */
    public void showKeyBoardView() {
        if (!keyBoardView.isShowing()) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. A true result means a system input
            // method was open, so the layout check waits 600 ms instead of 200 ms.
            boolean result = imm.hideSoftInputFromWindow(
                    this.getRootView().getWindowToken(), 2);
            int time = 200;
            if (result)
                time = 600;
            PASKLog.i("time:" + time);
            // The delayed check runs only if the keyboard is still open, so a quick dismissal
            // leaves the layout unscrolled.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (keyBoardView.isShowing())
                        calculateLayout((ViewGroup) getRootView(), keyBoardView);
                }
            }, time);

            // randomDigit is called on each show, before the popup appears.
            keyBoardView.randomDigit();
            keyBoardView.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1,
                    -2);
            if (onHideKeyBoardListener != null)
                onHideKeyBoardListener.onHideKeyBoard(false);
        }
    }

    // beforeTextChanged[CharSequence s,int start, int count, int after]，第一个参数表示被改变之前的字符串。
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    // 方法onTextChanged（）是EditText编辑一个文本更改时调用用的。
    @Override
    public void onTextChanged(CharSequence s, int lenBefore, int lenInput,
                              int lenAfter) {
        // Called on every text change, including the ones this method makes itself with setText,
        // so each trim re-enters it with the shorter text.
        String pwd_str = s.toString();
        try {
            pwd_list = AESUtil.encryptToList("", pwd_str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every change, even one that leaves the text empty, first reports true; only the empty
        // case below reports false.
        if (onBtnShowStateListener != null) {
            onBtnShowStateListener.onBtnShowState(true);
        }


        if (getText().toString().length() > 0 && isFocused() && (inputMethod == 0 || inputMethod == 1)) { //判断是否获取到焦点
            String regex = "^[0-9]*|[0-9]*\\.[0-9]*$"; //正则表达式匹配数字小数点
            // String.matches needs the whole text to match, so only all digits or digits, one dot,
            // digits pass; anything else loses its last character below.
            if (pwd_str.matches(regex)) {
                // With isStartZero false, a lone "0" is cleared; a dot without isDecimal is
                // treated as the last typed character and cut off.
                if (!isStartZero) { //开头不允许为0
                    if ("0".equals(pwd_str)) {
                        setText("");
                        return;
                    }
                    if (!isDecimal && pwd_str.contains(".")) {
                        setText(pwd_str.subSequence(0, pwd_str.length() - 1));
                        //光标自动移到最后一位
                        setSelection(getText().toString().length());
                    }
                } else {
                    if (!isDecimal) {
                        if (pwd_str.contains(".")) {
                            setText(pwd_str.subSequence(0, pwd_str.length() - 1));
                            setSelection(getText().toString().length());
                        }

                    }
                }
                // A lone "." is cleared here unless isStartPoint allows it; the decimal branch
                // below clears it regardless.
                if (!isStartPoint) { //默认开头不允许输入小数点
                    if (".".equals(pwd_str)) {
                        setText("");
                    }
                }
                if (isDecimal) {
                    // Length limits apply only when both integer and decimal lengths are positive.
                    // Example: integer 5 and decimal 2 allow 8 characters once a dot exists, such
                    // as "12345.67".
                    if (getIntergerLength() > 0 && getDecimalLength() > 0) {
                        if (pwd_str.contains(".")) {
                            setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntergerLength() + getDecimalLength() + 1)});
                        } else if (!pwd_str.contains(".")) {
                            setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntergerLength() + 1)});
                            // Without a dot the limit is integer length + 1. Example: integer
                            // length 5, typing "123456" finds '5' at index 4, not a dot, so the
                            // text is cut back to "12345".
                            if (pwd_str.length() == getIntergerLength() + 1 && !".".equals(String.valueOf(pwd_str.charAt(getIntergerLength() - 1)))) {
                                setText(pwd_str.subSequence(0, pwd_str.length() - 1));
                                setSelection(getText().toString().length());
                                return;
                            }
                        }

                    }

                    if (".".equals(pwd_str)) {
                        setText("");
                    } else if (pwd_str.contains(".")) {
                        // Rejects a second dot or too many decimals by dropping the last
                        // character; with decimalLength 2, "1.234" becomes "1.23".
                        boolean istrue = isContainsPoint(pwd_str.toCharArray(), ".");
                        if (!istrue) {
                            setText(pwd_str.subSequence(0, pwd_str.length() - 1));
                            setSelection(getText().toString().length());
                        }

                    } else if ("0".equals(StringTools.ObjToString(pwd_str.charAt(0))) && !deciamlStartZero) { //分别处理0.5 及0这种情况

                        // A lone leading "0" becomes "0."; deciamlStartZero then blocks a repeat
                        // until the text is emptied.
                        if ("0".equals(pwd_str)) {
                            setText(pwd_str + ".");
                            setSelection(getText().toString().length());
                            deciamlStartZero = true;
                        }
                    }

                    // A two-character text starting with 0 and not followed by a dot, such as
                    // "05", is reset to "0".
                    if (pwd_str.length() == 2) {
                        if ("0".equals(StringTools.ObjToString(pwd_str.charAt(0))) && !".".equals(StringTools.ObjToString(pwd_str.charAt(1)))) {
                            setText("0");
                            setSelection(getText().toString().length());
                        }
                    }
                }

            } else {
                // Non-numeric text, or text with two dots in a row, loses its last character.
                setText(pwd_str.subSequence(0, pwd_str.length() - 1));
                setSelection(getText().toString().length());
            }

        } else {
            // Reached when the text is empty or no filtering applies. Only an empty text resets
            // the leading-zero flag and reports false to the button listener.
            if ("".equals(pwd_str) || pwd_str == null) {
                deciamlStartZero = false;
                if (onBtnShowStateListener != null) {
                    onBtnShowStateListener.onBtnShowState(false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 遍历字符数组，统计出小数点个数，并检查小数位数是否超出限制
     *
     * @param array  输入内容的字符数组
     * @param traget 要统计的字符（小数点）
     */
    private boolean isContainsPoint(char[] array, String traget) {
        // Returns false for more than one dot, or for one dot followed by more than decimalLength
        // characters. Example: "12.345" has its dot at index 2, so pos is 3 and 6 - 3 = 3 > 2
        // gives false; with no dot it returns true.
        boolean flag = true;
        int count = 0;
        int pos = 0;
        for (int i = 0; i < array.length; i++) { //遍历指定字符串
            if (traget.equals(StringTools.ObjToString(array[i]))) { //判断字符串中内容是否为点
                count++;
                pos = i + 1; //用于记录点在字符串中的位置
            }

        }
        if (count > 1) {
            flag = false;
        } else if (count == 1) { //判断保留小数点的位数
            if (array.length - pos > decimalLength) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Set the listener
     */
    public void setOnBtnShowStateListener(
            OnBtnShowStateListener onBtnShowStateListener) {
        this.onBtnShowStateListener = onBtnShowStateListener;
    }

    public OnBtnShowStateListener getOnBtnShowStateListener() {
        return onBtnShowStateListener;
    }

    /**
     * Set the listener
     */
    public void setOnEditFocusListener(
            OnEditFocusListener onEditFocusListener) {
        this.onEditFocusListener = onEditFocusListener;
    }

    public OnEditFocusListener getOnEditFocusListener() {
        return onEditFocusListener;
    }

    /**
     * Needs keyBoardView, so setInputMethod must have been called. Dismissing here also fires the
     * dismiss callback, which reports true to the hide listener.
     */
    public void hideKeyBoard() {
        ViewGroup parent = (ViewGroup) getRootView();
        if (keyBoardView.isShowing()) {
            keyBoardView.dismiss();
            if (isMove)
                resumeLayout(parent);
        } else
            return;
    }


    public void setOnEditOnClickListener(
            OnEditOnClickListener onEditOnClickListener) {
        this.onEditOnClickListener = onEditOnClickListener;
    }

    public void setOnHideKeyBoardListener(
            OnHideKeyBoardListener onHideKeyBoardListener) {
        this.onHideKeyBoardListener = onHideKeyBoardListener;
    }

    public void setOnBtnSureClickListener(
            OnBtnSureClickListener onBtnSureClickListener) {
        this.onBtnSureClickListener = onBtnSureClickListener;
    }

    public OnBtnSureClickListener getOnBtnSureClickListener() {
        return onBtnSureClickListener;
    }

    public interface OnBtnShowStateListener {
        public void onBtnShowState(boolean is_show);
    }

    public interface OnEditFocusListener {
        public void onEditFocus(boolean is_focus);
    }

    public interface OnBtnSureClickListener {
        public void onBtnSureClick();
    }

    public interface OnEditOnClickListener {
        public void onEditOnClick();
    }

    /**
     * Receives false when showKeyBoardView opens the keyboard and true when it is dismissed.
     */
    public interface OnHideKeyBoardListener {
        public void onHideKeyBoard(boolean is_hide);
    }
}
