/*
 * Base for the invest-flow screens, which builds the frame that a subclass fills through
 * initContent. ensureUI can wrap that content in a hidden ScrollView under the title bar and can
 * add a hidden web view whose JS bridge results go to onWebMessage. onViewsBound loads the current
 * user's saved email, address, recommender and region, validateAddressForm checks the form, and
 * saveUserInfo writes the values back. A successful load reveals the scroll view and calls
 * onDataLoaded. Login results and the bus event "listen_to_401" either call onSameUserRestored or
 * open the invest tab. Payment status codes go to httpHandler or to loadingView.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.RegionPicker;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.model.JsonModel;

import common.util.SoftInputManage;
import service.garrira.common.LoginConstants;

public abstract class InvestFlowBaseFragment extends GarriraBaseUIFragment implements View.OnClickListener, ResponseHandler.ResponseListener, LoadCallback {
    protected ScrollView scrollView;
    protected RegionPicker addressSelector;
    protected PaymentConfirmWidget loadingView;
    /**
     * webView and jsBridge are set only when hasWebView() returns true during ensureUI; otherwise
     * runScript does nothing.
     */
    private GarriraWebView webView;
    private JsBridge jsBridge;
    /**
     * A subclass must assign this before onViewsBound runs, or no RegionPicker is made and
     * saveUserInfo skips saving the region.
     */
    protected View addressContainer;
    /**
     * When this is set and the screen has no web view, onPreHandleHttpCode hands status codes to
     * it, and onViewAppear refreshes its payment dialog.
     */
    protected InvestPaymentController httpHandler;

    protected String address;
    protected String province;
    protected String city;
    protected String town;

    protected String insuranceRecommender;
    protected String email;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener's key is the anonymous listener's own class name, because getClass() here
        // runs inside the listener.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                // A null result is ignored. Any other result opens the invest tab unless it is a
                // login (code 1) by the same user as the stored "lastUserId".
                if (loginResult != null) {
                    if (loginResult.resultCode == 1) {
                        if (GlobalApp.user.getUserId().equalsIgnoreCase(SharedPrefsHelper.getInstance().getString2("lastUserId"))) {
                            onSameUserRestored();
                            return;
                        }
                    }
                    jumpToInvest();
                }
            }

            @Override
            public String getKey() {
                return getClass().getName();
            }
        });
    }

    protected void onSameUserRestored() {}

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Only a back navigation that asks for refresh model 1 refreshes the screen; null or any
        // other value leaves it as it is.
        if (backModel == null || backModel.getRefreshModel() != 1) {
            return;
        }
        onSameUserRestored();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup savedInstanceState) {
        if (hasTitleBar()) {
            ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        }
        if (usesScrollView()) {
            // The scroll view fills the rest of the container below the view with id
            // base_ui_title.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.base_ui_title);
            scrollView = new ScrollView(getActivity());
            scrollView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_weak_2));
            scrollView.setVerticalScrollBarEnabled(false);
            // The content stays invisible until onSuccess shows it, so a screen that has not
            // loaded does not show empty fields.
            scrollView.setVisibility(View.INVISIBLE);
            savedInstanceState.addView(scrollView, params);

            initContent(inflater, scrollView);
        } else {
            initContent(inflater, savedInstanceState);
        }

        if (hasWebView()) {
            // The hidden web view goes into the same container, and every string its bridge
            // returns is passed to onWebMessage.
            webView = InvestJumpHelper2.createHiddenWebView(savedInstanceState);
            jsBridge = InvestJumpHelper2.createJsBridge(webView, new InvestJumpHelper2.OnResultListener() {
                @Override
                public void onResult(String s) {
                    onWebMessage(s);
                }
            });
        }

    }

    // 默认显示标题
    protected boolean hasTitleBar() {
        return true;
    }

    // 默认使用ScrollView
    protected boolean usesScrollView() {
        return true;
    }

    // 默认使用webview
    protected boolean hasWebView() {
        return true;
    }

    // 是否不使用webview
    protected boolean lacksWebView() {
        // onPreHandleHttpCode uses this to pick the httpHandler path.
        return !hasWebView();
    }

    protected void onViewsBound(){
        // The logged-in user's email is used first; the stored per-user value is read only when
        // that email is empty.
        email = GlobalApp.user.getEmail();
        if(StringUtils.isEmpty(email)){
            email = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "email");
        }
        address = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "address");
        insuranceRecommender = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "insurance_recommender");
        province = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "province");
        city = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "city");
        town = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "town");

        if(addressContainer != null){
            // The picker starts from the stored province, city and town.
            addressSelector = new RegionPicker(getActivity(), addressContainer, province, city, town);
        }
    }

    /**
     * Values are stored under the current user id. The region is saved only when onViewsBound()
     * created a picker.
     */
    protected void saveUserInfo(String email, String address, String insuranceRecommender){
        UserDatabase.getInstance().put(GlobalApp.user.getUserId(), "email", email);
        UserDatabase.getInstance().put(GlobalApp.user.getUserId(), "address", address);
        UserDatabase.getInstance().put(GlobalApp.user.getUserId(), "insurance_recommender", insuranceRecommender);

        if(addressSelector != null){
            addressSelector.saveAddress();
        }
    }

    protected boolean validateAddressForm(BasicEditItem editEmail, BasicEditItem editAddress, BasicEditItem editRecommender, CustomTextItem region, String emailNeed, String addressNeed, String recommenderNeed) {

        if (StringUtils.isNotEmpty(editEmail.getEditString())) {
            String email = editEmail.getEditString();
            String emailSpliter[] = email.split("@");

            if (!StringUtils.matchesRegex("^\\S{5,100}$", email)
                    || emailSpliter.length != 2
                    || !StringUtils.matchesRegex("^([a-zA-Z0-9]+[-_\\.])*[a-zA-Z0-9]+$", emailSpliter[0])
                    || !StringUtils.matchesRegex("^([a-zA-Z0-9]+[-_\\.])*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$", emailSpliter[1])
                    ) {
                Toasts.showText("电子邮箱格式错误");
                return false;
            }
        } else if ("1".equals(emailNeed)) {
            Toasts.showText("请填写电子邮箱");
            return false;
        }

        // The region is checked only when its row is visible; empty text or the placeholder prompt
        // both fail.
        if (region.getVisibility() == View.VISIBLE &&
                (StringUtils.isEmpty(region.getRightTextView().getText().toString())
                        || "请选择省、市".equals(region.getRightTextView().getText().toString()))
                ) {
            Toasts.showText("请选择省、市");
            return false;
        }
        // The trimmed address is checked for allowed characters, then for a length of 6 to 40,
        // then for a keyword. For example, "中山路12号" has 6 characters and contains 路 and 号, so it
        // passes.
        if (StringUtils.isNotEmpty(editAddress.getEditString().trim())) {
            String detailAddress = editAddress.getEditString().trim();
            // Allowed characters are ASCII letters, digits, the CJK range U+4E00–U+9FA5, backslash
            // and hyphen; spaces fail.
            if (!StringUtils.matchesRegex("^[a-zA-Z0-9\\u4E00-\\u9FA5\\\\-]+$", detailAddress)) {
                Toasts.showText("详细地址仅能包含中文、数字、英文字母、\\和-");
                return false;
            }
            else if (detailAddress.length() < 6) {
                Toasts.showText("详细地址最少6个字");
                return false;
            }
            else if (detailAddress.length() > 40) {
                Toasts.showText("详细地址不能超过40个字");
                return false;
            }
            if (!StringUtils.matchesRegex(".*([街路村组号院室栋幢座层厦楼弄巷]|(单元){1,}|(广场){1,}).*", detailAddress)) {
                // A missing keyword is reported in a dialog built by ResponseHandler rather than
                // in a toast.
                ResponseHandler.create(getActivity(), 1).handleFields(
                        "0|确定|-1||请填写正确的地址,必须包含以下内容之一:街/路/村/组/号/院/室/栋/幢/单元/座/层/厦/楼/广场/弄/巷");
                return false;
            }
        } else if ("1".equals(addressNeed)) {
            Toasts.showText("请填写详细地址");
            return false;
        }
        // When no recommender field is passed, the recommender check is skipped.
        if (editRecommender != null && StringUtils.isEmpty(editRecommender.getEditString().trim()) && "1".equals(recommenderNeed)) {
            Toasts.showText("请填写推荐人");
            return false;
        }
        return true;
    }

    protected void initBaseViews() {
        onViewsBound();
    }

    /**
     * Payment needs the host activity; a response that arrives after the screen is gone starts none.
     */
    protected boolean isReadyToPay() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Subclasses can override this to add conditions; by default it only checks that the fragment
     * is attached.
     */
    protected boolean canProceedToPay() {
        return isReadyToPay();
    }

    protected void runScript(String script) {
        if (jsBridge != null) {
            jsBridge.execute(script);
        }
    }

    protected void onWebMessage(String message) {

    }

    /**
     * Opens the home screen on the invest tab.
     */
    private void jumpToInvest(){
        HomeJumpBuilder.create(getActivity())
                .tab(NaviTab.NAVI_INVEST)
                .start();
    }

    public abstract void initContent(LayoutInflater inflater, ViewGroup savedInstanceState);

    @Override
    public void onFinished(boolean b, String message) {
        // b only picks the flag passed to LoadingHelper; the message is shown either way.
        if (b) {
            LoadingHelper.getInstance().show(getActivity(), message, true);
        } else {
            LoadingHelper.getInstance().show(getActivity(), message, false);
        }
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel model) {
        // Makes visible the scroll view that ensureUI hid, then passes the model to the subclass.
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
        onDataLoaded(model);
    }

    protected void onDataLoaded(JsonModel model) {
    }

    @Override
    public void onFailure2(JsonModel baseModel) {
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard; subclasses that override onClick keep this only if
        // they call super.
        hideKeyboard();
    }

    protected void hideKeyboard() {
        SoftInputManage.hideKeyboard(getActivity());
        // Clearing focus on the decor view leaves no input field focused after the keyboard
        // closes.
        getActivity().getWindow().getDecorView().clearFocus();
    }

    @Override
    public boolean onPreHandleHttpCode(int status_code, ResponseContext ctx) {
        // Returns true only for a custom context with code 1, 2 or 3, or when httpHandler returns
        // true. A non-custom code 6 shows the error tip, and any other non-custom code shows the
        // fail tip, but both return false.
        if (lacksWebView() && httpHandler != null) {
            return httpHandler.onPayStatusChanged(status_code, ctx);
        } else if (ctx.isCustom()) {
            if (status_code == 1) {
                if (loadingView != null) {
                    loadingView.resetPasswordInput();
                }
                return true;
            } else if (status_code == 2) {
                if (loadingView != null) {
                    loadingView.showErrorTip();
                    // The reload happens only when a loadingView exists.
                    reload();
                }
                return true;
            } else if (status_code == 3) {
                // Code 3 goes to the subclass as an empty web message.
                onWebMessage("");
                return true;
            }
            return false;
        } else if (status_code == 6) {
            if (loadingView != null) {
                loadingView.showErrorTip();
            }
            return false;
        } else if (loadingView != null) {
            loadingView.showFailTip();
        }
        return false;
    }

    protected void reload() {
        // reload passes true for showAnim, but the base onReloadData ignores it and calls
        // reloadData.
        onReloadData(true);
    }

    protected void onReloadData(boolean showAnim) {
        reloadData();
    }

    protected void reloadData() {}

    @Override
    public void onViewAppear() {
        // While an alert is showing on the activity, nothing is refreshed.
        if(getActivity() != null && AlertHelper.isShowing2(getActivity())){
            return;
        }
        if (loadingView != null) {
            loadingView.hideKeyboard();

            // Payment data is reloaded only when the widget's top page is the one on screen.
            if (loadingView.isTopPageShowing()) {
                reload();
            }
        }
        if (httpHandler != null && httpHandler.getPaymentDialog() != null) {
            httpHandler.getPaymentDialog().hideKeyboard();
            if (httpHandler.getPaymentDialog().isTopPageShowing()) {
                // Same refresh as above, for the controller's payment dialog.
                httpHandler.loadPayInfo(true);
            }
        }
        onViewShown();
    }

    protected void onViewShown() {}

    @Override
    public void onAfterHandleHttpCode(int status_code, ResponseContext crx, boolean preResponse) {}

    @Override
    public void onResume() {
        // The 401 listener is registered in onResume and removed only in onDestroy.
        EventBus2.getInstance().registerTarget(unauthorizedListener);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(unauthorizedListener);
        super.onDestroy();
    }

    /**
     * A "listen_to_401" event opens the invest tab and returns true.
     */
    private BusTarget unauthorizedListener = new BusTarget() {
        @BusInterface("listen_to_401")
        protected boolean listenTo401() {
            jumpToInvest();
            return true;
        }
    };
}
