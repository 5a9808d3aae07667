/*
 * Drives a native trade-password input bar below an H5 page. The page calls bottomView with
 * viewEnable 1 or 0. On the first show, initBottomView sets the ViewStub's layout and an inflate
 * listener, and making the stub visible inflates it. The listener binds the button, field, tip and
 * show-password checkbox, then calls showBottomView to wire the button to the page's JavaScript
 * callback; later shows only call showBottomView. A global layout listener on the decor view shows
 * or hides a mask view by the visible share of the window, and tapping the mask hides the keyboard
 * and the mask.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.TradePwdH5TaskPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public class TradePwdH5UiPlugin extends DeprecatedBaseH5UiPlugin implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{


    private Button btnInvest;
    private EditText etInvest;

    private View decorView;
    private InputMethodManager mgr ;
    private CheckBox cbPwd;
    private TextView tvTip;
    public TradePwdH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        TradePwdH5TaskPlugin taskPlugin = new TradePwdH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    public void bottomView(JSONObject object){
        String viewEnable = object.optString("viewEnable");


        if("1".equalsIgnoreCase(viewEnable)){
            // A visible stub means its views were already inflated, so only the callback and tip
            // are rebound. Otherwise initBottomView must run before setVisibility, because the
            // first VISIBLE inflates the stub and fires the inflate listener.
            if(getTaskVC().bottomStub.getVisibility() == View.VISIBLE ){
                showBottomView(object);
                getTaskVC().bottomStub.setVisibility(View.VISIBLE);
            }else {
                initBottomView(object);
                getTaskVC().bottomStub.setVisibility(View.VISIBLE);
            }
        }else if("0".equalsIgnoreCase(viewEnable)){
            // Only 0 hides the bar; any other viewEnable value changes nothing.
            getTaskVC().bottomStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBottomView(final JSONObject object){
        try {
            // Missing keys give empty strings, so an absent hintMsg hides the tip; the tip's
            // visibility is changed on the UI thread.
            final String callBack = object.optString("callBack");
            final String loginStatus = object.optString("loginStatus");
            final String hintMsg = object.optString("hintMsg");

            getTaskVC().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(StringUtils.isEmpty(hintMsg)){
                        tvTip.setVisibility(View.GONE);
                    }else {
                        tvTip.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Replaces the listener set to this plugin during inflation, so from here on, button
            // clicks go to this listener and not to onClick.
            btnInvest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    hideKeyboard();
                    // With loginStatus 1, a logged-out user is sent to login and the callback is
                    // not called; any other value skips the check.
                    if("1".equalsIgnoreCase(loginStatus)) {//need to judge whether you logined
                        if(!GlobalApp.user.isLogin()){
                            LoginNavigator.openLoginPage((Context) getTaskVC().getActivity());
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                    }
                    // the input is quoted so it stays a plain JS string argument
                    getTaskVC().webView.loadUrl("javascript:" + callBack + "(" + JSONObject.quote(etInvest.getEditableText().toString()) +")");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void initBottomView(JSONObject object){
        getTaskVC().maskView.setOnClickListener(this);
        // The keyboard manager and decor view are kept for hideKeyboard and onGlobalLayout.
        mgr = (InputMethodManager) getTaskVC().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        decorView = getTaskVC().getActivity().getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        getTaskVC().bottomStub.setLayoutResource(R.layout.trade_pwd_bottom);

        CouponTextUtils.setCouponText(getTaskVC().getActivity(), R.string.text_use_invest_coupon_tip,
                getTaskVC().bottomStub.findViewById(R.id.tv_tip_invest));


        // Set before the stub is made visible, since inflation happens then and the inflated views
        // are first reachable in this listener.
        getTaskVC().bottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                btnInvest = (Button) inflated.findViewById(R.id.btn_invest);
                etInvest = (EditText) inflated.findViewById(R.id.et_invest);
                btnInvest.setOnClickListener(TradePwdH5UiPlugin.this);
                cbPwd = (CheckBox) inflated.findViewById(R.id.cb_pwd_invest);
                // Applies the saved show/hide choice to the field's transformation and the box
                // background only; the checkbox's checked state is not set here.
                showOrHidePwd(getLastPwdState());
                cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveLastPwdState(isChecked);
                        addPwdShowTypeGA(isChecked);
                        showOrHidePwd(isChecked);
                    }
                });
                tvTip = (TextView) inflated.findViewById(R.id.tv_tip_invest);
                showBottomView(object);
            }
        });
    }

    private void showOrHidePwd(boolean isChecked) {
        if(isChecked){
            etInvest.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            cbPwd.setBackgroundResource(R.drawable.cb_reg_show);
        }else{
            etInvest.setTransformationMethod(PasswordTransformationMethod.getInstance());
            cbPwd.setBackgroundResource(R.drawable.cb_reg_hide);
        }

        // Places the cursor at the end of the text after the transformation change.
        Selection.setSelection(etInvest.getText(), etInvest.getText().toString().length());
    }

    private void hideKeyboard() {
        // Uses mgr and etInvest, so it works only after initBottomView has run and the stub has
        // been inflated.
        mgr.hideSoftInputFromWindow(etInvest.getWindowToken(), 0);
        getTaskVC().maskView.setVisibility(View.GONE);
    }

    private void addPwdShowTypeGA(boolean isShow){
        // Sends label ABC when the password is shown and *** when it is hidden.
        AnalyticsTracker.sendEvent("pwState", isShow ? "ABC" : "***", "tradePassword", null);
    }

    private void saveLastPwdState(boolean isShow){
        // The stored value is inverted: 0 means shown and 1 means hidden. getLastPwdState defaults
        // to 1, so with nothing saved the password starts hidden.
        if(isShow){
            SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 0);
        }else{
            SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 1);
        }
    }

    private boolean getLastPwdState() {
        int state = SharedPrefsHelper.getInstance().getInt2("KEY_INVEST_TRADE_PWD_IS_SHOW", 1);
        return (state == 0);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        // Compares the visible frame height with the decor height. A 1000 px frame of 1920 gives
        // 0.52, which is not above 0.8, so the mask is shown; an 1800 px frame gives 0.94 and
        // hides it.
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getHeight();

        int rHeight = r.bottom - r.top;
        double rate = (double)rHeight/screenHeight;
        boolean isOpen;
        if (rate > 0.8) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        if(isOpen){
            getTaskVC().maskView.setVisibility(View.GONE);
        }else {
            getTaskVC().maskView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The fragment's own click handling runs first; only the mask id also hides the keyboard
        // and the mask. btn_invest clicks also arrive here until showBottomView replaces that
        // listener.
        getTaskVC().onClick(v);
        int id = v.getId();
        switch (id){
            case R.id.mask:
                hideKeyboard();
                break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

}
