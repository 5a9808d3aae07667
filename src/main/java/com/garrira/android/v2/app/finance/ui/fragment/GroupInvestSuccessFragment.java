/*
 * Shows the outcome of a group investment order and lets the user continue from it. onCreateView
 * binds the views and hides the title's finish button. onViewCreated reads three order arguments
 * and hands them to a GroupInvestPresenter, passing this fragment as its callback. The callback
 * methods show or dismiss the loading dialog, build the result screen in onSuccess, or only reveal
 * the finish button in onFailure2. The dataModel field is set in onSuccess and read later by the
 * click handlers, so every button checks it for null before using it.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class GroupInvestSuccessFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {
    /**
     * Copied from the fragment arguments in onViewCreated; packageId is also reused in click
     * tracking and in getScreenName.
     */
    private String packageId;
    private String tradingOrderId;
    private String productCategory;
    /**
     * Stays null until onSuccess receives a non-null model, so clicks made before then fall back
     * to defaults or do nothing.
     */
    private GroupInvestSuccessJsonDataModel dataModel;
    private TitleView titleView;
    private  RelativeLayout investTopLayout;
    private RelativeLayout investErrorLayout;
    private TextView successResultText;
    private TextView errorTipsText;
    private TextView insuranceFeeText;
    private TextView investInfoText;
    private TextView investErrorResultText;
    private TextView leftView;
    private TextView rightView;
    private ImageView midLine;
    private LinearLayout groupLayout;
    private View bottomLayout;
    private View headerLayout;
    /**
     * Created only when arguments are present, so with no arguments no request is ever sent.
     */
    private GroupInvestPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's own layout attributes from the XML are not
        // applied against a container.
        View rootView = inflater.inflate(R.layout.group_invest_success_layout, null);

        titleView = (TitleView)rootView.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The finish button gets its text now but stays gone until onSuccess or onFailure2 makes
        // it visible.
        titleView.setRightText(getResources().getString(R.string.text_finish));
        titleView.getRightTv().setVisibility(View.GONE);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With a model and extra, the finish button opens extra.enterDetailUrl, and does
                // nothing if that URL is empty. Without a model, or when extra is null, it jumps
                // to the invest tab with an empty scheme URL.
                if (dataModel != null && dataModel.extra != null) {
                    String tmpUrl = dataModel.extra.enterDetailUrl;
                    if(StringUtils.isNotEmpty(tmpUrl)){
                        // The marker is joined with the right separator: "a/detail" becomes
                        // "a/detail?from=success", and "a/detail?id=7" becomes
                        // "a/detail?id=7&from=success".
                        if(tmpUrl.contains("?")){
                            tmpUrl += "&from=success";
                        }else{
                            tmpUrl += "?from=success";
                        }
                        JumpRouter.open(getActivity(),tmpUrl);
                    }

                } else {
                    navigateTo(NaviTab.NAVI_INVEST, "");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.getLeftTextView().setVisibility(View.GONE);

        headerLayout = rootView.findViewById(R.id.header_layout);

        /************************header***************************************/
        investTopLayout = (RelativeLayout) headerLayout.findViewById(R.id.invest_top_layout);
        // The success header starts hidden, and onSuccess shows it only when there is no error
        // tip.
        investTopLayout.setVisibility(View.GONE);
        investErrorLayout = (RelativeLayout)headerLayout.findViewById(R.id.invest_error_layout);
        successResultText = (TextView)headerLayout.findViewById(R.id.invest_success_result_text);
        investInfoText = (TextView)headerLayout.findViewById(R.id.invest_info);
        insuranceFeeText = (TextView)headerLayout.findViewById(R.id.insurance_fee);
        investErrorResultText = (TextView)headerLayout.findViewById(R.id.invest_error_result_text);
        errorTipsText = (TextView)headerLayout.findViewById(R.id.error_tips);

        /************************header***************************************/

        groupLayout = (LinearLayout) rootView.findViewById(R.id.group_layout);

        /************************底部模块***************************************/
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        leftView = (TextView)rootView.findViewById(R.id.left_view);
        rightView = (TextView)rootView.findViewById(R.id.right_view);
        midLine = (ImageView)rootView.findViewById(R.id.mid_line);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        /************************底部模块***************************************/

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing loads, and the screen keeps its hidden finish button.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.tradingOrderId = bundle.getString("tradingOrderId");
            this.productCategory = bundle.getString("productCategory");
            this.packageId = bundle.getString("packageId");
            presenter = new GroupInvestPresenter(this, getActivity());
            presenter.groupInvestApply(tradingOrderId, productCategory, packageId);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        // The left button goes to the invest tab with browseProductInfo's scheme URL. The tracking
        // call below runs even when the model is missing and no navigation happens.
        if (v.getId() == R.id.left_view) {
            if(dataModel != null && dataModel.browseProductInfo != null ){
                navigateTo(NaviTab.NAVI_INVEST, dataModel.browseProductInfo.schemeUrl);
            }
            TrackingHelper.trackInvestTitle(getScreenName(),packageId,"else_product","");
        } else if (v.getId() == R.id.right_view) {
            if(dataModel != null && dataModel.enterMyProductList != null ){
                // The right button opens the account tab with enterMyProductList's scheme URL; it
                // is tracked as "view_application" in every case.
                navigateTo(NaviTab.NAVI_ACCOUNT, dataModel.enterMyProductList.schemeUrl);
            }
            TrackingHelper.trackInvestTitle(getScreenName(),packageId,"view_application","");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Every jump from this screen goes through the home jump builder, choosing a bottom tab and an
     * optional scheme URL to open on it.
     */
    private void navigateTo(NaviTab naviTab, String schemeUrl) {
        HomeJumpBuilder.create(getActivity()).setTab(naviTab).setSchemeUrl(schemeUrl).jump();
    }

    @Override
    public void onFinished(boolean isLoading, String msg) {
        // Shows the shared loading dialog with the given message, passing isLoading through
        // unchanged.
        LoadingHelper.getInstance().show(getActivity(), msg, isLoading);
    }

    @Override
    public void onComplete() {
        // Closes the loading dialog that onFinished opened.
        LoadingHelper.getInstance().dismiss(getActivity());

    }

    @Override
    public void onSuccess(JsonModel jsonModel) {
        // The finish button is revealed first, so it appears even when jsonModel is null and
        // nothing else is drawn.
        titleView.getRightTv().setVisibility(View.VISIBLE);
        if(jsonModel != null){
            // The presenter's model must be a GroupInvestSuccessJsonDataModel; any other JsonModel
            // subtype would fail this cast.
            dataModel = (GroupInvestSuccessJsonDataModel)jsonModel;
            headerLayout.setVisibility(View.VISIBLE);
            // The header reads amount then name, for example "<formatted amount>元 | <display
            // name>", with the amount formatted by NumberUtils using argument 2.
            investInfoText.setText(NumberUtils.getFormatter(2,true).format(dataModel.investAmount) +"元 | "+ dataModel.displayName);

            //检查是否有错误提示，投资成功显示内容不同
            if(dataModel.extra != null && StringUtils.isNotEmpty(dataModel.extra.errorTips)){
                // A non-empty errorTips switches to the error header, which shows extra.title and
                // the tips while investTopLayout stays gone.
                investErrorLayout.setVisibility(View.VISIBLE);
                investErrorResultText.setText(dataModel.extra.title);
                errorTipsText.setVisibility(View.VISIBLE);
                errorTipsText.setText(dataModel.extra.errorTips);
            } else{
                investTopLayout.setVisibility(View.VISIBLE);
            }
            // This runs in both branches, so the success text always takes extra.title, or null
            // when extra is missing.
            successResultText.setText(dataModel.extra != null ? dataModel.extra.title : null);
            //填充内容
            fillResultList();

            //底部
            bottomLayout.setVisibility(View.VISIBLE);
            //左侧按钮
            if(dataModel.browseProductInfo != null ){
                // Only the exact string "1" shows the button; any other value, including null,
                // hides it.
                if("1".equals(dataModel.browseProductInfo.needShow)){
                    //显示
                    leftView.setVisibility(View.VISIBLE);
                    leftView.setText(dataModel.browseProductInfo.buttonTitle);
                }else{
                    //不显示
                    leftView.setVisibility(View.GONE);
                    // The divider between the two buttons is hidden as soon as either button is
                    // hidden, so it stays visible only when both are shown.
                    midLine.setVisibility(View.GONE);
                }
            }else{
                leftView.setVisibility(View.GONE);
                midLine.setVisibility(View.GONE);
            }

            //右侧按钮
            if(dataModel.enterMyProductList != null ){
                // The right button follows the same needShow rule as the left one.
                if("1".equals(dataModel.enterMyProductList.needShow)){
                    //显示
                    rightView.setVisibility(View.VISIBLE);
                    rightView.setText(dataModel.enterMyProductList.buttonTitle);
                }else{
                    //不显示
                    rightView.setVisibility(View.GONE);
                    midLine.setVisibility(View.GONE);
                }
            }else{
                rightView.setVisibility(View.GONE);
                midLine.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds one block per resultInfoList entry inside groupLayout: a title line, an optional
     * timeline of steps, an optional tip, and a divider between entries. Views are only appended,
     * and no existing children are removed. An empty or null list adds nothing.
     */
    private void fillResultList(){
        List<GroupInvestSuccessJsonDataModel.List> resultInfoList = dataModel.resultInfoList;
        //step参数
        int stepBackgroundSize = DensityUtil.dip2px(12.0f);
        int stepLineWidth = DensityUtil.dip2px(1.0f);
        int stepLineHeight = DensityUtil.dip2px(40.0f);
        int stepLineLeftMargin = DensityUtil.dip2px(5.5f);
        int stepRightTvPadding = DensityUtil.dip2px(8.0f);
        int stepRightTvPaddingTop = DensityUtil.dip2px(15.0f);
        int stepRightTvLeftMargin = DensityUtil.dip2px(28.0f);
        //分割线参数
        int lineHeight = DensityUtil.dip2px(0.5f);
        int lineMargin = DensityUtil.dip2px(10.0f);
        if(resultInfoList != null && resultInfoList.size()>0){
            for(int i = 0; i < resultInfoList.size(); i++){
                GroupInvestSuccessJsonDataModel.List result = resultInfoList.get(i);
                //标题行
                TextView titleTv = new TextView(getActivity());
                // Entry titles put the name first, for example "<name> | <formatted amount>元",
                // which is the reverse of the header order.
                String title = result.displayName + " | "+ NumberUtils.getFormatter(2, true).format(result.investAmount) +"元";
                titleTv.setText(title);
                titleTv.setTextSize(15);
                titleTv.setTextColor(getResources().getColor(R.color.color_strong_2));
                groupLayout.addView(titleTv);

                //分割线
                LinearLayout.LayoutParams lineParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                lineParams.setMargins(lineMargin, lineMargin, lineMargin, lineMargin);

                // result.extra is used without a null check, so each entry must carry an extra
                // object.
                List<GroupInvestSuccessJsonDataModel.List.Extra.InvestFinishSteps> steps = result.extra.investFinishSteps;
                if(steps != null && steps.size()>0){
                    // Each step becomes a RelativeLayout row holding a dot, a vertical connector
                    // and a text block, stacked in one vertical list.
                    LinearLayout stepListLayout =  new LinearLayout(getActivity());
                    stepListLayout.setOrientation(LinearLayout.VERTICAL);
                    stepListLayout.setPadding(stepRightTvPadding,stepRightTvPaddingTop,0,stepRightTvPadding);
                    for(int index = 0; index < steps.size(); index++){

                        // The connector is 1dp wide and 40dp tall and hangs below the 12dp dot. A
                        // 5.5dp left margin centres it, because 12/2 − 1/2 = 5.5.
                        RelativeLayout.LayoutParams lineLineParams = new RelativeLayout.LayoutParams(stepLineWidth, stepLineHeight);
                        // Anchors use index+1 because RelativeLayout treats an anchor id of 0 as
                        // "no rule", so the first step gets id 1. Ids can repeat across steps
                        // because each rule only points to the dot in its own row.
                        lineLineParams.addRule(RelativeLayout.ALIGN_LEFT, index +1);
                        lineLineParams.addRule(RelativeLayout.BELOW, index +1);
                        lineLineParams.leftMargin = stepLineLeftMargin;

                        // The step text sits to the right of the dot, top-aligned with it, and is
                        // offset 28dp.
                        RelativeLayout.LayoutParams rightTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rightTvParams.addRule(RelativeLayout.ALIGN_TOP, index +1);
                        rightTvParams.addRule(RelativeLayout.RIGHT_OF, index +1);
                        rightTvParams.leftMargin = stepRightTvLeftMargin;

                        RelativeLayout stepLayout = new RelativeLayout(getActivity());
                        GroupInvestSuccessJsonDataModel.List.Extra.InvestFinishSteps step = steps.get(index);
                        TextView leftTv = new TextView(getActivity());
                        leftTv.setId(index +1);
                        leftTv.setHeight(stepBackgroundSize);
                        leftTv.setWidth(stepBackgroundSize);
                        TextView middleLine = new TextView(getActivity());
                        TextView rightTv = new TextView(getActivity());
                        rightTv.setLineSpacing(2.0f, 1.1f);
                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        // The first step is the highlighted one, with a green dot and weak_4 text
                        // and connector. Later steps get a grey dot and the common colours. In
                        // both cases the title is drawn at size 10 and the result lines at size
                        // 13.
                        if(index == 0){
                            //第一个节点,特殊处理
                            ViewUtils.setBackgroundCompat(leftTv, getResources().getDrawable(R.drawable.cycle_green));
                            middleLine.setBackgroundColor(getResources().getColor(R.color.color_weak_4));
                            FinanceUtils.appendColoredText(getActivity(), builder, step.title, R.color.color_weak_4, 10);
                            // Each piece ends with a newline, so the text always ends with one
                            // trailing line break.
                            builder.append("\n");
                            List<String> invertResultList = step.result;
                            if (invertResultList != null && invertResultList.size() > 0) {
                                for(String resultStr: invertResultList){
                                    FinanceUtils.appendColoredText(getActivity(), builder, resultStr, R.color.color_weak_4, 13);
                                    builder.append("\n");
                                }
                            }
                        } else {
                            ViewUtils.setBackgroundCompat(leftTv, getResources().getDrawable(R.drawable.cycle_d8e2e9));
                            middleLine.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                            FinanceUtils.appendColoredText(getActivity(), builder, step.title, R.color.color_common_2, 10);
                            builder.append("\n");
                            List<String> invertResultList = step.result;
                            if (invertResultList != null && invertResultList.size() > 0) {
                                for(String resultStr: invertResultList){
                                    FinanceUtils.appendColoredText(getActivity(), builder, resultStr, R.color.color_common_1, 13);
                                    builder.append("\n");
                                }
                            }
                        }
                        // The built text is set on rightTv before the views are added to the row.
                        rightTv.setText(builder);

                        stepLayout.addView(leftTv);
                        // The connector has no text, so its size comes only from lineLineParams
                        // and its colour from the background.
                        stepLayout.addView(middleLine, lineLineParams);
                        stepLayout.addView(rightTv, rightTvParams);
                        stepListLayout.addView(stepLayout);
                    }
                    groupLayout.addView(stepListLayout);
                }

                // The tip line is added only when investSuccessTips is not empty.
                if(StringUtils.isNotEmpty(result.extra.investSuccessTips)){
                    //bottom
                    TextView bottom = new TextView(getActivity());
                    bottom.setText(result.extra.investSuccessTips);
                    bottom.setTextSize(12);
                    bottom.setTextColor(getResources().getColor(R.color.color_common_1));
                    groupLayout.addView(bottom);
                }

                // Dividers go only between entries: with 3 entries, they follow indexes 0 and 1
                // but not 2.
                if(i < resultInfoList.size()-1){
                    //line
                    TextView line = new TextView(getActivity());
                    line.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    groupLayout.addView(line, lineParams);
                }
            }
        }
    }

    @Override
    public void onFailure2(JsonModel jsonModel) {
        //提交失败，也可以点击右边按钮
        titleView.getRightTv().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Only passes the call on to the base fragment.
        super.onBackToTarget(backModel);
    }

    @Override
    public boolean onKeyBack(boolean b) {
        // Returns true whatever the argument is.
        return true;
    }

    @Override
    public String getScreenName() {
        // For packageId "P1", this gives "invest_result||product_id:P1||invest_id:". A null
        // packageId gives "product_id:null", and invest_id is always empty.
        String screenName = "invest_result";
        screenName+="||product_id:"+packageId;
        screenName+="||invest_id:";
        return screenName;

    }
}
