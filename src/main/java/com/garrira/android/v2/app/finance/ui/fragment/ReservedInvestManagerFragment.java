/*
 * Shows one reserved investment plan and lets the user edit or delete it. ensureUI reads the plan
 * id and type from the arguments, builds the layout and starts a load. The pull-down refresh calls
 * loadPlanDetail, which stores the response in investDetail and fills the views through
 * bindPlanDetail. Deleting runs a chain of steps: a hint dialog, then a password popup, then a
 * script in the hidden WebView, whose JsBridge result feeds submitInvest and then onSubmitResult.
 * That success path sets a BackModel, and onBackToTarget reloads the plan when a child screen
 * returns asking for a refresh.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestDetail;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.ui.adapter.ReservedInvestDetailAdapter;
import com.garrira.android.v2.app.finance.ui.widget.emptyview.ReservedInvestManagerEmptyView;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ReservedInvestManagerFragment extends GarriraPullableFragment implements View.OnClickListener, EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener {

    /**
     * Inflated layout root; every view lookup in this fragment goes through it, so ensureUI must
     * set it before any other method runs.
     */
    private View rootView;
    private ExpandableListView expandableListView;
    /**
     * Last plan detail received by loadPlanDetail; binding, the modify and delete clicks,
     * submitInvest and onSubmitResult all read it, so it stays null until the first load succeeds.
     */
    private ReservedInvestDetail investDetail;
    /**
     * Taken from the arguments in ensureUI and replaced by onBackToTarget; loadPlanDetail sends it
     * as a number.
     */
    private String planId;
    private TextView noteView;
    private TextView endNoteView;
    /**
     * Rebuilt on every bind that has records, so it always holds the latest record list.
     */
    private ReservedInvestDetailAdapter recordAdapter;
    private RelativeLayout listContainer;
    /**
     * Created on the first showDynamicFrame call and reused after that.
     */
    private EmbedDynamicFrame dynamicFrame;
    /**
     * Compared against the END list status to choose between the ended-plan layout and styles and
     * the active-plan ones.
     */
    private int planType;//预约计划类型
    private ScrollView scrollView;
    private WebView webView;
    /**
     * Runs password scripts in webView and returns their result to onPasswordConfirmed.
     */
    private JsBridge jsBridge;
    private boolean pending = false;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_reserved_invest_manager_v2, null);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.lay_list_container);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Both arguments are read before the empty check, so planType is set even when planId is
        // missing.
        planId = getArguments().getString("planId");
        planType = getArguments().getInt("planType");
        // The web view is set up on both branches, before planId is checked.
        initWebView(rootView);
        // Without a plan id the root view is never added to the container and no load starts.
        if (StringUtils.isEmpty(planId)) {
            Toasts.showText("");
        } else {
            // Passing this as the listener makes the right title action reach onClick as
            // title_bar_right_tv.
            TitleBarHelper.getInstance().setupTitleWithRightAction(titleView, "", this, "");
            container.addView(rootView);
            // initViews must come before applyPlanStatusLayout, which uses scrollView and
            // noteView.
            initViews();
            setRefreshMode(1);
            applyPlanStatusLayout();
            // Starts the first detail load by the same path a manual pull-down uses.
            onPullDown();
        }
    }

    private void initViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandListView);
        noteView = (TextView) rootView.findViewById(R.id.note);
        endNoteView = (TextView) rootView.findViewById(R.id.end_note);
    }

    private void applyPlanStatusLayout() {
        // An ended plan hides the note and the modify/delete bar, greys the three summary figures
        // and sets the scroll view's bottom margin to zero. Any other type shows the bar and hides
        // the end-date note.
        if (planType == ReservedInvestListPresenter.ListStatus.END.getValue()) {
            noteView.setVisibility(View.GONE);
            rootView.findViewById(R.id.play_oper).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.reserved_plan_total_invest_amount)).setTextColor(getResources().getColor(R.color.color_9dacb6));
            ((TextView) rootView.findViewById(R.id.reserved_plan_success_time)).setTextColor(getResources().getColor(R.color.color_9dacb6));
            ((TextView) rootView.findViewById(R.id.reserved_plan_failure_time)).setTextColor(getResources().getColor(R.color.color_9dacb6));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            scrollView.setLayoutParams(layoutParams);
        } else {
            rootView.findViewById(R.id.play_oper).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.end_note_layout).setVisibility(View.GONE);
            // The modify and delete listeners are only attached here, so onClick receives those
            // ids only for plans that have not ended.
            rootView.findViewById(R.id.reserved_plan_modify).setOnClickListener(this);
            rootView.findViewById(R.id.reserved_plan_del).setOnClickListener(this);
        }
    }

    public void initWebView(View rootView){
        webView = (WebView) rootView.findViewById(R.id.rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);//设置webview背景透明
        webView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps page loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        jsBridge = new JsBridge(webView, new JsBridge.JsCallback() {

            @Override
            public void onResult(String result, String error) {
                // Only the result is forwarded as the password; the error argument is ignored.
                onPasswordConfirmed(result);
            }
        });
    }

    public void runScript(String script){
        jsBridge.callScript(script);
    }

    protected void showPasswordDialog() {
        FinanceUtils.showInvestPwdPopup(getView(), getActivity(), "", "", "", "", "", "", new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int id) {
                // Only action id 4 runs a script. The builder's data is turned into a string and
                // executed in the web view, and JsBridge then reports the output to
                // onPasswordConfirmed.
                if (id == 4) {
                    String script = String.valueOf(builder.getData());
                    runScript(script);
                }
            }
        }, false, "");
    }

    @Override
    public void onPullDown() {
        loadPlanDetail();
    }

    private void bindPlanDetail(){
        // Nothing is bound until a detail with bank account data has arrived; each nested object
        // below is checked the same way before use.
        if (investDetail == null || investDetail.bankAccountDetailGson == null) {
            return;
        }

        ((TextView)rootView.findViewById(R.id.reserved_plan_bank_name)).setText(investDetail.bankAccountDetailGson.bankName);
        ((TextView)rootView.findViewById(R.id.reserved_plan_bank_no)).setText(String.format(getString(R.string.bank_tailNo),investDetail.bankAccountDetailGson.bankAccount.substring(investDetail.bankAccountDetailGson.bankAccount.length() - 4)));
        // The bank line shows the last four characters of the account through the bank_tailNo
        // format.
        if (investDetail.planGson != null) {
            ((TextView) rootView.findViewById(R.id.reserved_plan_periodDesc)).setText(investDetail.planGson.periodDesc);
            ((TextView) rootView.findViewById(R.id.reserved_plan_investAmount)).setText(NumberUtils.formatTrimmedString(String.valueOf(investDetail.planGson.investAmount)) + "");
            ((TextView) rootView.findViewById(R.id.reserved_plan_product_name)).setText(investDetail.planGson.productDisplayName);
            if (investDetail.autoInvestSummaryDataDTO != null) {
                ((TextView) rootView.findViewById(R.id.reserved_plan_total_invest_amount)).setText(NumberUtils.formatTrimmedString(investDetail.autoInvestSummaryDataDTO.totalInvestAmount == null ? "" : investDetail.autoInvestSummaryDataDTO.totalInvestAmount));
                ((TextView) rootView.findViewById(R.id.reserved_plan_success_time)).setText(buildTimesText(investDetail.autoInvestSummaryDataDTO.successTimes, planType));
                ((TextView) rootView.findViewById(R.id.reserved_plan_failure_time)).setText(buildTimesText(investDetail.autoInvestSummaryDataDTO.failureTimes, planType));

                // The record list, the note placement, the end date and the scroll reset are
                // handled only when summary and record data are both present.
                if (investDetail.planRecordInvestDetailDTO != null) {
                    // With no instalment records, the list and its title are hidden. The note
                    // shows the next deduction date, or hides when there is none.
                    if (investDetail.planRecordInvestDetailDTO.data.records.size() == 0) {//没有分期信息
                        rootView.findViewById(R.id.title_expandableListLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.expandListView_layout).setVisibility(View.GONE);
                        if (StringUtils.isEmpty(investDetail.planGson.nextFireDateDesc)) {//把notetextview隐藏
                            noteView.setVisibility(View.GONE);
                        } else {
                            noteView.setText(String.format("下期扣款日：%s", investDetail.planGson.nextFireDateDesc));
                            noteView.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noteView.getLayoutParams();
                            // This value is in pixels, because LayoutParams margins are raw pixel
                            // values.
                            layoutParams.topMargin = 10;
                            noteView.setLayoutParams(layoutParams);
                        }
                    } else {//有分期信息
                        rootView.findViewById(R.id.title_expandableListLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.expandListView_layout).setVisibility(View.VISIBLE);
                        expandableListView.setGroupIndicator(null);
                        // A fresh adapter is built from the current records each time, and the
                        // list's height is then fixed to fit its rows, since the list sits inside
                        // a ScrollView.
                        recordAdapter = new ReservedInvestDetailAdapter(getActivity(), investDetail.planRecordInvestDetailDTO.data.records, planType);
                        expandableListView.setAdapter(recordAdapter);
                        fitListViewHeight(expandableListView);
                        // The extra note appears only above 12 records; for example 13 records
                        // show it and 12 do not.
                        if (investDetail.planRecordInvestDetailDTO.data.records.size() > 12) {
                            noteView.setText(getString(R.string.reserved_invest_note));
                            noteView.setVisibility(View.VISIBLE);
                        } else {
                            noteView.setVisibility(View.GONE);
                        }
                    }

                    // This listener is set again on every bind. Returning false lets the list
                    // still expand or collapse after fitExpandableListHeight has resized it for
                    // the new state.
                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            fitExpandableListHeight(parent,groupPosition);
                            return false;
                        }
                    });
                    // For ended plans the end-date note shows only when an effective end date is
                    // present.
                    if (planType == ReservedInvestListPresenter.ListStatus.END.getValue()){
                        if(StringUtils.isEmpty(investDetail.planGson.effectiveEndDateFormat)){
                            rootView.findViewById(R.id.end_note_layout).setVisibility(View.GONE);
                        }else{//显示有效截止日
                            rootView.findViewById(R.id.end_note_layout).setVisibility(View.VISIBLE);
                            endNoteView.setText(String.format(getString(R.string.reserve_end_date),investDetail.planGson.effectiveEndDateFormat));
                        }
                    }
                    // Posted so the scroll to the top runs in a later main-thread message, after
                    // the visibility and height changes above.
                    new Handler().post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
            }
        }
    }

    /**
     * All but the last character get one style and the last character another, with style pairs
     * chosen by whether the plan has ended. For example "5期" gets spans over [0,1) and [1,2).
     */
    private SpannableString buildTimesText(String count,int planType) {
        // A null count becomes the text "null" here.
        String text = count + "";
        SpannableString spanString = new SpannableString(text);
        if (planType == ReservedInvestListPresenter.ListStatus.END.getValue()){
            spanString.setSpan(
                    new TextAppearanceSpan(getActivity(),R.style.reserved_invest_record_times_end),
                    0,
                    text.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(
                    new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times_qi_end),
                    text.length() - 1,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            spanString.setSpan(
                    new TextAppearanceSpan(getActivity(),R.style.reserved_invest_record_times),
                    0,
                    text.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(
                    new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times_qi),
                    text.length() - 1,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to the matching exit call at the end, so each enter call has
        // an exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // Modify and delete do nothing until a detail has loaded.
        if (id == R.id.reserved_plan_modify && investDetail != null) {
            EventTracker.trackEvent(getScreenName(), "edit");
            // Opens the plan editor for the same product and passes this class's simple name
            // along.
            ReservedInvestNavigator.openReservedInvestPlan(this, investDetail.planGson.productId, true,null,ReservedInvestManagerFragment.class.getSimpleName());
        } else if (id == R.id.reserved_plan_del && investDetail != null) {
            EventTracker.trackEvent(getScreenName(), "delete");
            String message = "" + investDetail.planGson.productDisplayName + "";
            // The first button only closes the dialog; the second closes it and opens the password
            // popup, which continues the delete chain.
            PopupManager.getInstance().showHintDialog(getActivity(),
                    R.layout.view_popupwindow2,
                    R.layout.fragment_singlewebview,
                    "",
                    message,
                    "",
                    "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            PopupManager.getInstance().dismissSafely(getActivity());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            PopupManager.getInstance().dismissSafely(getActivity());
                            showPasswordDialog();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, null);
        } else if (id == R.id.title_bar_right_tv) {
            ReservedInvestNavigator.openReservedRecord(this, planId);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Posts to the UI thread so that submitInvest, which shows the loading view, runs there
     * whatever thread delivered the script result.
     */
    public void onPasswordConfirmed(final String passWord) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitInvest(passWord);
            }
        });
    }

    /**
     * Sends the plan id inside a JSON page-data string. A successful response replaces
     * investDetail and rebinds, and afterResponse ends both the loading view and the pull-refresh
     * state.
     */
    public void loadPlanDetail() {
        LoadingHelper.getInstance().show(getActivity());
        // planId is parsed with Long.valueOf, so it must be a decimal number.
        String pageData = String.format("{\"ver\":\"%s\" , \"source\":\"%s\" , \"channel\":%s,\"planId\":%s}", "1.0", "android", "", Long.valueOf(planId));
        ReservedPlanRequests.loadReservedInvestDetail(UrlBuilder.buildParams(pageData), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel taskJsonModel, ResponseCallback.ResponseInfo info) {
                handleInvestFailure((ReservedInvestDetail) taskJsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel taskJsonModel, ResponseCallback.ResponseInfo info) {
                handleInvestDetail((ReservedInvestDetail) taskJsonModel, info);
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(getActivity());
                finishRefresh();
            }

            public void handleInvestDetail(ReservedInvestDetail jsonModel, ResponseCallback.ResponseInfo info) {
                investDetail = jsonModel;
                bindPlanDetail();
            }

            public void handleInvestFailure(ReservedInvestDetail jsonModel, ResponseCallback.ResponseInfo info) {
                // Only response code 9999 changes the screen: the dynamic frame of type 3 covers
                // the list container and the title loses its right action. Other failures leave
                // the current views as they are.
                if (info != null) {
                    if ("9999".equals(info.getCode())) {
                        showDynamicFrame(listContainer, 3);
                        TitleBarHelper.getInstance().setupTitleOnly(titleView, "");
                    }
                }
            }
        });
    }

    /**
     * The first call builds the frame with the mask and eight flags, the empty-view provider and
     * this as click interceptor. Later calls only apply the new type and flagEight to the same
     * frame.
     */
    public void showDynamicFrame(ViewGroup root, int type) {
        if (dynamicFrame == null) {
            dynamicFrame = EmbedFrameBuilder.of(type).addFlag(EmbedFrameBuilder.flagMask | EmbedFrameBuilder.flagEight).
                    setViewProvider(new ReservedInvestManagerEmptyView()).setListener(this).show(root);
        } else {
            EmbedFrameBuilder.of(type).addFlag(EmbedFrameBuilder.flagEight).into(dynamicFrame);
        }
    }

    /**
     * Needs investDetail to be loaded, since the plan id is read from its planGson. investSource
     * is fixed to "2", and the password comes from the script result.
     */
    public void submitInvest(String password) {
        LoadingHelper.getInstance().show(getActivity());
        String investData = String.format("{\"planId\":\"%s\" , \"investSource\":\"%s\" , \"password\":\"%s\"}", investDetail.planGson.planId, "2", password);
        ReservedPlanRequests.loadReservedCrudResultById(UrlBuilder.buildParams(investData), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel taskJsonModel, ResponseCallback.ResponseInfo info) {
                handleSubmitFailure((ReservedCrudResultJsonModel) taskJsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel taskJsonModel, ResponseCallback.ResponseInfo info) {
                handleSubmitResult((ReservedCrudResultJsonModel) taskJsonModel, info);
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(getActivity());
            }

            public void handleSubmitResult(ReservedCrudResultJsonModel jsonModel, ResponseCallback.ResponseInfo info) {
                // Success passes only the response's res_code on.
                onSubmitResult(jsonModel.res_code);
            }

            public void handleSubmitFailure(ReservedCrudResultJsonModel jsonModel, ResponseCallback.ResponseInfo info) {

            }
        });
    }

    /**
     * Only res_code "00" shows the confirmation alert; any other code leaves the screen unchanged.
     */
    private void onSubmitResult(String resCode) {
        if ("00".equals(resCode)) {
            AlertHelper.newBuilder(getActivity()).setMessage("" + investDetail.planGson.productDisplayName + "")
                    .setButtons("")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder builder, int id) {
                            // Action id 8 closes the alert without leaving the screen. Any other
                            // action marks the back model for refresh and goes back.
                            if (id == 8) {
                                return;
                            }
                            BackModel model = new BackModel().setBackTag("BACK").setRefreshModel(1);
                            setBackModel(model);
                            GarriraUtils.invokeKeyBack(getActivity(), true);
                        }
                    }).show();
        }
    }

    @Override
    public void onBackToTarget(BackModel model) {
        if (model != null) {
            // A child screen that returns with refresh model 1 supplies a new planId, and the plan
            // is reloaded with it.
            if (model.getRefreshModel() == 1) {
                planId = model.getArgument().getString("planId");
                loadPlanDetail();

                // The second setBackTag call replaces "BACK", so the model that is kept carries
                // the list fragment's custom tag, the custom flag and refresh 1. The list screen
                // is thus asked to refresh when the user leaves here.
                BackModel model1 = new BackModel().setBackTag("BACK");
                model1.setBackTag(ReservedInvestListFragmentV2.backCustomTag);
                model1.setCustomTag(true);
                model1.setRefreshModel(1);
                setBackModel(model1);
            }
        }
    }

    @Override
    public void onPullUp() {

    }

    /**
     * Used as the screen name for the edit and delete events sent to EventTracker.
     */
    @Override
    public String getScreenName() {
        return "cycle_invest_plan";
    }

    @Override
    public boolean onEmbedClick(View v, int flag, String userData) {
        // Only flag 3 reloads the plan. Returning false leaves the click to the frame's own
        // handling.
        if (flag == 3) {
            onPullDown();
            Logger.logDebug("", "");
        }
        return false;
    }

    /**
     * 重新计算listview高度
     * @param listView
     */
    private void fitListViewHeight(ListView listView) {
        // Adds up the measured height of every row the adapter reports, plus one divider between
        // each pair of rows. For example 3 rows of 40 px with 1 px dividers give 40*3 + 1*2 = 122.
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Measuring with 0 specs uses UNSPECIFIED width and height, so each row reports its
            // natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
         int realHeight = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        params.height = realHeight ;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Runs from onGroupClick before the list changes state, so it works out the height the list
     * will have after the click. A group's children are counted if the group is expanded and was
     * not clicked, so it stays open, or if it is collapsed and was clicked, so it is about to
     * open.
     */
    private void fitExpandableListHeight(ExpandableListView listView,int clickIndex) {
        ExpandableListAdapter expandAdapter = listView.getExpandableListAdapter();

        int dh = 0;
        int listWidth = listView.getWidth();
        // Children are measured no wider than the list itself; the 0 height spec below leaves
        // their height UNSPECIFIED.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            View groupView = expandAdapter.getGroupView(i, false, null, listView);
            groupView.measure(widthMeasureSpec, 0);
            dh += groupView.getMeasuredHeight();

            // 根据父列表项点击后的展开状态决定是否计入子列表项的高度
            if ((listView.isGroupExpanded(i) && (i != clickIndex))
                    || (!listView.isGroupExpanded(i) && (i == clickIndex))) {
                for (int j = 0; j < expandAdapter.getChildrenCount(i); j++) {
                    View listItem = expandAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(widthMeasureSpec, 0);
                    dh += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        // Dividers are counted only between groups. For example 2 collapsed groups of 50 px with a
        // 2 px divider and no expansion give 102.
        int realHeight = dh + (dividerHeight * (expandAdapter.getGroupCount() - 1));
        // Any total under 10 px becomes 200 px, which also covers a list with no groups, where the
        // divider term turns negative.
        realHeight = realHeight < 10 ? 200 : realHeight;
        params.height = realHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
