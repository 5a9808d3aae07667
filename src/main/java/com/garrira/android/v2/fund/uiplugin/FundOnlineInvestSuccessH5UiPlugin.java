/*
 * Runs the native side of the fund purchase success page, which leads the user back either to the
 * gold detail page or to fund listings. The title bar's right button and the page's popView call
 * share jumpToLuGoldDetail, which first tries to return to an existing gold page by its back tag
 * and otherwise opens the invest tab at the gold route. Which target the right button uses depends
 * on backPage, read once from LAST_PAGE_DATA.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundOnlineInvestSuccessH5UiPlugin extends AbstractH5UiPlugin {
    private TitleView mTitleView;

    /**
     * Holds lastPageData.backPage from the launch arguments. It stays null when that data is
     * missing, so the right button then opens the fund invest list.
     */
    private String mBackPage;

    public FundOnlineInvestSuccessH5UiPlugin(GarriraRootViewController viewController) {
        super(viewController);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(view, inflater, container, savedInstanceState);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initView() {
        initTitle();
    }

    private void initTitle() {
        Bundle bundle = getTaskVC().getArguments();
        String lastPageData = bundle.getString("LAST_PAGE_DATA");
        Logger.debug("TAG","FundOnlineInvestSuccessH5UiPlugin lastPageData = "+lastPageData);
        try {
            // A null LAST_PAGE_DATA is replaced by an empty object, so parsing succeeds and
            // mBackPage is not set.
            JSONObject lastObj = NBSJSONObjectInstrumentation.init(lastPageData != null ? lastPageData : "{}");
            JSONObject lastPageDataObj = lastObj.optJSONObject("lastPageData");
            if (lastPageDataObj != null) {
               mBackPage = lastPageDataObj.optString("backPage");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTitleView = this.getTaskVC().getTitleView();
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), mTitleView);
        mTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only backPage fundgold returns to the gold page, with no parameters, so the gold
                // page reloads without pushPageParam.
                if ("fundgold".equals(mBackPage)) {
                    jumpToLuGoldDetail(null);
                } else {
                    FinanceAppFacade.goInvestList(getTaskVC().getActivity(),FinanceHomeFragment.ProductCategory.FUND);
                }
            }
        });
    }
    private void jumpToDestination(NaviTab type, String url) {
        HomeJumpBuilder.create(getTaskVC().getActivity())
                .setNaviTab(type)
                .setUrl(url)
                .launch();
    }

    private void jumpToLuGoldDetail(JSONObject data){
        BackModel backModel = new BackModel();
        Bundle bundle = null;
        // pushPageParam is forwarded only when the caller's data contains that key.
        if(data!=null&&data.has("pushPageParam")){
            bundle = new Bundle();
            bundle.putString("pushPageParam", data.optString("pushPageParam"));
        }
        // Refresh model 1 with a custom tag makes the gold page's onBackToTarget call its
        // onViewAppear script, with pushPageParam when a bundle is set.
        backModel.setBackTag(FundLuGoldH5UiPlugin.BACK_TAG)
                .setRefreshModel(1)
                .setCustomTag(true).setArgument(bundle);
        boolean result = BackStackManager.handleBack((FragmentActivity) GlobalApp.topActivity,backModel);
        // When no gold page in the back stack takes the back, a fresh gold page is opened on the
        // invest tab through its route URL.
        if(!result){
            jumpToDestination(NaviTab.NAVI_INVEST, "garrira://fundgold");
        }
    }

    public void popView(JSONObject arguments) {
        String popPage = arguments.optString("popPage");
        // fundhome opens the fund invest list, fundgold returns to the gold page with the
        // arguments, and any other value, including a missing one, opens the invest tab with an
        // empty URL.
        if ("fundhome".equals(popPage)) {
            FinanceAppFacade.goInvestList(getTaskVC().getActivity(),FinanceHomeFragment.ProductCategory.FUND);
        } else if("fundgold".equals(popPage)){
            jumpToLuGoldDetail(arguments);
        }else {
            jumpToDestination(NaviTab.NAVI_INVEST, "");
        }
    }
}
