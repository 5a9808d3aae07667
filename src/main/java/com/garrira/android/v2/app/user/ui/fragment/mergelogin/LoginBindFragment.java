/*
 * Collects a login name and password to bind this account to an existing one, with a hint text and
 * visible user details chosen by the "match" argument. Tapping the bind button trims the password
 * and hands it to a JsBridge backed by a hidden WebView for encryption. The bridge's callback
 * posts the encrypted result to a main-looper Handler. The Handler then opens a
 * MergeLoginOtpPopup, whose arguments are the fragment's own arguments plus the login name, the
 * encrypted password and a "login" bind type.
 */
package com.garrira.android.v2.app.user.ui.fragment.mergelogin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.MergeLoginOtpPopup;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 一账通登录绑定
 */
public class LoginBindFragment extends GarriraBaseUIFragment implements View.OnClickListener {


    /**
     * Read from the fragment arguments by loadArguments; match picks which of four hint layouts
     * initViews shows, and realName and idNo are shown only for "single" and "multiple".
     */
    String idNo;
    String realName;
    String match;
    String from;

    private LinearLayout userInfoLayout;
    private LinearLayout containerLayout;
    /**
     * Parallel to loginInputs: index 0 is the login name, index 1 the password, and each clear
     * icon empties the input with the same index.
     */
    private ImageView[] clearIcons;
    public EditText[] loginInputs;
    private TextView realNameView;
    private TextView idNoView;
    private TextView seePwdView;
    private TextView bindHintView;
    private Button bindButton;
    private WebView rsaWebView;
    private JsBridge rsaHelper;

    /**
     * Optional argument that is forwarded to the popup only when it is not empty.
     */
    String confirmCancel;
    private MergeLoginOtpPopup bindDialog;


