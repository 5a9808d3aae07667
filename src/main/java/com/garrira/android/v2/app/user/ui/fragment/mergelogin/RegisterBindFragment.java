/*
 * Runs an account-binding screen: it shows the name, ID number and mobile passed in the arguments
 * and takes a username and a password. When both boxes are filled and the agreement box is
 * checked, the submit button is enabled. On submit, both values are validated and the trimmed
 * password is handed to a JavaScript bridge on a WebView. The bridge callback posts message 1 to a
 * main-looper handler, which opens a one-time-code popup with the arguments plus the username and
 * the returned string. ensureUI must call readArguments before bindViews, and bindViews before
 * initWebView.
 */
package com.garrira.android.v2.app.user.ui.fragment.mergelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.StatisticsUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.MergeLoginOtpPopup;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Pattern;

/**
 * Listens for clicks on the clear icons, the show-password toggle, the agreement text and the
 * submit button. It is also the popup's close listener, so it can empty the password box when the
 * code popup goes away.
 */
public class RegisterBindFragment extends GarriraBaseUIFragment implements View.OnClickListener
        ,MergeLoginOtpPopup.OnPopupCloseListener
{

    private static final String TAG = RegisterBindFragment.class.getSimpleName();

    private TextView realNameView;
    private TextView idNoView;
    private TextView mobileView;
    private TextView agreementView;
    private TextView seePwdView;
    
    /**
     * Parallel to editTexts: index 0 pairs with the username box and index 1 with the password
     * box, and InputTextWatcher and focusListener rely on this pairing.
     */
    private ImageView[] clearIcons;

    private EditText[] editTexts;
    
    private Button registerButton;
    private CheckBox agreementCheckBox;

    private String fromPage;

    /**
     * Copied from the arguments and only displayed, never edited on this screen.
     */
    private String realName;
    private String idNo;
    private String mobileNo;


    /**
     * Optional prefill for the username box; when it is empty, the format hint is shown instead.
     */
    private String recommendAlias;
    private String token;

    private LinearLayout containerLayout;

    private WebView webView;

    /**
     * Its callback is the only path that reaches showPopup.
     */
    private JsBridge jsBridge;

    /**
     * Rebuilt on every successful submit in showPopup; being static, it is shared by all instances
     * of this fragment.
     */
    private static MergeLoginOtpPopup popup;

    /**
     * readArguments fills recommendAlias before bindViews reads it, and bindViews finds webView
     * before initWebView configures it.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bind_commonaccount_fragment, container);
        readArguments();
        bindViews(root);
        initWebView();
        initTitle();

        // When this screen is opened from the third-party H5 screen, back navigation is redirected
        // to the login screen's tag through a custom BackModel.
        if (ThirdH5Fragment.class.getSimpleName().equals(getArguments().getString("from"))) {
            setBackModel(new BackModel().setCustomTag(true).setBackTag(LoginFragment.TAG).setRefreshModel(1));
        }
    }

    /**
     * The same string is used as the event id of the statistics event sent from the bridge
     * callback.
     */
    @Override
    public String getScreenName() {
        return "login_yzt_bind";
    }

    /**
     * Both arrays are filled in the same index order, so clearIcons[i] belongs to editTexts[i],
     * and each watcher is given that pair.
     */
    private void bindViews(View root) {
        clearIcons = new ImageView[2];
        int[] ids = {R.id.iv_del_garrira_username, R.id.iv_del_pswd};
        for (int i = 0; i < ids.length; i++) {
            clearIcons[i] = (ImageView) root.findViewById(ids[i]);
            clearIcons[i].setOnClickListener(this);
        }

        int[] editIds = {R.id.et_garrira_username, R.id.et_loginpswd};
        editTexts = new EditText[editIds.length];
        for (int i = 0; i < editIds.length; i++) {
            editTexts[i]=(EditText) root.findViewById(editIds[i]);

            // The username box is capped at 30 characters, the same upper bound validateUsername
            // checks.
            if (i == 0) {

                editTexts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                if (StringUtils.isNotEmpty(recommendAlias)){
                    editTexts[i].setText(recommendAlias);
                } else {
                    SpannableString ss = new SpannableString("4~30位字母或数字，须字母开头");
                    // The hint is drawn at 4 dp (dip flag true); showUsernameHint rebuilds the
                    // same hint whenever the box is emptied again.
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.dpToPx(getActivity(),4.0F),true);
                    ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editTexts[i].setHint(new SpannedString(ss));
                }

            } else if (i == 1) {
                // The password box is capped at 16 characters, the upper bound validatePassword
                // enforces; the hint is only set while the box is still empty.
                editTexts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

                if (StringUtils.isEmpty(editTexts[i].getText().toString())){
                    SpannableString ss = new SpannableString("6~16位数字、字母或符号组合");
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.dpToPx(getActivity(),4.0F),true);
                    ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editTexts[i].setHint(new SpannedString(ss));
                }
            }

            editTexts[i].setOnFocusChangeListener(focusListener);
            editTexts[i].addTextChangedListener(new InputTextWatcher(clearIcons[i], i));
            
        }
        
        containerLayout = (LinearLayout) root.findViewById(R.id.bind_commonaccount_frag_container);

        // Touching the background drops focus from both inputs and hides the soft keyboard;
        // returning false lets the touch go on to other handlers.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    clearInputFocus();
                    InputMethodUtil.hideSoftInput(focused.getWindowToken());
                }
                return false;
            }
        });

        // The eye toggle starts unselected with the hidden-state text, which matches a masked
        // password; onClick flips its selected state.
        seePwdView = (TextView)root.findViewById(R.id.seepwd);
        root.findViewById(R.id.seeLayout).setOnClickListener(this);
        seePwdView.setTypeface(GlobalApp.iconFont);
        seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
        seePwdView.setText(getResources().getString(R.string.canotsee));
        
        webView = (WebView) root.findViewById(R.id.wv_rsawebview);
        containerLayout = (LinearLayout) root.findViewById(R.id.bind_commonaccount_frag_container);
        realNameView = (TextView) root.findViewById(R.id.txt_personinfo_realname);
        idNoView = (TextView) root.findViewById(R.id.txt_idno);
        mobileView = (TextView) root.findViewById(R.id.txtmobileno);
        
        registerButton = (Button) root.findViewById(R.id.btn_register_bind);
        agreementCheckBox = (CheckBox) root.findViewById(R.id.checkbox_agreement);
        // Re-runs canSubmit, the same rule the text watcher applies, so the button reflects
        // whichever of the three inputs changed last.
        agreementCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (canSubmit()) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        });
        // If an argument was missing, these values are null and the TextViews show empty.
        realNameView.setText(realName);
        idNoView.setText(idNo);
        mobileView.setText(mobileNo);
        
        agreementView = (TextView) root.findViewById(R.id.txt_agreement);
        // Two coloured lines built from HTML; clicking the text opens the agreement page in a
        // browser.
        agreementView.setText(Html.fromHtml("<font color='#9dacb6'>我已阅读并同意</font><br>" +
                "<font color='#55ACEE'>《示例平台服务协议（个人会员版）》</font>"));
        
        registerButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
    }

    /**
     * Only from is normalised to an empty string; the other values are read as they are and may be
     * null.
     */
    private void readArguments() {
        fromPage = StringUtils.isEmpty(getArguments().getString("from")) ? "" : getArguments().getString("from");

        realName = getArguments().getString("name");
        idNo = getArguments().getString("idno");
        mobileNo = getArguments().getString("mobileno");
        recommendAlias = getArguments().getString("recommendAlias");


        token = getArguments().getString("token");

    }

    /**
     * JavaScript is enabled for the bridge's page code. The result is posted as message 1 to
     * handler rather than handled in place, so showPopup runs on the main looper.
     */
    private void initWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new BlankWebViewClient());

        jsBridge = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String data, String encrypted) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
                StatisticsUtils.onEvent("login_yzt_bind","bind");
            }
        });

        GarriraUtils.fixedWebViewInnerBug(webView);
    }

    private void initTitle() {
        titleView.setTitle("绑定一账通");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    /**
     * A WebViewClient whose page start and finish hooks do nothing.
     */
    private class BlankWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    /**
     * Each click is wrapped in tracing enter and exit calls, and the branches dispatch on the view
     * id.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();

        if (id == R.id.txt_agreement) {
            Uri uri = Uri.parse("http://www.sample.example/contract/individual-member.html?from=ms");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/html");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            IntentUtils.start(getActivity(), intent);
        } else if (id == R.id.btn_register_bind) {
            // The && short-circuits, so when the username fails only its toast shows. The password
            // is trimmed before it goes to the bridge.
            if (validateUsername(editTexts[0]) && validatePassword(editTexts[1])) {
                jsBridge.encrypt(editTexts[1].getText().toString().trim());
            }
        } else if (id == R.id.iv_del_garrira_username) {
            // Clearing the text also fires the watcher, which disables the button because
            // canSubmit now fails; the hint is then rebuilt.
            editTexts[0].setText("");
            clearIcons[0].setVisibility(View.GONE);
            showUsernameHint(0);
        } else if (id == R.id.iv_del_pswd) {
            editTexts[1].setText("");
            clearIcons[1].setVisibility(View.GONE);
            showPasswordHint(1);
        }else if (id == R.id.seeLayout) {
            // Selected means visible. After the input type changes, the cursor is put back at the
            // end of the text and focus returns to the box.
            seePwdView.setSelected(!seePwdView.isSelected());
            if (seePwdView.isSelected()) {
                seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
                seePwdView.setText(getResources().getString(R.string.cansee));
                editTexts[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
                seePwdView.setText(getResources().getString(R.string.canotsee));
                editTexts[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            editTexts[1].setSelection(editTexts[1].length());
            editTexts[1].requestFocus();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Bound to the main looper. Code 1 carries the bridge result in obj and opens the popup; other
     * codes are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // success
                    showPopup(getArguments(), msg.obj.toString());
                    break;
                default:break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Writes luname and pswd into the fragment's own arguments bundle, so repeated submits
     * overwrite the earlier values. The popup is anchored to containerLayout and reports dismissal
     * through onPopupDismiss.
     */
    private void showPopup(Bundle arguments, String password) {
        arguments.putString("luname", editTexts[0].getText().toString());
        popup = new MergeLoginOtpPopup(getActivity());
        popup.setParentView(containerLayout);
        arguments.putString("pswd", password);
        popup.readArguments(arguments);
        popup.setCloseListener(this);
        popup.showPopup();
    }

    /**
     * Checks run in this order: empty input returns true, then a leading '-' or '_', a leading
     * digit, a length of 4 to 30, spaces, and finally the character set. For example, '9abc' fails
     * at the digit check, 'ab' fails the length check, and 'ab c1' fails the space check before
     * the pattern runs.
     */
    private boolean validateUsername(EditText usernameEditText) {
        String username = usernameEditText.getText().toString();
        if ("".equals(username)) {
            return true;
        }
        Character first = username.charAt(0);
        if (username.startsWith("-") || username.startsWith("_")) {
            Toasts.showText("用户名不能以\"-\"、\"_\"开头");
            return false;
        } else if (Character.isDigit(first.charValue())) {
            Toasts.showText("用户名不能以数字开头");
            return false;
        } else if (username.length() < 4
                || username.length() > 30) {
            Toasts.showText("用户名必须为4-30位字符");
            return false;
        } else if (username.contains(" ")) {
            Toasts.showText("用户名不能包含空格");
            return false;
        } else if (!Pattern.compile("^[0-9a-zA-Z_-]+$").matcher(username)
                .find()) {
            Toasts.showText("用户名只能包含英文字母、数字、\"-\"和\"_\"");
            return false;
        }
        return true;
    }

    /**
     * An empty input returns true with no toast. Otherwise the first failing rule sets the
     * message; for example, 'abcdefg' has 7 characters and no space but only letters, so it fails
     * the complexity check.
     */
    private boolean validatePassword(EditText passwEditText) {
        String passw = passwEditText.getText().toString();
        String error = "";

        if (StringUtils.isNotEmpty(passw)) {
            if (passw.length() < 6 || passw.length() > 16) {
                error = "登录密码必须为6-16位字符";
            } else if (passw.contains(" ")) {
                error = "登录密码不能包含空格";
            } else if (!isPasswordComplex(passw)) {
                error = "登录密码至少包含数字、字母（区分大小写）、符号中的两种";
            }

        }

        if (StringUtils.isNotEmpty(error)) {
            Toasts.showText(error);
            return false;
        }
        return true;
    }

    /**
     * Counts how many of three classes appear: digits, ASCII letters of either case, and the
     * listed symbols. Any other character returns false at once. For example, 'abc123' has 2
     * classes and returns true, while '123456' has 1 and returns false.
     */
    private boolean isPasswordComplex(String s) {
        String numstr = "0123456789";
        String zimustrUpcase = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String symbolstr = ",./;'<>?:\"[]\\{}|~!@#$%^&*()-=+`_";
        int cc = 0;
        boolean num = false;
        boolean zimu = false;
        boolean symbol = false;
        for (int i = 0; i < s.length(); i++) {
            if (numstr.indexOf(s.charAt(i)) > -1)
                num = true;
            else if (zimustrUpcase.indexOf(s.charAt(i)) > -1)
                zimu = true;
            else if (symbolstr.indexOf(s.charAt(i)) > -1)
                symbol = true;
            else
                return false;
        }
        if (num)
            cc++;
        if (zimu)
            cc++;
        if (symbol)
            cc++;
        if (cc >= 2)
            return true;
        else
            return false;
    }
    
    /**
     * Only the focused box shows its clear icon, and only if it has text. Leaving a non-empty
     * username box validates it, which can toast an error but does not keep focus there.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();

            if (id == R.id.et_garrira_username) {
                if (!hasFocus) {
                    clearIcons[0].setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(editTexts[0].getText())){
                        validateUsername(editTexts[0]);
                    }
                } else if (hasFocus) {
                    if (!"".equals(editTexts[0].getText().toString())) {
                        clearIcons[0].setVisibility(View.VISIBLE);
                    }
                    clearIcons[1].setVisibility(View.GONE);
                }
            } else if (id == R.id.et_loginpswd) {
                if (!hasFocus) {
                    clearIcons[1].setVisibility(View.GONE);
                } else if (hasFocus) {
                    if (!"".equals(editTexts[1].getText().toString())) {
                        clearIcons[1].setVisibility(View.VISIBLE);
                    }
                    clearIcons[0].setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * One watcher per box, holding that box's clear icon and its index into editTexts.
     */
    private class InputTextWatcher implements TextWatcher {
        private ImageView clearIcon;
        private int index;

        public InputTextWatcher(ImageView clearIcon, int index) {
            this.clearIcon = clearIcon;
            this.index = index;
        }

        public void beforeTextChanged(CharSequence source, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence source, int start, int count,
                                  int after) {

            // Icon visibility follows the new length, so the icon reappears as soon as anything is
            // typed, without needing a focus change.
            clearIcon.setVisibility(source.length() > 0 ? View.VISIBLE
                    : View.GONE);

            // Once the box is empty, the small-sized hint is rebuilt for it.
            if (index == 0 && StringUtils.isEmpty(editTexts[index].getText().toString())) {
                showUsernameHint(index);
            }

            if (index == 1 && StringUtils.isEmpty(editTexts[index].getText().toString())) {
                showPasswordHint(index);
            }

            // The button is enabled or disabled to follow canSubmit on every change.
            if (canSubmit()) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable editable) {

        }
    }
    
    /**
     * Only checks that both boxes are non-empty and the agreement is checked; the format rules run
     * later, on click.
     */
    private boolean canSubmit() {
        return StringUtils.isNotEmpty(editTexts[0].getText())
                && StringUtils.isNotEmpty(editTexts[1].getText()) && agreementCheckBox.isChecked();
    }
    
    private void clearInputFocus() {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].clearFocus();
        }
    }

    /**
     * Builds the same 4 dp hint as bindViews, for the box at the given index.
     */
    private void showUsernameHint(int index) {
        SpannableString ss = new SpannableString("4~30位字母或数字，须字母开头");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.dpToPx(getActivity(),4.0F),true);
        ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editTexts[index].setHint(new SpannedString(ss));
    }
    
    private void showPasswordHint(int index) {
        SpannableString ss = new SpannableString("6~16位数字、字母或符号组合");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.dpToPx(getActivity(),4.0F),true);
        ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editTexts[index].setHint(new SpannedString(ss));
    }

    /**
     * Emptying the password box fires the watcher, which disables the submit button and brings
     * back the password hint.
     */
    @Override
    public void onPopupDismiss() {
        editTexts[1].setText("");
    }
}
