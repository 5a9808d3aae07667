/*
 * Shows one periodic fund investment plan: a summary header, a paged list of its investment
 * records, and a control to end the plan. When the view is built, `ensureUI` inflates the layout
 * and wires listeners. It then calls `loadPage`, whose callback fills the summary through
 * `bindSummary` and the list through `applyPage` and `refreshAdapter`. Three flags, `refreshing`,
 * `loadingMore` and `needReload`, decide whether the record list is cleared or appended to and
 * which loading indicator is used, and `afterResponse` resets all three. Ending the plan takes a
 * confirm alert, then a password dialog, then `callJs`, then `onPasswordResult`, which sends the
 * request.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.fund.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshPureScrollView;
import com.garrira.android.ui.pullableview.PullToRefreshPureVerticalScrollView;
import com.garrira.android.ui.pullableview.PullablePureVerticalScrollContainer;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordDetailJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBasePwdUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.biz.PeriodicalInvestManager;
import com.garrira.android.v2.fund.biz.PeriodicalInvestManager.PeriodicalInvestStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the title action and the stop button, and as the item click
 * listener of the record list. Its `onPreHandleHttpCode` hook lets it step in before HTTP result
 * codes are handled.
 */
public class FundPeriodicalInvestRecordDetailFragment extends GarriraBasePwdUIFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseHandler.ResponseListener {

    /**
     * One row of the record list, copied from a server item by `applyPage`, with its status
     * already turned into display text by `translateStatus`.
     */
    public static class InvestRecordItem {
        String investDate;
        String investAmount;
        String status;
    }

    /**
     * The plan number is read from the fragment arguments. It is sent in both the list query and
     * the terminate request, and passed on to the operation record page.
     */
    String buyPlanNo;
    String savePlanFlag;
    String displayName;
    /**
     * The plan status taken from the arguments. When it is null, `loadPage` does nothing. When it
     * is `END`, the bottom bar is hidden, the end note is shown and texts are drawn in the muted
     * color.
     */
    PeriodicalInvestStatus investStatus;
    /**
     * The latest non-null response. `onClick` and `showTerminatedAlert` read its fund name and
     * code, so it stays null until a load succeeds.
     */
    FundPeriodicalInvestRecordDetailJsonModel detailModel;
    private UserSwitchWatcher loginChecker;

    View rootView;
    PullablePureVerticalScrollContainer scrollContainer;
    WrapViewList recordList;
    ScrollView scrollView;
    PullToRefreshPureVerticalScrollView pullToRefreshView;

    /**
     * Created lazily on the first successful response and never replaced after that. The adapter
     * therefore keeps a reference to this same list, and a `notifyDataSetChanged` call is enough
     * to show new rows.
     */
    List<InvestRecordItem> records;

    /**
     * Set by pull-to-refresh. While it is true, the full-screen loading indicator is skipped and
     * the list is cleared before the first page is added.
     */
    boolean refreshing;
    /**
     * Blocks a second next-page request while one is in flight. `afterResponse` clears it.
     */
    boolean loadingMore;
    /**
     * Set when a user logs back in, so the reload clears the list the same way a pull-to-refresh
     * does.
     */
    boolean needReload;

    View contentView;
    TextView bankName; //银行卡名称
    TextView bankNo; //尾号
    TextView periodDesc;//定投频率
    TextView investAmount;//定投金额
    TextView productName;
    TextView planId;
    TextView totalInvestAmount;
    TextView successTime;
    TextView failureTime;
    ViewGroup bottomLayout;
    ViewGroup listTitleLayout;
    TextView noteText;
    TextView endNoteText;
    ViewGroup endNoteLayout;

    PeriodicalRecordAdapter adapter;
    /**
     * Zero until the first page arrives. `applyPage` overwrites both values with what the server
     * reports.
     */
    int currentPage = 0;
    /**
     * Starts at -1, so the guard `currentPage == totalPage` cannot stop paging before the server
     * has reported a total.
     */
    int totalPage = -1;

    /**
     * Created again each time the terminate flow starts. The response callbacks and
     * `onPreHandleHttpCode` null-check it, because it stays null until then.
     */
    PaymentConfirmWidget passwordDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, `investStatus` stays null and `loadPage` never sends a request.
        Bundle extras = getArguments();
        if (extras != null) {
            buyPlanNo = extras.getString("buyPlanNo");
            savePlanFlag = extras.getString("savePlanFlag");
            investStatus = (PeriodicalInvestStatus) extras.getSerializable("investStatus");
            displayName = extras.getString("displayName");
        }

