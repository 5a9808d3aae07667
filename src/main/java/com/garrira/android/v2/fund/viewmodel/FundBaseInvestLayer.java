/*
 * Abstract base for an investment-amount input panel. Each constructor calls initViews, which has
 * the subclass build the layout, finds the button, amount field and amount-in-words text by view
 * tag, and then lets the subclass finish its own wiring. Because this runs inside the superclass
 * constructor, subclass field initializers have not run yet when createRootView and
 * setupChildViews execute. bindInvestAction must be called next: it binds data and wires submit,
 * editor-action, focus and text listeners, and reports submits and scroll requests to the optional
 * OnInvestLayerListener.
 */
package com.garrira.android.v2.fund.viewmodel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.widget.BasicFloatEditItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public abstract class FundBaseInvestLayer extends LinearLayout {
    protected Context context;
    protected BasicFloatEditItem floatEditItem;
    protected InputMethodManager inputMethodManager;
    protected Button investButton;
    protected View rootView;
    /**
     * Optional; each call on it is null-checked, so with no listener a submit only hides the
     * keyboard.
     */
    protected OnInvestLayerListener listener;
    /**
     * Only read for tracking and never assigned here, so tracking sends whatever a subclass
     * stores, or null.
     */
    protected String productCode;
    protected TextView inputSpanView;

    public FundBaseInvestLayer(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FundBaseInvestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FundBaseInvestLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public interface OnInvestLayerListener{
        void onSubmit(String investUrl, EditText editText, JSONObject json);
        void scrollToBottom();
        void scrollIfShown(boolean shown);
    }



    public void setOnInvestLayerListener(OnInvestLayerListener listener){
        this.listener= listener;
    }

    public Button getInvestBtn(){
        return investButton;
    }

    @Override
    public View getRootView() {
        // Returns the view from createRootView instead of the top of the view hierarchy, as
        // View.getRootView normally does.
        return rootView;
    }

    private void initViews(){
        // The subclass receives this layer as the parent and decides whether to attach to it.
        rootView = createRootView(context, this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Precondition: the layout must tag views "investButton", "input" and "inputSpan";
        // findViewWithTag returns null otherwise, and bindInvestAction and the text watcher use
        // these fields without null checks.
        investButton = (Button) rootView.findViewWithTag("investButton");
        floatEditItem = (BasicFloatEditItem)rootView.findViewWithTag("input");
        inputSpanView = (TextView)rootView.findViewWithTag("inputSpan");
        setupChildViews(rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(floatEditItem!=null) {
            // Each time the layer is attached to a window, the soft keyboard opens for the amount
            // field.
            InputMethodUtil.showSoftInput(floatEditItem.getEditText());
        }
    }

    protected abstract View createRootView(Context context, ViewGroup parent);
    protected abstract void setupChildViews(View rootView);
    protected abstract void bindData(JSONObject json);

    protected boolean isInputValid(){
        // The base reports every input as invalid to tracking; subclasses may override.
        return false;
    }

    public BasicEditItem getEditView(){
        return floatEditItem;
    }

    public void bindInvestAction(final JSONObject json, final String investUrl){
        // bindData runs before any listener is set, so the subclass has filled the views before
        // user input can trigger a submit.
        bindData(json);
        investButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                FundTracker.trackInvestButton(isInputValid(), productCode);
                // An empty field shows an "amount cannot be empty" toast, and the listener is not
                // called.
                if (TextUtils.isEmpty(floatEditItem.getEditString())) {
                    Toasts.showText("金额不能为空");
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    if(listener!=null){
                        listener.onSubmit(investUrl, floatEditItem.getEditText(), json);
                    }
                    // The keyboard is hidden after a non-empty submit whether or not a listener is
                    // set.
                    inputMethodManager.hideSoftInputFromWindow(floatEditItem.getWindowToken(), 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        floatEditItem.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action submits directly; the empty check and keyboard hiding
                // happen only on the button path, and other actions return false so the default
                // handling runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(listener!=null){
                        listener.onSubmit(investUrl, floatEditItem.getEditText(), json);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        floatEditItem.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    FundTracker.trackInvestInput(isInputValid(), productCode);
                    if(listener!=null){
                        listener.scrollToBottom();
                    }
                    // The clear icon shows only while the field is focused and holds text; losing
                    // focus always hides it.
                    floatEditItem.setClearIconVisibleByManual(floatEditItem.getEditString().length() > 0);
                } else {
                    floatEditItem.setClearIconVisibleByManual(false);
                }
            }
        });

        floatEditItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // On every change, the raw text goes through NumberUtils.toChineseAmount and the
                // result replaces the span text, so the span always matches the current field
                // content.
                String cnStr = NumberUtils.toChineseAmount(text);
                inputSpanView.setText(cnStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
