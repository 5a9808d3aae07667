/*
 * Shows the page for switching on automatic balance transfer. LjbAccountService loads contact
 * data, and showContactInfo turns it into key/value rows, clickable contract names, the gated open
 * button and an optional tip; a null model leaves the page invisible. Sending the open request and
 * pressing back both publish a FRESH event on "ljb_open" and go back with refresh model 1. They
 * may also launch the H5 page with LuJinBaoUiPlugin after a delay, depending on the "from" and
 * "ljbstate" arguments read in onCreate.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.LjbContactJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.myaccount.service.LjbAccountService;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

import service.garrira.common.EventBus2;

public class LuJinBaoAutoTransferFragment extends GarriraBaseUIFragment {
    /**
     * Argument "from"; the value "lujinbao" stops the H5 page from being launched after a submit
     * or a back press.
     */
    private String sourceFrom;
    private String pageName;
    /**
     * Argument "ljbstate"; the back key launches the H5 page only when this is exactly "1".
     */
    private String ljbState;
    private View rootView;
    private LjbAccountService requester;
    private Button investButton;

    private CheckBox enableCheckBox;
    private TextView agreementView;
    private TextView importantTipView;
    private LinearLayout userLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requester = new LjbAccountService(getActivity());

        Bundle bundle = getArguments();
        // Arguments are optional; without a bundle the fields stay null, and the equals checks
        // treat null as no match.
        if (bundle != null) {
            sourceFrom = bundle.getString("from");
            ljbState = bundle.getString("ljbstate");
            pageName = bundle.getString("pageName");
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup rootContainer) {
        View v = inflater.inflate(R.layout.lujinbao_autoinvest, rootContainer);
        rootView = v.findViewById(R.id.root_view);
        userLayout = (LinearLayout) v.findViewById(R.id.user_layout);
        investButton = (Button) v.findViewById(R.id.btn_invest);
        agreementView = (TextView) v.findViewById(R.id.agreement);
        enableCheckBox = (CheckBox) v.findViewById(R.id.chkEnable);
        agreementView = (TextView) v.findViewById(R.id.agreement);
        importantTipView = (TextView) v.findViewById(R.id.important_tip);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The title is fixed text followed by the area info from the global state cache.
        titleView.setTitle("开通余额自动转入" + AppStateCache.getInstance().getGlobalInfo().getAreaInfo());
        titleView.setLeftText(getString(R.string.alertclose));

        // The result arrives in showContactInfo, which decides whether rootView becomes visible
        // and attaches the button listeners.
        loadContactInfo();
    }

    /**
     * 返回键回退处理
     */
    @Override
    public boolean onKeyBack(boolean fromKey) {
        // Going back and publishing the FRESH event happen whatever the arguments are, so
        // listeners on "ljb_open" reload.
        BackStackManager.handleBack(getActivity(),
                BackModel.ofTag("BACK").setRefreshModel(1)
        );
        EventBus2.getInstance().publish(
                "ljb_open",
                EventBus2.EventType.FRESH);

        // The H5 page opens only when the page was not entered from "lujinbao" and ljbState is
        // "1". For example, from="home" with ljbstate="1" launches it, while ljbstate="0" does
        // not. The key is consumed in every case.
        if ("lujinbao".equals(sourceFrom) || !"1".equals(ljbState)) {
            return true;
        }

        // Posted 300 ms later on the main looper, so the back navigation runs first.
        // GlobalApp.topActivity is read when the runnable runs, not now.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                H5PageBuilder.of(GlobalApp.topActivity).setUseRootActivity(false)
                        .setUiPlugin(LuJinBaoUiPlugin.class)
                        .setPageData(LuJinBaoUiPlugin.buildLastPageData())
                        .launch();
            }
        }, 300);

        return true;
    }

    @Override
    public String getScreenName() {
        // The same string is used as the event topic and the tracking category.
        return "ljb_open";
    }

    private void loadContactInfo() {
        requester.loadLjbContact(new ModelCallback() {
            @Override
            public void onResult(JsonModel model) {
                showContactInfo(model);
            }
        });
    }

    /**
     * A non-null model must be an LjbContactJsonModel, because it is cast without a check. With a
     * null model no listeners are attached.
     */
    public void showContactInfo(final JsonModel model) {
        if (null == model) {
            //数据为空时隐藏控件
            rootView.setVisibility(View.INVISIBLE);
        } else {
            //填充用户信息
            LjbContactJsonModel itemModel = (LjbContactJsonModel) model;
            // userLayout is shown only when there is at least one entry, and each entry appends
            // one row to it.
            if (null != itemModel.userInfo && itemModel.userInfo.size() > 0) {
                int i = 0;
                while (i < itemModel.userInfo.size()) {
                    LjbContactJsonModel.UserInfoEntity entity = itemModel.userInfo.get(i);
                    // Each row is a RelativeLayout with the name pinned left and the value pinned
                    // right, each 15 dp from its edge with 5 dp above and below, and 15 dp bottom
                    // padding for the row.
                    RelativeLayout subLayout = new RelativeLayout(getActivity());
                    subLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(getActivity(), 15));
                    LinearLayout.LayoutParams subRelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView keyView = new TextView(getActivity());
                    keyView.setTextColor(getResources().getColor(R.color.color_common_2));
                    // The dimension is already in pixels, so the size is set in COMPLEX_UNIT_PX to
                    // avoid scaling it a second time.
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_standard_4));
                    keyView.setText(entity.name);
                    RelativeLayout.LayoutParams keyRelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    keyRelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    keyRelParams.leftMargin = DensityUtil.dpToPx(getActivity(), 15);
                    keyRelParams.topMargin = DensityUtil.dpToPx(getActivity(), 5);
                    keyRelParams.bottomMargin = keyRelParams.topMargin;
                    subLayout.addView(keyView, keyRelParams);

                    TextView valView = new TextView(getActivity());
                    valView.setTextColor(getResources().getColor(R.color.color_common_1));
                    valView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_standard_4));
                    valView.setText(entity.value);
                    RelativeLayout.LayoutParams valRelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    valRelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    valRelParams.rightMargin = DensityUtil.dpToPx(getActivity(), 15);
                    valRelParams.topMargin = DensityUtil.dpToPx(getActivity(), 5);
                    valRelParams.bottomMargin = valRelParams.topMargin;
                    subLayout.addView(valView, valRelParams);

                    userLayout.addView(subLayout, subRelParams);
                    i++;
                }

                userLayout.setVisibility(View.VISIBLE);
            }

            //填充协议信息
            setAgreementText(agreementView, itemModel);

            //注册开通事件
            investButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("category", "ljb_open");
                    params.put("title", "open");
                    // The map carries the real category and title; the tap is tracked before the
                    // request is sent.
                    EventTracker.trackCategoryEvent("category", "title", "", "", params);

                    // onSubmitSuccess runs for whatever model the callback receives.
                    requester.openLjbAccount(new ModelCallback() {
                        @Override
                        public void onResult(JsonModel model) {
                            onSubmitSuccess();
                        }
                    });
                }
            });

            //复选框状态事件
            enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The button follows the check box only once this listener is set; until then its
                // state comes from the layout.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        investButton.setEnabled(true);
                    } else {
                        investButton.setEnabled(false);
                    }
                }
            });

            // An empty comment keeps the tip text from the layout.
            if (StringUtils.isNotEmpty(itemModel.comment)) {
                importantTipView.setText(itemModel.comment);
            }

            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开通成功事件
     */
    public void onSubmitSuccess() {
        Toasts.showText("申请已提交");
        EventBus2.getInstance().publish(
                "ljb_open",
                EventBus2.EventType.FRESH);

        // One main-looper handler schedules both steps: going back at 3000 ms and the H5 launch at
        // 3300 ms, so the launch comes 300 ms after the back, as in onKeyBack.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延时返回页面
                // Skipped when the user has gone back already, so the page below stays in place.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                BackStackManager.handleBack(getActivity(),
                        BackModel.ofTag("BACK").setRefreshModel(1)
                );
            }
        }, 3000);

        // From "lujinbao" the page only goes back. ljbState is not checked here, unlike onKeyBack.
        if ("lujinbao".equals(sourceFrom)) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                H5PageBuilder.of(GlobalApp.topActivity).setUseRootActivity(false)
                        .setUiPlugin(LuJinBaoUiPlugin.class)
                        .setPageData(LuJinBaoUiPlugin.buildLastPageData())
                        .launch();
            }
        }, 3300);
    }

    /*
  * 填充协议条款的方法
  */
    private void setAgreementText(TextView view, LjbContactJsonModel model) {
        // Clickable names are used only when the description contains "$$" and there is at least
        // one contract; otherwise the description is shown as plain text. contractDesc must be
        // non-null.
        if (model.contractDesc.contains("$$") && null != model.contractList && model.contractList.size() > 0) {
            int size = model.contractList.size();
            String[] names = new String[size];
            String[] urls = new String[size];

            // A contract with an empty name leaves null slots, so names and urls keep the list's
            // indices and the span loop can look contracts up by the same index.
            for (int i = 0; i < model.contractList.size(); i++) {
                if (StringUtils.isNotEmpty(model.contractList.get(i).name)) {
                    names[i] = "《" + model.contractList.get(i).name + "》";
                    urls[i] = model.contractList.get(i).link;
                }
            }

            // Limit -1 keeps trailing empty parts, so "see $$" yields ["see ", ""] and splits[1]
            // exists. Only splits[0] and splits[1] are used, so text after a second "$$" is
            // dropped.
            String[] splits = model.contractDesc.split("\\$\\$", -1);

            //默认内容部分
            StringBuffer buffer = new StringBuffer(splits[0]);

            //名称串联部分
            StringBuffer buffer1 = new StringBuffer("");

            for (int j = 0; j < names.length; j++) {
                if (names[j] != null) buffer1.append(names[j]).append("、");
            }

            //组装字符窜
            buffer.append(buffer1.substring(0, Math.max(buffer1.length() - 1, 0))).append(splits[1]);

            // The names are joined with "、" and the substring removes the trailing separator. For
            // example, "Read $$ now" with names x and y gives "Read 《x》、《y》 now". If every name is
            // empty, buffer1 is empty and Math.max keeps the substring at 0..0.
            SpannableStringBuilder builder = new SpannableStringBuilder(buffer);

            // The first name starts right after splits[0]. Each later start adds the previous
            // bracketed name's length plus 1 for "、"; a contract without a name gets no span. With
            // "A", 《x》 covers 1..4 and 《y》 covers 5..8.
            int startAt = splits[0].length();
            int a = 0;
            while (a < names.length) {
                if (a > 0 && names[a - 1] != null) {
                    startAt = startAt + names[a - 1].length() + 1;  //名字前面一个顿号
                }

                // Each span holds the raw name, used as the protocol page title, and its link.
                if (names[a] != null) builder.setSpan(new AgreementSpan(model.contractList.get(a).name, urls[a]), startAt, startAt + names[a].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                a++;
            }

            view.setText(builder);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(model.contractDesc);
        }
    }

    /**
     * A non-static inner class, so it can use the fragment's getActivity when clicked or drawn.
     */
    public class AgreementSpan extends ClickableSpan {
        private String contractName;
        private String contractLink;

        public AgreementSpan(String name, String url) {
            this.contractName = name;
            this.contractLink = url;
        }

        @Override
        public void onClick(View view) {
            // The pressed state is cleared before opening the contract in ProtocolsFragment with
            // its name and link.
            view.setPressed(false);

            ProtocolsFragment.forwardToProtocolsFragmentWithUrl(getActivity(), contractName, contractLink, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Contract names are drawn in color_weak_3 without the default link underline.
            ds.setColor(getActivity().getResources().getColor(R.color.color_weak_3));
            ds.setUnderlineText(false);
        }
    }
}
