/*
 * Shows two names passed in as the "luname" and "alias" arguments on a confirmation screen, with a
 * restyled title bar and one button. ensureUI inflates the layout, reads the arguments and then
 * wires the views, so the fields hold their values before the TextViews are filled. Tapping the
 * button records a tracking event and requests merged login data. A success response that carries
 * a non-empty username logs in through LoginHelper and then opens the home screen on the account
 * tab. A failure response does nothing, and the back key finishes the hosting activity with a
 * slide-right transition.
 */
package com.garrira.android.v2.app.user.ui.fragment.mergelogin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.other.request.MergeLoginRequests;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

/**
 * 账户合并-绑定成功
 */
public class BindSuccessFragment extends GarriraBaseUIFragment implements View.OnClickListener
{
    /**
     * loadArguments turns a missing or empty argument into "", so setText never receives null from
     * these fields.
     */
    private String luname;
    private String alias;
    private TextView lunameView;
    private TextView yztNameView;
    private Button bindSuccessButton;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container)
    {
        View mUiContent_ = inflater.inflate(R.layout.bind_success_frag_layout, container);
        // This must run before initViews, which copies luname and alias into the TextViews.
        loadArguments();
        initViews(mUiContent_);
    }

    @Override
    public String getScreenName()
    {
        return "login_yzt_success";
    }

    private void loadArguments()
    {
        // Each argument is read twice; an empty or absent value becomes "". This assumes the
        // fragment was created with an arguments Bundle.
        luname = StringUtils.isEmpty(getArguments().getString("luname")) ? "" : getArguments().getString("luname");
        alias = StringUtils.isEmpty(getArguments().getString("alias")) ? "" : getArguments().getString("alias");
    }

    private void initViews(View mUiContent_)
    {
        lunameView = (TextView) mUiContent_.findViewById(R.id.txt_luname);
        yztNameView = (TextView) mUiContent_.findViewById(R.id.txt_yztname);
        bindSuccessButton = (Button) mUiContent_.findViewById(R.id.btn_bind_success);
        bindSuccessButton.setOnClickListener(BindSuccessFragment.this);
        lunameView.setText(luname);
        yztNameView.setText(alias);
        // titleView comes from the base class; applyTitleStyle skips a null titleView, but the two
        // calls after it use titleView directly.
        applyTitleStyle(getActivity(), titleView, true);
        titleView.setLeftText("");
        titleView.setTitle("提示");
    }

    @Override
    public void onClick(View v)
    {
        // Enter and Exit bracket the click handling for the tracing agent; Exit is reached only if
        // the handling in between does not throw.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if(v.getId() == R.id.btn_bind_success) {
            LoginUrlHelper.trackCategoryTitle("login_yzt_success","ok");
            fetchMergeLoginInfo();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onKeyBack(boolean isBackPressed)
    {
        // The transition is overridden right after finish so the slide-right pair animates this
        // closing; the return value is still decided by the base class.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return super.onKeyBack(isBackPressed);
    }

    /**
     * Recolours the title bar's text views when they exist and, if asked, appends a full-width,
     * one-pixel bottom line aligned to the bar's bottom. Each call with isShowBottomLine true adds
     * one more line view.
     */
    private void applyTitleStyle(Context context, TitleView titleView, boolean isShowBottomLine) {
        if(titleView != null) {
            Resources mRes = context.getResources();
            int tvTitleColor = mRes.getColor(R.color.color_strong_2);
            int colorStrong3 = mRes.getColor(R.color.color_strong_3);
            int colorCommon2 = mRes.getColor(R.color.color_common_2);
            int colorWeak3 = mRes.getColor(R.color.color_weak_3);
            titleView.setBackgroundResource(R.color.color_white);
            if(titleView.getLeftTextView() != null) {
                titleView.getLeftTextView().setTextColor(colorCommon2);
            }
            if(titleView.getRightTv() != null) {
                titleView.getRightTv().setTextColor(colorWeak3);
            }
            if(titleView.getTitleTv() != null) {
                titleView.getTitleTv().setTextColor(tvTitleColor);
            }
            if(isShowBottomLine) {
                View bottomLine = new View(context);
                bottomLine.setBackgroundResource(R.color.color_common_2);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLine.setLayoutParams(lp);
                // Set before addView, so the title view is flagged to re-check its layout when the
                // line is added.
                titleView.setCheckNeedRelayout(true);
                titleView.addView(bottomLine);
            }
        }
    }

    private void fetchMergeLoginInfo() {
        // With loading enabled and bound to the activity, ResponseCallback can show a loading
        // indicator for this request.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getActivity());

        // The callback casts every response to MergeLoginJsonDataModel, so the request must
        // produce that model type for both outcomes.
        MergeLoginRequests.loadLoginData("", new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleMergeLoginFailure((MergeLoginJsonDataModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleMergeLoginSuccess((MergeLoginJsonDataModel) jsonModel, info);
            }
        });
    }

    private void handleMergeLoginSuccess(MergeLoginJsonDataModel dataModel, ResponseInfo responseInfo) {
        // Every link down to a non-empty username must be present; otherwise the response is
        // dropped with no message and no navigation.
        if(dataModel != null && dataModel.getLoginJsonDataModel() != null
                && dataModel.userInfo != null && dataModel.userInfo.userOverview != null
                && !StringUtils.isEmpty(dataModel.userInfo.userOverview.username)) {
            navigateToLogin("1",  "", dataModel.getLoginJsonDataModel(), dataModel.userInfo.userOverview.username);
            // The home jump is built only after LoginHelper.login has been called.
            HomeJumpBuilder.create(getActivity()).setTab(NaviTab.NAVI_ACCOUNT).build();
        }
    }

    private void handleMergeLoginFailure(MergeLoginJsonDataModel dataModel, ResponseInfo responseInfo) {
    }

    private void navigateToLogin(String type, String username, LoginJsonDataModel model, String caller) {
        if(model != null) {
            // The host LoginActivity's own skip data is preferred. Any other host, or a null
            // result, gets a new default LoginSkipData, whose loginSkipModel goes to
            // LoginHelper.login.
            LoginSkipData loginSkipData = null;
            if(getActivity() instanceof LoginActivity) {
                loginSkipData = ((LoginActivity)getActivity()).getLoginModel();
            }
            if(loginSkipData == null) {
                loginSkipData = new LoginSkipData();
            }
            LoginHelper.login(getActivity(), model, username, loginSkipData.loginSkipModel);
        }
    }
}