        // On a switch to a logged-in user, the first page is reloaded with `needReload` set, so
        // the old user's rows are dropped. On logout, the app jumps to the main home tab.
        loginChecker = new UserSwitchWatcher<>(this, getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean isLoggedIn) {
                if (isLoggedIn) {
                    needReload = true;
                    loadPage(FIRST_PAGE);
                } else {
                    HomeJumpBuilder.create(getActivity()).selectTab(NaviTab.NAVI_MAIN).jump();
                }
            }
        });

        // Paired with `unregister` in `onDestroy`, so the watcher does not outlive the fragment.
        loginChecker.register();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {

        // Inflated without a parent and then added to the container by hand. The right title
        // action set up next sends its clicks to `onClick`.
        rootView = inflater.inflate(R.layout.fund_fragment_periodical_invest_record_detail_container,null);
        initWebView(rootView,R.id.rsawebview);
        container.addView(rootView);
        TitleBarHelper helper = TitleBarHelper.getInstance();
        helper.setupTitleWithRightAction(titleView, "操作记录", this, "计划详情");

        scrollContainer = (PullablePureVerticalScrollContainer)rootView.findViewById(R.id.fund_periodical_invest_record_detail_pull_scrollview_container);
        scrollContainer.setBackgroundResource(R.color.color_weak_2);
        pullToRefreshView = (PullToRefreshPureVerticalScrollView)scrollContainer.getPullableView();
        // Only pulling from the top is enabled. The `onRefresh` switch below therefore acts only
        // on `PULL_FROM_START`, and next pages come from the scroll listener instead.
        pullToRefreshView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        pullToRefreshView.getHeaderLayout().setVisibility(View.VISIBLE);

        // The content layout is placed inside the refreshable scroll view, so the summary and the
        // list scroll together. `fillViewport` lets short content still fill the screen.
        contentView = inflater.inflate(R.layout.fund_fragment_periodical_invest_record_detail_content,null);
        pullToRefreshView.getRefreshableView().addView(contentView);
        scrollView = pullToRefreshView.mRefreshableView;
        scrollView.setFillViewport(true);

        // Kept hidden until the first successful response makes it visible, so empty summary
        // fields are never shown.
        scrollContainer.setVisibility(View.GONE);
        bindViews();
        bindListeners();

        loadPage(FIRST_PAGE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the `register` call in `onCreate`.
        loginChecker.unregister();
    }

    private void bindViews() {
        //ListView
        recordList = (WrapViewList)contentView.findViewById(R.id.fund_periodical_invest_record_detail_list_view);
        // Expands every row, which suits a list placed inside a `ScrollView`. The scroll listener,
        // not the list, detects when the bottom has been reached.
        recordList.setExpandAllItem(true);
        //Summary
        bankName = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_bank_name);
        bankNo = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_bank_no);
        periodDesc = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_period_desc);
        investAmount = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_invest_amount);
        productName = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_product_name);
        planId = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_planId);
        totalInvestAmount = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_total_invest_amount);
        successTime = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_success_time);
        failureTime = (TextView)contentView.findViewById(R.id.fund_periodical_invest_record_detail_failure_time);
        listTitleLayout = (ViewGroup)contentView.findViewById(R.id.fund_periodical_invest_record_detail_list_view_title);
        noteText = (TextView)contentView.findViewById(R.id.note);
        endNoteText = (TextView)contentView.findViewById(R.id.end_note);
        endNoteLayout = (ViewGroup)contentView.findViewById(R.id.end_note_layout);

        //Bottom
        bottomLayout =  (ViewGroup)rootView.findViewById(R.id.fund_periodical_invest_record_detail_bottom);
        // An ended plan cannot be stopped, so the bar holding the stop button is hidden.
        if (investStatus == PeriodicalInvestStatus.END) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        Button stopButton = (Button)rootView.findViewById(R.id.fund_periodical_invest_record_detail_stop);
        stopButton.setOnClickListener(this);

        // A pull from the top sets `refreshing` before `loadPage`. As a result, the response
        // clears the list and `afterResponse` ends the pull animation instead of dismissing the
        // loading dialog.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        refreshing = true;
                        loadPage(FIRST_PAGE);
                        break;
                    default:
                        break;
                }
            }
        });

        // The bottom counts as reached when the content height equals the visible height plus the
        // scroll offset. For example, content of 2400 px with a 1600 px view triggers at a scroll
        // offset of 800. It fires only while the list is visible.
        pullToRefreshView.setScrollListener(new PullToRefreshPureScrollView.ScrollChangedListener(){

            @Override
            public void onScrollChanged2(int l, int t, int oldL, int oldT) {
                // load the next page once the bottom of the content is reached
                if(scrollView.getChildAt(0).getMeasuredHeight() == (scrollView.getHeight() + scrollView.getScrollY()) &&
                    recordList.getVisibility() == View.VISIBLE) {
                    // Skips a request while another load is running or when the last page has
                    // already been loaded.
                    if(loadingMore || refreshing || currentPage == totalPage)
                        return;
                    loadingMore = true;
                    loadPage(currentPage + 1);
                }
            }
        });
    }


    /**
     * Requests one page of records and the plan summary. The response flows into `handleSuccess`,
     * then `afterResponse`.
     */
    private void loadPage(int page) {
        if (investStatus == null) {
            return;
        }

        // Pull-to-refresh already shows its own header, so the loading dialog is shown only for
        // the first load, next-page loads and reloads.
        if (!refreshing) {
            LoadingHelper.getInstance().show(getActivity());
        }

        // The page number is placed as a quoted string. For page 2, the JSON has `"pageNum":"2"`.
        String queryParam = String.format(Locale.getDefault(),"{\"savePlanFlag\":\"%s\",\"buyPlanNo\":\"%s\",\"pageNum\":\"%d\"}", savePlanFlag, buyPlanNo, page);
        FundApi2.queryPeriodicalInvestRecordDetail(UrlBuilder.buildParams(queryParam), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel json, ResponseInfo responseInfo) {
                handleFailure((FundPeriodicalInvestRecordDetailJsonModel) json,  responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel json, ResponseInfo responseInfo) {
                handleSuccess((FundPeriodicalInvestRecordDetailJsonModel) json,  responseInfo);
            }

            public void handleSuccess(FundPeriodicalInvestRecordDetailJsonModel dataModel, ResponseInfo responseInfo) {

                if (dataModel != null ) {
                    // Kept for the stop and terminated alerts, which build the product name from
                    // its fund name and code.
                    detailModel = dataModel;
                    // The end note appears only for an ended plan that has an end date. Any other
                    // case hides it, so a note from an earlier response does not stay on screen.
                    if(investStatus == PeriodicalInvestStatus.END && StringUtils.isNotEmpty(detailModel.endDate)){
                        endNoteLayout.setVisibility(View.VISIBLE);
                        endNoteText.setText(String.format(getString(R.string.reserve_end_date),detailModel.endDate));
                    }else{
                        endNoteLayout.setVisibility(View.GONE);
                    }



                    // This is the first point where the content is shown. It stays hidden if no
                    // response carries a model.
                    scrollContainer.setVisibility(View.VISIBLE);

                    bindSummary(dataModel);

                    // A missing page or a total count of zero hides the list title. The list still
                    // exists, and it is cleared on refresh or reload, so the adapter shows no rows
                    // instead of stale ones.
                    if (dataModel.data == null || dataModel.data.totalCount == 0) {
                        listTitleLayout.setVisibility(View.GONE);

                        if (records == null) {
                            records = new ArrayList<InvestRecordItem>();
                        }else{
                            if (refreshing || needReload) records.clear();
                        }
                    }else{
                        listTitleLayout.setVisibility(View.VISIBLE);
                        // Also updates `currentPage` and `totalPage`, which the scroll listener
                        // uses to stop paging.
                        applyPage(dataModel.data);
                    }

                    // On the first response this creates the adapter with `records`. After that,
                    // it only signals a data change.
                    refreshAdapter();
                }
            }

            public void handleFailure(FundPeriodicalInvestRecordDetailJsonModel dataModel, ResponseInfo responseInfo) {

            }

           @Override
           public void afterResponse() {
                // Ends the same indicator that `loadPage` started: the pull header when
                // refreshing, otherwise the loading dialog.
                if (refreshing) {
                    pullToRefreshView.onRefreshComplete();
                } else {
                    LoadingHelper.getInstance().dismiss(getActivity());
                }
                // Runs after both success and failure, so a failed load does not leave paging or
                // refreshing blocked.
                refreshing = false;

                loadingMore = false;

                needReload = false;
           }
        });
    }

    /**
     * Copies one server page into `records`. It appends rows for a next page and replaces them on
     * a refresh or reload.
     */
    private void applyPage(FundPeriodicalInvestRecordDetailJsonModel.Page dataModel) {
        currentPage = dataModel.currentPage;
        totalPage = dataModel.totalPage;
        List<FundPeriodicalInvestRecordDetailJsonModel.Page.Item> theRecords = dataModel.records;
        // A page with no records returns here, after the page counters are updated but before the
        // list is touched.
        if (theRecords == null || theRecords.size() == 0) {
            return;
        }

        // The clear happens here, before the loop, so a refreshed first page replaces the old rows
        // instead of following them.
        if (records == null) {
            records = new ArrayList<InvestRecordItem>();
        }else{
            if (refreshing || needReload) records.clear();

        }


        // Rows are appended in server order, and each status is translated along the way.
        for (int i = 0, len = theRecords.size(); i < len; i++) {
            FundPeriodicalInvestRecordDetailJsonModel.Page.Item record = theRecords.get(i);
            InvestRecordItem item = new InvestRecordItem();
            item.investDate = record.investDate;
            item.investAmount = record.investAmount;
            item.status = translateStatus(record.status);
            records.add(item);
        }
    }

    /**
     * Matches by substring, in order: PROCESS, then SUCCESS, then FAIL or EXPIRE. For example,
     * "ORDER_EXPIRED" contains EXPIRE and maps to the failure text. Values that match none of
     * these, and null or empty values, are returned unchanged.
     */
    private String translateStatus(String original) {
        if (!StringUtils.isEmpty(original)) {
            // Checked first, so a value that contains both PROCESS and SUCCESS maps to the
            // in-process text.
            if (original.contains("PROCESS")) {
                original = "申请中";
            }else if(original.contains("SUCCESS")) {
                original = "投资成功";
            }else if(original.contains("FAIL") || original.contains("EXPIRE")) {
                original = "投资失败";
            }
        }
        return original;
    }

    /**
     * The item click listener is attached only once, together with the adapter.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new PeriodicalRecordAdapter(getActivity(), records);
            recordList.setAdapter(adapter);
            recordList.setOnItemClickListener(this);

        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header only when the response has a plan number, so a response without one leaves
     * the earlier values in place.
     */
    private void bindSummary(FundPeriodicalInvestRecordDetailJsonModel dataModels) {
        if (!StringUtils.isEmpty(dataModels.buyPlanNo)) {
            bankName.setText(dataModels.bankName);
            String splitAccount;
            // Shows the last four characters of the account, or all of it when it is shorter. For
            // example, "62220212345678" gives "(尾号5678)" and "12" gives "(尾号12)".
            if (dataModels.bankAccount.length() >= 4) {
                splitAccount = "(尾号" + dataModels.bankAccount.substring(dataModels.bankAccount.length() - 4) + ")";
            } else {
                splitAccount = "(尾号" + dataModels.bankAccount + ")";
            }
            bankNo.setText(splitAccount);
            periodDesc.setText(buildPeriodText(dataModels));
            // The fund name and fund code are joined with no separator between them.
            investAmount.setText(dataModels.firstInvestAmount+"元");
            productName.setText(dataModels.fundName + dataModels.fundCode);
            planId.setText("计划号:" + dataModels.buyPlanNo);
            totalInvestAmount.setText(dataModels.totalSuccAmount);
            // Both counts go through `buildTimesText`, so the number and its unit get different
            // text styles.
            successTime.setText(buildTimesText(dataModels.totalSuccTimes, investStatus));
            failureTime.setText(buildTimesText(dataModels.totalFailTimes, investStatus));
            // The next debit date is shown only for a plan that is still active.
            if(investStatus == PeriodicalInvestStatus.ING)
                noteText.setText("下次扣款日期:" + dataModels.nextInvestDate);

            if(investStatus == PeriodicalInvestStatus.END){
                totalInvestAmount.setTextColor(getResources().getColor(R.color.color_common_2));
                successTime.setTextColor(getResources().getColor(R.color.color_common_2));
                failureTime.setTextColor(getResources().getColor(R.color.color_common_2));
            }
        }
    }

    /**
     * Appends the unit character and styles it separately from the number. For "12", the string is
     * "12期": the span from 0 to 2 covers "12" and the span from 2 to 3 covers the unit. Ended
     * plans use the `_end` styles.
     */
    private SpannableString buildTimesText(String times, PeriodicalInvestStatus investStatus) {
        String timeResult = times + "期";
        SpannableString spannableString = new SpannableString(timeResult);
        if(investStatus == PeriodicalInvestStatus.END) {
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times_end), 0, timeResult.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times_qi_end), timeResult.length() - 1, timeResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times), 0, timeResult.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.reserved_invest_record_times_qi), timeResult.length() - 1, timeResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Builds the schedule text from the next investment date. It keeps only the digits of that
     * date and parses them as yyyyMMdd.
     */
    private String buildPeriodText(FundPeriodicalInvestRecordDetailJsonModel investRecord) {
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMdd", Locale.getDefault());
        String investDate = StringUtils.digitsOnly(investRecord.nextInvestDate);
        Date date = new Date();

        try {
            // If parsing fails, `date` keeps the current time, so the day shown comes from today
            // instead of the plan.
            date = dateFormat.parse(investDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Period "0" is monthly and shows the day of the month of the next investment date.
        if ("0".equals(investRecord.investPeriods)) {
            return "每月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        }
        if ("1".equals(investRecord.investPeriods)) {
            // `Calendar` numbers Sunday as 1 and Monday as 2. Subtracting 2 maps Monday to index 0
            // and Wednesday (4) to index 2. Sunday gives -1, which the clamp raises to 0, and any
            // index above the last entry of `weekDays` is lowered to that last entry.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            day = Math.max(0, Math.min(day - 2, PeriodicalInvestManager.weekDays.length - 1));
            String weekday = PeriodicalInvestManager.weekDays[day];

            // For period "1", value "1" gives the every-week form and value "2" the
            // every-other-week form. Any other value falls through to the fallback.
            if ("1".equals(investRecord.investPeriodsValue)) {
                return "每" + weekday;
            }

            if ("2".equals(investRecord.investPeriodsValue)) {
                return "每双" + weekday;
            }
        }

        // Reached for any period code or value not handled above. It logs the inputs and returns a
        // fixed placeholder text.
        Logger.d("zk", "caculatePeriod error,investPeriods=" + investRecord.investPeriods + ",investPeriodsValue=" + investRecord.investPeriodsValue + ",nextInvestDate=" + investRecord.nextInvestDate);
        return "未知日期";
    }


    /**
     * The page number sent for the first load, for pull-to-refresh and for a reload after login.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * Holds the list it is given by reference instead of copying it, so rows that `applyPage` adds
     * become visible after `notifyDataSetChanged`.
     */
    public class PeriodicalRecordAdapter extends BaseAdapter {

        private List<InvestRecordItem> items = new ArrayList<InvestRecordItem>();
        private Context context;

        public PeriodicalRecordAdapter(Context context, List<InvestRecordItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row view and its tagged holder. Otherwise it inflates a new row and
         * attaches a holder, so `findViewById` runs only once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fund_fragment_periodical_invest_record_detail_item, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }

            holder.bind(this.items.get(position));

            return convertView;
        }

        /**
         * Caches the three text views of a row. For an ended plan it applies the muted color once,
         * when the views are bound.
         */
        public class ViewHolder {

            TextView dateText;
            TextView amountText;
            TextView statusText;

            protected void bindViews(View itemView) {
                dateText = (TextView)itemView.findViewById(R.id.fund_periodical_invest_record_detail_invest_date);
                amountText = (TextView)itemView.findViewById(R.id.fund_periodical_invest_record_detail_invest_amount);
                statusText = (TextView)itemView.findViewById(R.id.fund_periodical_invest_record_detail_status);
                if(investStatus == PeriodicalInvestStatus.END) {
                    dateText.setTextColor(getResources().getColor(R.color.color_common_2));
                    amountText.setTextColor(getResources().getColor(R.color.color_common_2));
                    statusText.setTextColor(getResources().getColor(R.color.color_common_2));
                }
            }

            protected void bind(InvestRecordItem itemModel) {
                dateText.setText(itemModel.investDate);
                amountText.setText(itemModel.investAmount);
                statusText.setText(itemModel.status);
            }
        }
    }

    /**
     * The title's right action opens the operation record page, but only when a plan number is
     * known. The stop button asks for confirmation before starting the terminate flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_right_tv) {
            if (StringUtils.isNotEmpty(buyPlanNo)) {
                Bundle args = new Bundle();
                args.putString("buyPlanNo", buyPlanNo);

                JumpRouter.from(getActivity()).withArguments(args).startFragment(FundPeriodicalInvestOperateRecordFragment.class);
            }
        } else if (id == R.id.fund_periodical_invest_record_detail_stop) {
            String product = displayName;
            // Uses the fund name and code from the latest response when both are present.
            // Otherwise it falls back to the display name passed in the arguments.
            if (detailModel != null && detailModel.fundName != null && detailModel.fundCode != null) {
                product = detailModel.fundName + detailModel.fundCode;
            }
            AlertHelper.newBuilder(getActivity()).setMessage("你要结束" + product + "定期投资计划吗？")
                    .setButtons(new CharSequence[]{"保留", "结束"})
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder which, int i) {
                            // Only action value 4 from this alert continues to the password
                            // dialog.
                            if (i == 4) showTerminateDialog();
                        }
                    })
                    .show();
        }
    }

    /**
     * The submitted password goes to callJs for encryption. onPasswordResult is the override that sends
     * the terminate request.
     */
    private void showTerminateDialog() {
        passwordDialog = new PaymentConfirmWidget(getActivity(), rootView);
        passwordDialog.setPaymentTypeFirst(false);
        passwordDialog.setPageTitle("确认结束");
        passwordDialog.setBackButtonTextRes(R.string.alertclose);
        passwordDialog.setConfirmText("确认");
        passwordDialog.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(String password) {
                callJs(password);
            }
        });
        passwordDialog.show();
    }

    @Override
    public void onPasswordResult(String password) {

        if (passwordDialog != null) {
            passwordDialog.showLoading();
        }

        // Built with a format call that has no explicit locale. The source field is always "4".
        String reqParam = String.format("{\"source\":\"%s\", \"buyPlanNo\":\"%s\",\"password\":\"%s\"}", "4", buyPlanNo, password);
        FundApi2.queryPeriodicalInvestStatus(UrlBuilder.buildParams(reqParam), new ResponseCallback<JsonModel>(getActivity()) {

            @Override
            public void onMappSuccess(JsonModel json, ResponseInfo responseInfo) {
                if (passwordDialog != null) {
                    passwordDialog.dismissPayment();
                }
                showTerminatedAlert();
            }

            @Override
            public void onMappFailure(JsonModel json, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                if (passwordDialog != null) {
                    passwordDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Shown only when a detail model exists. Confirming it sets a back model with a refresh flag
     * and sends a back key, so the previous page receives that model.
     */
    private void showTerminatedAlert() {
        if (detailModel != null) {
            AlertHelper.newBuilder(getActivity()).setMessage("已结束" + detailModel.fundName + detailModel.fundCode + "定期投资计划")
                    .setButton("确定")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder which, int i) {
                            // Action value 8 only closes the alert and leaves this page open.
                            if (i == 8) {
                                return;
                            }
                            BackModel backTag = new BackModel().setBackTag("BACK").setRefreshModel(1);
                            setBackModel(backTag);
                            GarriraUtils.invokeKeyBack(getActivity(), true);

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext respCtx) {
        if (respCtx.isCustom()) {
            switch (code) {
                // code 1: let the user enter the password again
                case 1:
                    if (this.passwordDialog != null) {
                        passwordDialog.resetPasswordInput();
                    }
                    return true;
            }
        } else {
            // Any non-custom result closes the password dialog, so it does not stay on screen
            // behind the shared error handling.
            if (passwordDialog != null) {
                passwordDialog.dismissPayment();
            }
        }

        // Every case except custom code 1 is passed on to the shared handling.
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int code, ResponseContext respCtx, boolean handled) {

    }
}
