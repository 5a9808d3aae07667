/*
 * Presents the salary pay-card plan introduction. Once the views exist it loads the intro data,
 * fills the titles, steps and the two plan buttons, and then asks for share settings to set up the
 * title bar's share action. The storage-salary and repayment buttons open plan setup with the
 * matching plan type. The help link opens the URL taken from the data. A login-result channel
 * reloads the data on result code 1 and closes the screen on code 2. The share object is created
 * lazily and kept in a field so onPause can stop a running share's progress.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ShareDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardIntroduceDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.InvestView;
import com.garrira.android.v2.app.finance.invest.PayCardPlanService;
import com.garrira.android.v2.app.finance.remote.ShareApi;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.finance.util.PayCardSettingNavigator;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class PayCardIntroduceFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private GarriraMaskView maskView;
    /**
     * Shared navigator instance; both plan buttons open plan setup through it.
     */
    private PayCardSettingNavigator financeHelper = PayCardSettingNavigator.getInstance();
    /**
     * Set only on a successful load with planSwitch on; null from the server becomes an empty
     * string.
     */
    private String productId;
    private PayCardPlanService dataLoader;
    private Button storageSalaryButton;
    private Button repaymentButton;
    private TextView mainTitleView;
    private TextView subTitleView;
    private TextView createPlanView;
    private TextView storageView;
    private TextView rollOutView;
    /**
     * Starts empty and is replaced only by a non-empty URL from the data, so the help click does
     * nothing until one arrives.
     */
    private String questionUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel is registered under the login type; result 1 reloads the data and result 2
        // closes the host activity, while other codes are ignored.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                switch (result.resultCode) {
                    case 1:
                        PayCardIntroduceFragment.this.loadData();
                        break;
                    case 2:
                        PayCardIntroduceFragment.this.getActivity().finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String getName() {
                return PayCardIntroduceFragment.class.getName();
            }
        });
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup viewGroup) {
        // The inflated mask view is both the root of the layout and the view handed to the loader,
        // and all child lookups are done on it.
        maskView = (GarriraMaskView) inflater.inflate(R.layout.fragment_pay_card_introduce, null);
        storageSalaryButton = (Button) maskView.findViewById(R.id.btn_storage_salary);
        storageSalaryButton.setOnClickListener(this);
        repaymentButton = (Button) maskView.findViewById(R.id.btn_repayment);
        repaymentButton.setOnClickListener(this);
        mainTitleView = (TextView) maskView.findViewById(R.id.introduce_main_title_tv);
        subTitleView = (TextView) maskView.findViewById(R.id.introduce_sub_title_tv);
        createPlanView = (TextView) maskView.findViewById(R.id.introduce_create_plan_tv);
        storageView = (TextView) maskView.findViewById(R.id.introduce_storage_tv);
        rollOutView = (TextView) maskView.findViewById(R.id.introduce_roll_out_tv);

        maskView.findViewById(R.id.pay_card_introduce_question).setOnClickListener(this);

        viewGroup.addView(maskView);
        // Must run last, because it triggers loadData, which writes into the views found above.
        initTitle();
    }

    /**
     * Loads the intro data for this screen, both on first display and after a successful login.
     * The service is created once and reused on later loads.
     */
    private void loadData() {
        if(dataLoader == null) {
            dataLoader = new PayCardPlanService();
        }

        dataLoader.loadCardIntroduce("0", maskView, new InvestView<PayCardIntroduceDataModel, Activity>() {
            @Override
            public void onSuccess(PayCardIntroduceDataModel result) {
                if(result == null) {
                    return;
                }

                // With planSwitch off the screen shows a blocking notice whose only button closes
                // the activity. In that case no views are filled and no share info is requested.
                if(result != null && !result.planSwitch) {
                    AlertHelper.newBuilder(PayCardIntroduceFragment.this.getActivity()).setTitle("提示")
                            .setMessage("工资理财功能维护中，暂时无法操作").setButtons("确定")
                            .setListener(new AlertHelper.AlertActionListener() {

                                @Override
                                public void onAlertAction(AlertBuilder builder, int which) {
                                    PayCardIntroduceFragment.this.getActivity().finish();
                                }
                            }).show();
                } else{
                    productId = result.productId;
                    if(null == productId) {
                        productId = "";
                    }
                    bindNotification(result);
                    setSubModuleButtons(result);
                    // The buttons are enabled here, after a load with planSwitch on, once their
                    // labels have been set.
                    enableButtons();
                    // The share request uses the normalized productId. For example, a null id from
                    // the server is sent as "".
                    loadShareInfo(productId, result.shareProductCategory, result.subProductCategory, result.productName);
                }
            }

            @Override
            public void onFailure(PayCardIntroduceDataModel result, ResponseCallback.ResponseInfo responseInfo) { }

            @Override
            public Activity getActivity() {
                return PayCardIntroduceFragment.this.getActivity();
            }
        });
    }

    /**
     * Routes each sub-module to a button by its id. "01" goes to the storage-salary button and
     * "02" to the repayment button. Null entries and other ids are skipped, and if an id repeats,
     * the later entry's text wins.
     */
    private void setSubModuleButtons(PayCardIntroduceDataModel result) {
        if(null == result || null == result.notification) {
            return;
        }

        List<PayCardIntroduceDataModel.NotificationEntity.SubModuleEntity> subModules = result.notification.subModule;

        if(null != subModules){
            for(int i = 0; i<subModules.size(); i++){
                PayCardIntroduceDataModel.NotificationEntity.SubModuleEntity module = subModules.get(i);

                if(null == module) {
                    continue;
                }

                if (TextUtils.equals("01", module.id)) {
                    setButtonText(storageSalaryButton, module);
                } else if(TextUtils.equals("02", module.id)){
                    setButtonText(repaymentButton, module);
                }
            }
        }
    }

    /**
     * Builds a two-line label with the title on line one and the description on line two. Only the
     * title is enlarged, to 18 converted to pixels by DensityUtil. For example, with title "AB"
     * the mark is 2, so the size span covers [0,2) and the description keeps the button's default
     * size.
     */
    private void setButtonText(Button button, PayCardIntroduceDataModel.NotificationEntity.SubModuleEntity module) {
        if(button != null && module != null){

            SpannableStringBuilder builder = new SpannableStringBuilder(module.title);
            int mark = builder.length();
            builder.append("\n").append(module.desc);
            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.toPixels(18f)), 0, mark, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            button.setText(builder);
        }
    }

    /**
     * Fills the header and the three step texts from the notification, and does nothing when the
     * notification is missing. A null title or subtitle leaves the text already in the view.
     */
    private void bindNotification(PayCardIntroduceDataModel result) {
        if(null == result){
            return;
        }

        if(null == result.notification) {
            return;
        }
        PayCardIntroduceDataModel.NotificationEntity entity = result.notification;
        if(null != entity.title){
            mainTitleView.setText(entity.title);
        }

        if(null != entity.subTitle){
            subTitleView.setText(entity.subTitle);
        }

        String create = "";
        String storage = "";
        String rollOut = "";

        // Steps map by position: the first is the create step, the second the storage step and the
        // third the roll-out step. Missing positions show an empty string and any extra entries
        // are ignored. For example, two steps leave the roll-out view blank.
        List<String> stepsEntity = entity.steps;
        if(null != stepsEntity) {
            int size = stepsEntity.size();
            if(size >= 1){
                create = entity.steps.get(0);
            }
            if(size >= 2){
                storage = entity.steps.get(1);
            }
            if(size >= 3){
                rollOut = entity.steps.get(2);
            }
        }

        createPlanView.setText(create);

        // When present, the interest-rate text is appended on its own line after the storage step.
        // Only that appended part is coloured, because the span starts at the mark, which is the
        // storage text's length.
        SpannableStringBuilder builder = new SpannableStringBuilder(storage);
        if(null != result.InterestRateDisplay){
            int mark = builder.length();
            builder.append("\n").append(result.InterestRateDisplay);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), mark, builder.length(), 33);

        }
        storageView.setText(builder);
        rollOutView.setText(rollOut);

        if(StringUtils.isNotEmpty(result.generalQuestionUrl)){
            questionUrl = result.generalQuestionUrl;
        }

    }

    /**
     * Styles the title bar with an empty title and then starts the first data load. The share
     * entry on the right is added later, in loadShareInfo.
     */
    private void initTitle() {

        ViewUtils.setTitleBarStyle(getActivity(), titleView, false);
        titleView.setTitle("");

        loadData();
    }

    private void enableButtons() {
        storageSalaryButton.setEnabled(true);
        repaymentButton.setEnabled(true);
    }



    @Override
    public void onClick(View v) {
        // The NBS enter and exit calls bracket the handler for click tracing, so any new branch
        // must still reach the exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_storage_salary) {
            trackClick("month_in");
            Bundle stroageSalaryBundle = new Bundle();
            // The chosen plan type is passed to plan setup as a code under KEY_PLAN_TYPE. The
            // repayment branch sends the loan-repayment code instead.
            stroageSalaryBundle.putString("KEY_PLAN_TYPE", FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode());
            financeHelper.openPlanSetting(getActivity(),stroageSalaryBundle);
        } else if (id == R.id.btn_repayment) {
            trackClick("month_return");
            Bundle repaymentBundle = new Bundle();
            repaymentBundle.putString("KEY_PLAN_TYPE", FinanceTextHelper.RepaymentType.LOAN_REPAYMENT.getCode());
            financeHelper.openPlanSetting(getActivity(),repaymentBundle);
        } else if (id == R.id.pay_card_introduce_question) {
            trackClick("check_question");
            // The click is tracked even when no help URL has arrived yet; in that case nothing
            // opens.
            if(StringUtils.isNotEmpty(questionUrl)){
                JumpRouter.open(getActivity(), questionUrl);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public String getScreenName(){
        // Uses the same name as the category in trackClick.
        return "wage_intro";
    }

    /**
     * Sends a click event tagged with this screen's category and the given action title.
     */
    private void trackClick(String title){
        HashMap<String, Object> tracker = new HashMap<>();
        tracker.put("category", "wage_intro");
        tracker.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, tracker);
    }


    /**
     * Stays null until the first share is started, which lets pauseShare skip its work when no
     * share was ever made.
     */
    protected Share share = null;
    @Override
    public void onPause() {
        super.onPause();
        // Stops any share progress indicator left running when the user leaves to the share
        // target.
        pauseShare();
    }

    /**
     * Asks the share API whether this product can be shared, sending productId, productCategory
     * and subProductCategory as one JSON string turned into request params. The reply decides
     * whether the title bar shows a share action.
     */
    private void loadShareInfo(final String productId, final String category, String subCategory, final String productName) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("productCategory", category);
            json.put("subProductCategory", subCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(json));
        ShareApi.getShareInfo(params, new ResponseCallback(getActivity()){
            @Override
            public void onMappSuccess(JsonModel dataModel, ResponseInfo responseInfo) {
                onShareInfoLoaded((ShareDataModel) dataModel, responseInfo);
            }

            @Override
            public void onMappFailure(JsonModel dataModel, ResponseInfo responseInfo) {
                onShareInfoFailed((ShareDataModel) dataModel, responseInfo);
            }

            public void onShareInfoLoaded(final ShareDataModel model, ResponseInfo responseInfo) {
                // When sharable, the right title text is the server's shareName, or a fixed label
                // if that is empty. A click then shares, using the model captured here.
                if(model != null && model.sharable) {
                    if(StringUtils.isNotEmpty(model.shareName)) {
                        titleView.setRightText(model.shareName);
                    }else{
                        titleView.setRightText("分享");
                    }
                    titleView.setRightOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            trackClick("share");
                            startShare(model, productId, productName, category);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else{
                    // When not sharable, and again on failure, both the text and the listener are
                    // cleared, so a share action from an earlier load does not stay behind.
                    titleView.setRightText("");
                    titleView.setRightOnClickListener(null);
                }
            }

            public void onShareInfoFailed(ShareDataModel model, ResponseInfo responseInfo) {
                titleView.setRightText("");
                titleView.setRightOnClickListener(null);
            }
        });
    }


    /**
     * Builds the share payload and opens the WeChat share through ShareHelper; it returns at once
     * for a null or non-sharable model. JSON errors are printed and the share is skipped.
     */
    public void startShare(ShareDataModel model, final String productId, final String productName, final String category) {
        if (null == model || !model.sharable) {
            return;
        }

        try {
            if (share == null) {
                share = new Share();
            }
            //分享参数
            String str = "{\"productType\":\"%s\",\"shareTime\":\"%s\"}";
            // Puts the category and the server's currentDate into a small JSON string. It is
            // URL-encoded and appended as productInfo to the share link. For example, category "C"
            // and date "D" give {"productType":"C","shareTime":"D"}, which is encoded after
            // "&productInfo=".
            str = String.format(str, category, model.currentDate);
            String strParams = "&productInfo=" + URLEncoder.encode(str);
            JSONObject jsonObject = new JSONObject();
            String shareUrl =  model.shareLink + strParams;
            // Only the first "$$" in the title is replaced, by productName or a fixed default name
            // when that is empty. For example, "Try $$ now" with name "Plan A" becomes "Try Plan A
            // now", and any later "$$" stays.
            int index = model.title.indexOf("$$");
            String shareTitle = model.title;
            if(index != -1){
                String prefix = "$$";
                String product = "工资理财";
                if(!StringUtils.isEmpty(productName)){
                    product = productName;
                }
                shareTitle = model.title.substring(0, index) + product +  model.title.substring(index+prefix.length());
            }

            jsonObject.put("title", shareTitle);
            jsonObject.put("content", model.content);
            jsonObject.put("url", shareUrl);
            jsonObject.put("image", model.src);
            // genShare replaces the instance created above, and the field keeps it for pauseShare.
            this.share = Share.genShare(jsonObject);
            // The last arguments give the helper the model's shareTitle, or a fixed fallback text
            // when it is null, and shareContent.
            ShareHelper.getInstance().startShareWechat(getActivity(), this.share, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                    // The two WeChat platform names map to the channel codes wx_session and
                    // wx_timeline, and any other platform keeps its own name. The same mapping is
                    // repeated in onError and onCancel.
                    String channel = platform.getName();
                    if(Wechat.NAME.equals(channel)){
                        channel = "wx_session";
                    }else if(WechatMoments.NAME.equals(channel)){
                        channel = "wx_timeline";
                    }
                    Map<String, Object> tracker = new HashMap<>();
                    tracker.put("category", "product_share_end");
                    tracker.put("productId", productId);
                    tracker.put("status", "success");
                    tracker.put("channel", channel);
                    // Each outcome sends one product_share_end event with the productId and a
                    // status of success, fail or cancel.
                    EventTracker.trackEvent("category", null, null, null, tracker);

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    String channel = platform.getName();
                    if(Wechat.NAME.equals(channel)){
                        channel = "wx_session";
                    }else if(WechatMoments.NAME.equals(channel)){
                        channel = "wx_timeline";
                    }
                    Map<String, Object> tracker = new HashMap<>();
                    tracker.put("category", "product_share_end");
                    tracker.put("productId", productId);
                    tracker.put("status", "fail");
                    tracker.put("channel", channel);
                    EventTracker.trackEvent("category", null, null, null, tracker);

                }

                @Override
                public void onCancel(Platform platform, int i) {
                    String channel = platform.getName();
                    if(Wechat.NAME.equals(channel)){
                        channel = "wx_session";
                    }else if(WechatMoments.NAME.equals(channel)){
                        channel = "wx_timeline";
                    }
                    Map<String, Object> tracker = new HashMap<>();
                    tracker.put("category", "product_share_end");
                    tracker.put("productId", productId);
                    tracker.put("status", "cancel");
                    tracker.put("channel", channel);
                    EventTracker.trackEvent("category", null, null, null, tracker);
                }
            }, null, null != model.shareTitle ? model.shareTitle : "分享后，好友注册你拿钱", model.shareContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before the first share, because share is only set inside startShare.
     */
    public void pauseShare(){
        if(share != null) {
            ShareHelper.getInstance().pauseToStopProgress();
        }
    }
}