    /**
     * Shows a clear icon only while its input has focus and holds text, so an input that loses
     * focus always hides its icon.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();
            if (id == R.id.et_loginname) {
                if (!hasFocus) {
                    clearIcons[0].setVisibility(View.GONE);
                } else if (hasFocus && !"".equals(loginInputs[0].getText().toString())) {
                    clearIcons[0].setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.et_loginpswd) {
                if (!hasFocus) {
                    clearIcons[1].setVisibility(View.GONE);
                } else if (hasFocus) {
                    if (!"".equals(loginInputs[1].getText().toString())) {
                        clearIcons[1].setVisibility(View.VISIBLE);
                    }
                    // Focusing the password also hides the login-name icon, in case its blur left
                    // it visible.
                    clearIcons[0].setVisibility(View.GONE);
                }
            } else if (id == R.id.seeLayout) {
                // 切换明文、密文
                seePwdView.setSelected(!seePwdView.isSelected());

                if (seePwdView.isSelected()) {
                    seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
                    seePwdView.setText(getResources().getString(R.string.cansee));
                    //正常显示
                    loginInputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
                    seePwdView.setText(getResources().getString(R.string.canotsee));
                    //不可见，不显示
                    loginInputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                //调整光标位置
                loginInputs[1].setSelection(loginInputs[1].length());
                loginInputs[1].requestFocus();

            } else if (id == R.id.btn_login_bind) {
            }

        }
    };

    /**
     * 页面布局
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.login_bind_commonaccount_fragment, parent);
        // Order matters: initViews reads match, realName and idNo set by loadArguments, and
        // setupWebView needs the rsaWebView that initViews finds.
        loadArguments();
        initViews(root);
        setupWebView();
        setupTitle();
        /** 设置自定义back **/
        if (ThirdH5Fragment.class.getSimpleName().equals(getArguments().getString("from"))){
            // When opened from the third-party H5 page, back is redirected to the LoginFragment
            // tag with refresh model 1.
            setBackModel(new BackModel().setCustomTag(true).setBackTag(LoginFragment.TAG).setRefreshModel(1));
        }
    }

    @Override
    public String getScreenName() {
        return "login_yzt_bind";
    }

    private void loadArguments() {
        from = getArguments().getString("from");
        match = getArguments().getString("match");
        realName = getArguments().getString("realname");
        idNo = getArguments().getString("idno");
        confirmCancel = getArguments().getString("confirmCancel");
    }

    private void initViews(View view) {
        /*
          图标
         */
        int[] clearIconIds = new int[]{R.id.iv_del_usrname, R.id.iv_del_pswd};
        // The clear icons must be looked up before the input loop below, because each input's
        // watcher is built around clearIcons[i].
        clearIcons = new ImageView[clearIconIds.length];
        for (int i = 0, n = clearIconIds.length; i < n; i++) {
            clearIcons[i] = (ImageView) view.findViewById(clearIconIds[i]);
            clearIcons[i].setOnClickListener(this);
        }
		/*
		 * 输入框
		 */
        final int[] viewIds = new int[]{R.id.et_loginname, R.id.et_loginpswd};
        loginInputs = new EditText[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            loginInputs[i] = (EditText) view.findViewById(viewIds[i]);
            loginInputs[i].setOnFocusChangeListener(focusListener);
            loginInputs[i]
                    .addTextChangedListener(new InputStateWatcher(
                            clearIcons[i]));
        }
        seePwdView = (TextView) view.findViewById(R.id.seepwd);
        View seeLayout = view.findViewById(R.id.seeLayout);
        seeLayout.setOnClickListener(this);
        seePwdView.setTypeface(GlobalApp.iconFont);
        seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
        seePwdView.setText(getResources().getString(R.string.canotsee));
        containerLayout = (LinearLayout) view
                .findViewById(R.id.login_bind_frag_container);
        // Touching the background clears focus from both inputs and hides the keyboard, but only
        // if some view currently has focus.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    for (int i = 0; i < viewIds.length; i++) {
                        loginInputs[i].clearFocus();
                    }
                    InputMethodUtil.hideSoftInputToken(focusedView.getWindowToken());
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });

        //WebView
        rsaWebView = (WebView) view.findViewById(R.id.wv_rsawebview);


        userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_layout);
        bindHintView = (TextView) view.findViewById(R.id.login_bind_yellowbar);


        //绑定按钮
        bindButton = (Button) view.findViewById(R.id.btn_login_bind);
        bindButton.setOnClickListener(this);

        realNameView = (TextView) view.findViewById(R.id.txt_personinfo_realname);
        idNoView = (TextView) view.findViewById(R.id.txt_idno);
        if ("all".equals(match)) {
            userInfoLayout.setVisibility(View.GONE);
            bindHintView.setText("首次使用一账通账号登录，需绑定示例理财账户。您已注册过示例理财，登录即可完成绑定");
        } else if ("single".equals(match)) {
            userInfoLayout.setVisibility(View.VISIBLE);

            realNameView.setText(realName);
            idNoView.setText(idNo);
            bindHintView.setText("首次使用一账通账号登录，需绑定示例理财账户。您已注册过示例理财，登录即完成绑定");
        } else if ("multiple".equals(match)) {
            userInfoLayout.setVisibility(View.VISIBLE);
            realNameView.setText(realName);
            idNoView.setText(idNo);
            bindHintView.setText("检测到您的一账通账号对应多个示例理财账户。请您登录示例理财，才能完成绑定");
        } else if ("rebind".equals(match)) {
            userInfoLayout.setVisibility(View.GONE);
            bindHintView.setText("重新绑定一账通账号，请先登录示例理财");
        }
    }

    private void setupWebView() {
        // The hidden encryption WebView does not paint a background.
        rsaWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be on because the password is encrypted by script running inside this
        // WebView through JsBridge.
        rsaWebView.getSettings().setJavaScriptEnabled(true);
        rsaWebView.setWebViewClient(new BlankWebViewClient());
        // passwordCallback is a field initializer, so it is already set when ensureUI reaches this
        // call.
        rsaHelper = new JsBridge(rsaWebView, passwordCallback);
        GarriraUtils.fixedWebViewInnerBug(rsaWebView);
    }

    /*
     * Title
     */
    private void setupTitle() {
        titleView.setTitle("绑定一账通");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    /**
     * Receives the encrypted password from the bridge; jsonNonce is not used here.
     */
    private JsBridge.JsCallback passwordCallback = new JsBridge.JsCallback() {

        @Override
        public void onResult(String rsaPassword, String jsonNonce) {
            // The popup is built on the UI thread by sending the result to the main-looper
            // handler, whatever thread calls onResult; what = 1 is the only code the handler acts
            // on.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = rsaPassword;
            handler.sendMessage(msg);
            LoginUrlHelper.trackCategoryTitle(
                    "login_yzt_bind",
                    "bind2");
        }
    };

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.iv_del_usrname) {
            loginInputs[0].setText("");
            clearIcons[0].setVisibility(View.GONE);
        } else if (id == R.id.iv_del_pswd) {
            loginInputs[1].setText("");
            clearIcons[1].setVisibility(View.GONE);
        } else if (id == R.id.seeLayout) {
            seePwdView.setSelected(!seePwdView.isSelected());
            // Selected means plain text: the visible-password variation shows the characters, and
            // the plain password variation masks them again.
            if (seePwdView.isSelected()) {
                seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
                seePwdView.setText(getResources().getString(R.string.cansee));
                loginInputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
                seePwdView.setText(getResources().getString(R.string.canotsee));
                loginInputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is placed after the last
            // character, for example at 6 for a six-character password.
            loginInputs[1].setSelection(loginInputs[1].length());
            loginInputs[1].requestFocus();
        } else if (id == R.id.btn_login_bind) {
            // Only the password is trimmed, so " ab12 " is encrypted as "ab12"; the login name is
            // sent as typed in showBindDialog.
            rsaHelper.encrypt(loginInputs[1].getText().toString()
                    .trim());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Keeps one clear icon in step with its input and enables the bind button only when every
     * input has text.
     */
    private class InputStateWatcher implements TextWatcher {
        private ImageView clearIcon;

        public InputStateWatcher(ImageView imageView) {
            clearIcon = imageView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // The flag becomes true when any input is empty: login "abc" with an empty password
            // sets it, and the button is disabled.
            boolean isAllHasInput = false;
            for (int index = 0; index < loginInputs.length; index++) {
                if (StringUtils.isEmpty(loginInputs[index].getText())) {
                    isAllHasInput = true;
                }
            }
            bindButton.setEnabled(!isAllHasInput);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Its callbacks are empty; installing a WebViewClient keeps page loads inside this WebView
     * instead of handing them to a browser.
     */
    private static class BlankWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    /**
     * Bound to the main looper so showBindDialog, which touches views and creates a popup, always
     * runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // getArguments() is passed as the bundle, so showBindDialog adds its keys to
                    // the fragment's own arguments.
                    showBindDialog(getArguments(), msg.obj.toString());
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void showBindDialog(Bundle parameter, String encryptedPswd) {
        // Overwrites any earlier values of these keys, so a second bind attempt sends the current
        // name and new encrypted password.
        parameter.putString("luname", loginInputs[0].getText().toString());
        parameter.putString("pswd", encryptedPswd);
        parameter.putString("bindtype", "login");
        if (StringUtils.isNotEmpty(confirmCancel)) {
            parameter.putString("confirmCancel", confirmCancel);
        }
        // A new popup is created on every encryption result and anchored to the page container.
        bindDialog = new MergeLoginOtpPopup(getActivity());
        bindDialog.setParentView(containerLayout);
        bindDialog.readArguments(parameter);
        bindDialog.showPopup();
    }
}
