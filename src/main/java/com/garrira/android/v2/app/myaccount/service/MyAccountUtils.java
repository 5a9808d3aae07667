/*
 * Loads month data for the investment calendar, caches each month's reply, and turns the reply's
 * per-day collection and repayment details into the lists, summaries and index markers that the
 * calendar views read from CalendarJsonModel. loadCalendar either serves a cached month straight
 * to the pager view, or shows a loading dialog, fetches the month, runs fillCollectionInfo and
 * then fillRepaymentInfo on the reply, caches it and pushes it to the pager and adapter. Each fill
 * method clears its derived fields, groups the details by day and then by plan status, and writes
 * a date header followed by that day's items for every grouped day, with GROUP_START and GROUP_END
 * keys marking the item range. openBianXianTong separately fetches one loan's detail and shows it
 * in the pager view.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.BXianInvestDetailJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;
import com.garrira.android.v2.app.myaccount.request.InvestCalendarRequests;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarDay;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarPageAdapter;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarPagerView;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountUtils {

    /* 缓存查询过的月份日历数据 */
    public HashMap<String, CalendarJsonModel> calendarCache = new HashMap<>();

    /**
     * loadCalendarMonth and loadCalendarData both forward their arguments unchanged to
     * loadCalendar.
     */
    public void loadCalendarMonth(GarriraMaskView maskView, CalendarDay day, FragmentActivity activity,
                                  CalendarPageAdapter adapter, CalendarPagerView pagerView, CalendarPagerView.ViewStyle style) {
        loadCalendar(maskView, day, activity, adapter, pagerView, style);
    }

    public void loadCalendarData(GarriraMaskView maskView, CalendarDay day, FragmentActivity activity,
                                 CalendarPageAdapter adapter, CalendarPagerView pagerView, CalendarPagerView.ViewStyle style) {
        loadCalendar(maskView, day, activity, adapter, pagerView, style);
    }

    /**
     * 加载月历数据(缓存)
     *
     * @param day 为null代表加载当前月份
     */
    public void loadCalendar(final GarriraMaskView maskView, final CalendarDay day,
                             final FragmentActivity activity, final CalendarPageAdapter adapter,
                             final CalendarPagerView pagerView,
                             final CalendarPagerView.ViewStyle style) {
        // The selected item is cleared before any month is shown, on cache hits as well as
        // fetches.
        if (pagerView != null) {
            pagerView.setCurrentClickItemData(null);
        }
        String dateStr = day != null ? day.formatDate() : "";
        // Reads use CalendarUtils.toYearMonth of the date, while writes use the reply's
        // currentMonth, so a hit needs those two strings to agree; a null day looks up the key for
        // an empty string.
        String key = CalendarUtils.toYearMonth(dateStr);
        // A cache hit also needs a pagerView; without one the month is fetched again every time.
        if (calendarCache.get(key) != null && pagerView != null) {
            pagerView.setCalendarData(day, calendarCache.get(key), style);
        } else {
            LoadingHelper.getInstance().show(activity);
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setActivity(activity);
            if (maskView != null) {
                // Clicking the mask retries the load with exactly the same arguments.
                maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                    @Override
                    public void onMaskClick(View v, GarriraMaskView.MaskViewType type) {
                        loadCalendar(maskView, day, activity, adapter, pagerView, style);
                    }
                });
                loadingOptions.setMaskView(maskView);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // startDate is sent only when a day was given; an empty request leaves the choice
                // of month to the server.
                if (StringUtils.isNotEmpty(dateStr)) {
                    jsonObject.put("startDate", dateStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InvestCalendarRequests.fetchCalendar(UrlBuilder.buildParams(jsonObject.toString()),
                    new ResponseCallback(loadingOptions) {
                        @Override
                        public void onMappFailure(JsonModel resultJson, ResponseInfo responseInfo) {
                            handleFailure((CalendarJsonModel) resultJson, responseInfo);
                        }

                        @Override
                        public void onMappSuccess(JsonModel resultJson, ResponseInfo responseInfo) {
                            handleSuccess((CalendarJsonModel) resultJson, responseInfo);
                        }

                        public void handleSuccess(CalendarJsonModel resultJson, ResponseInfo responseInfo) {
                            if (resultJson != null) {
                                // When the server sends systemTime, it is parsed as a long and fed
                                // to CalendarUtils.setShanghaiTime; a parse failure is printed and
                                // the load continues.
                                if (StringUtils.isNotEmpty(resultJson.systemTime)) {
                                    try {
                                        CalendarUtils.setShanghaiTime(Long.parseLong(resultJson.systemTime));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Both fills must run before caching, because the cache-hit path
                                // hands the stored model to the pager without filling it again.
                                fillCollectionInfo(activity, resultJson);
                                fillRepaymentInfo(activity, resultJson);
                                calendarCache.put(resultJson.currentMonth, resultJson);
                                if (pagerView != null) {
                                    // With no day given, the pager is set to the first day of the
                                    // current month taken from CalendarUtils' Shanghai calendar.
                                    if (day == null) {
                                        Calendar calendar = CalendarUtils.getShanghaiCalendar();
                                        CalendarUtils.setToMonthStart(calendar);
                                        pagerView.setCalendarData(CalendarDay.fromCalendar(calendar), resultJson, style);
                                    } else {
                                        pagerView.setCalendarData(day, resultJson, style);
                                    }
                                }
                                // adapter is used without a null check, so it must be non-null on
                                // every fetch that returns data.
                                adapter.loadDays(resultJson.currentMonth);
                            }
                        }

                        public void handleFailure(CalendarJsonModel errorJson, ResponseInfo responseInfo) {
                            // 会由mask view统一处理
                        }

                        @Override
                        public void afterResponse() {
                            // Closes the dialog that was shown before the request.
                            LoadingHelper.getInstance().dismiss(activity);
                        }
                    });
        }
    }

    /**
     * Rebuilds the collection-side derived fields from collectionCalendarDetails; clearing them
     * first keeps a second run over the same model from doubling the lists and counts.
     */
    public void fillCollectionInfo(FragmentActivity activity, CalendarJsonModel resultJson) {
        if (resultJson == null) {
            return;
        }
        // 排重
        resultJson.oneMonthCollectionMap.clear();
        // Fragment列表用来展示的数据
        resultJson.collectionForListType.clear();
        resultJson.collectionMapForOneDay.clear();
        resultJson.oneMonthCollectionCount = 0;
        // 归类
        if (null != resultJson.collectionCalendarDetails && resultJson.collectionCalendarDetails.size() > 0) {
            // 每天的情况
            for (CalendarJsonModel.CollectionCalendarDetails details : resultJson.collectionCalendarDetails) {
                // Entries with no day or no status are skipped, and a later entry with the same
                // day and status replaces the earlier one.
                if (details == null || details.collectionDay == null || details.planStatus == null) {
                    continue;
                }
                HashMap<String, CalendarJsonModel.CollectionCalendarDetails> oneDayCollectionMap =
                        resultJson.oneMonthCollectionMap.get(details.collectionDay);
                if (oneDayCollectionMap == null) {
                    oneDayCollectionMap = new HashMap<>();
                    resultJson.oneMonthCollectionMap.put(details.collectionDay, oneDayCollectionMap);
                }
                oneDayCollectionMap.put(details.planStatus, details);
            }
        }
        // Activity中用来构建详情列表的数据
        if (!resultJson.oneMonthCollectionMap.isEmpty()) {
            // 待收款、已逾期、已收款文字颜色
            int textColor = activity.getResources().getColor(R.color.color_697d91);
            // Days come out in HashMap iteration order, not sorted by date.
            for (Iterator<Map.Entry<String, HashMap<String, CalendarJsonModel.CollectionCalendarDetails>>> it =
                         resultJson.oneMonthCollectionMap.entrySet().iterator(); it.hasNext(); ) {
                // 摘要文案
                ArrayList<CharSequence> abstractList = new ArrayList<>();
                Map.Entry<String, HashMap<String, CalendarJsonModel.CollectionCalendarDetails>> calendar = it.next();
                String firstOngoingCollectionDate = calendar.getKey();
                HashMap<String, CalendarJsonModel.CollectionCalendarDetails> eachCollectionGroup = calendar.getValue();
                // The header goes in first, the START key is the list size right after it (the
                // index of the day's first item), and the END key below is the index of the last
                // item. Example: an empty list plus a header and 3 items gives 1GROUP_START and
                // 3GROUP_END, while a day with no items gives 1GROUP_START and 0GROUP_END.
                resultJson.collectionForListType.add(formatListDate(firstOngoingCollectionDate));
                // 标记分组起始位置
                resultJson.collectionGroupIndexInfo.put(resultJson.collectionForListType.size() +
                        "GROUP_START", "");
                // Statuses are appended in the order ONGOING, OVERDUE, SETTLED, which sets the
                // item order within the day.
                fillCollectionGroup(resultJson, firstOngoingCollectionDate, eachCollectionGroup.get("ONGOING"),
                        abstractList, "待收款", textColor, "ONGOING");
                fillCollectionGroup(resultJson, firstOngoingCollectionDate, eachCollectionGroup.get("OVERDUE"),
                        abstractList, "已逾期", textColor, "OVERDUE");
                fillCollectionGroup(resultJson, firstOngoingCollectionDate, eachCollectionGroup.get("SETTLED"),
                        abstractList, "已收款", textColor, "SETTLED");
                // 内容结束位置
                resultJson.collectionGroupIndexInfo.put((resultJson.collectionForListType.size() - 1) +
                        "GROUP_END", "");
            }
        }
    }

    /**
     * Appends one status group's items for a day and refreshes that day's summary;
     * firstOngoingCollectionDate carries the day key whatever the status.
     */
    private void fillCollectionGroup(CalendarJsonModel resultJson, String firstOngoingCollectionDate,
                                     CalendarJsonModel.CollectionCalendarDetails collectionGroup, ArrayList<CharSequence> abstractList,
                                     String statusText, int textColor, String planStatus) {
        if (collectionGroup != null && collectionGroup.investmentPlanItems != null) {
            // The first group stored for a day is its own investmentPlanItems list, so addAll
            // calls for later groups grow that same list object.
            if (resultJson.collectionMapForOneDay.get(firstOngoingCollectionDate) != null) {
                resultJson.collectionMapForOneDay.get(firstOngoingCollectionDate).addAll(collectionGroup.investmentPlanItems);
            } else {
                resultJson.collectionMapForOneDay.put(firstOngoingCollectionDate, collectionGroup.investmentPlanItems);
            }
            resultJson.collectionForListType.addAll(collectionGroup.investmentPlanItems);
            resultJson.oneMonthCollectionCount += collectionGroup.investmentPlanItems.size();
            // 添加当前统计部分摘要
            if (CalendarUtils.isNonZeroText(collectionGroup.collectionAmount)) {
                // abstractList is shared by the three calls for one day and a summary line is
                // added only when CalendarUtils.isNonZeroText accepts the amount.
                abstractList.add(buildAmountSpan(textColor, statusText, collectionGroup.collectionAmount));
            }
            // The day's summary array is rewritten on each call that has a group, so after the
            // last such call it holds every summary for the day.
            CharSequence[] ongoingArray = abstractList.toArray(new CharSequence[abstractList.size()]);
            resultJson.collectionAbstractForOneDay.put(firstOngoingCollectionDate, ongoingArray);
            // Each first-date field is set only while empty, so it keeps the first day in
            // iteration order that had a group of that status.
            if ("ONGOING".equals(planStatus) && StringUtils.isEmpty(resultJson.firstOngoingCollectionDate)) {
                resultJson.firstOngoingCollectionDate = firstOngoingCollectionDate;
            }
            if ("OVERDUE".equals(planStatus) && StringUtils.isEmpty(resultJson.firstOverdueCollectionDate)) {
                resultJson.firstOverdueCollectionDate = firstOngoingCollectionDate;
            }
            if ("SETTLED".equals(planStatus) && StringUtils.isEmpty(resultJson.firstSettledCollectionDate)) {
                resultJson.firstSettledCollectionDate = firstOngoingCollectionDate;
            }
        }
    }

    /**
     * Same rebuild as fillCollectionInfo for repayment details keyed by repaymentDay, which also
     * clears repaymentGroupIndexInfo before refilling it.
     */
    public void fillRepaymentInfo(FragmentActivity activity, CalendarJsonModel resultJson) {
        if (resultJson == null) {
            return;
        }
        // 排重
        resultJson.oneMonthRepaymentMap.clear();
        // Fragment列表用来展示的数据
        resultJson.repaymentForListType.clear();
        resultJson.repaymentGroupIndexInfo.clear();
        resultJson.repaymentMapForOneDay.clear();
        resultJson.oneMonthRepaymentCount = 0;
        // 归类
        if (null != resultJson.repaymentCalendarDetails && resultJson.repaymentCalendarDetails.size() > 0) {
            // 每天的情况
            for (CalendarJsonModel.RepaymentCalendarDetails details : resultJson.repaymentCalendarDetails) {
                if (details == null || details.repaymentDay == null || details.planStatus == null) {
                    continue;
                }
                HashMap<String, CalendarJsonModel.RepaymentCalendarDetails> oneDayRepaymentMap =
                        resultJson.oneMonthRepaymentMap.get(details.repaymentDay);
                if (oneDayRepaymentMap == null) {
                    oneDayRepaymentMap = new HashMap<>();
                    resultJson.oneMonthRepaymentMap.put(details.repaymentDay, oneDayRepaymentMap);
                }
                oneDayRepaymentMap.put(details.planStatus, details);
            }
        }
        // Activity中用来构建详情列表的数据
        if (!resultJson.oneMonthRepaymentMap.isEmpty()) {
            // 待还款、已逾期、已还款文字颜色
            int textColor = activity.getResources().getColor(R.color.color_697d91);
            for (Iterator<Map.Entry<String, HashMap<String, CalendarJsonModel.RepaymentCalendarDetails>>> it =
                         resultJson.oneMonthRepaymentMap.entrySet().iterator(); it.hasNext(); ) {
                // 摘要文案
                ArrayList<CharSequence> abstractList = new ArrayList<>();
                Map.Entry<String, HashMap<String, CalendarJsonModel.RepaymentCalendarDetails>> calendar = it.next();
                String firstOngoingRepaymentDate = calendar.getKey();
                HashMap<String, CalendarJsonModel.RepaymentCalendarDetails> eachRepaymentGroup = calendar.getValue();
                resultJson.repaymentForListType.add(formatListDate(firstOngoingRepaymentDate));
                // 标记分组起始位置
                resultJson.repaymentGroupIndexInfo.put(resultJson.repaymentForListType.size() +
                        "GROUP_START", "");
                // Repayment groups are appended OVERDUE first, then ONGOING, then SETTLED, so
                // overdue items lead each day.
                fillRepaymentGroup(resultJson, firstOngoingRepaymentDate, eachRepaymentGroup.get("OVERDUE"),
                        abstractList, "已逾期/延期", textColor, "OVERDUE");
                fillRepaymentGroup(resultJson, firstOngoingRepaymentDate, eachRepaymentGroup.get("ONGOING"),
                        abstractList, "待还款", textColor, "ONGOING");
                fillRepaymentGroup(resultJson, firstOngoingRepaymentDate, eachRepaymentGroup.get("SETTLED"),
                        abstractList, "已还款", textColor, "SETTLED");
                // 内容结束位置
                resultJson.repaymentGroupIndexInfo.put((resultJson.repaymentForListType.size() - 1) +
                        "GROUP_END", "");
            }
        }
    }

    /**
     * Mirrors fillCollectionGroup for loanPlanItems and repaymentAmount, including the shared day
     * list and the rewritten summary array.
     */
    private void fillRepaymentGroup(CalendarJsonModel resultJson, String firstOngoingRepaymentDate,
                                    CalendarJsonModel.RepaymentCalendarDetails repaymentGroup,
                                    ArrayList<CharSequence> abstractList, String statusText,
                                    int textColor, String planStatus) {
        if (repaymentGroup != null && repaymentGroup.loanPlanItems != null) {
            if (resultJson.repaymentMapForOneDay.get(firstOngoingRepaymentDate) != null) {
                resultJson.repaymentMapForOneDay.get(firstOngoingRepaymentDate).addAll(repaymentGroup.loanPlanItems);
            } else {
                resultJson.repaymentMapForOneDay.put(firstOngoingRepaymentDate, repaymentGroup.loanPlanItems);
            }
            resultJson.repaymentForListType.addAll(repaymentGroup.loanPlanItems);
            resultJson.oneMonthRepaymentCount += repaymentGroup.loanPlanItems.size();
            // 添加当前统计部分摘要
            if (CalendarUtils.isNonZeroText(repaymentGroup.repaymentAmount)) {
                abstractList.add(buildAmountSpan(textColor, statusText, repaymentGroup.repaymentAmount));
            }
            CharSequence[] ongoingArray = abstractList.toArray(new CharSequence[abstractList.size()]);
            resultJson.repaymentAbstractForOneDay.put(firstOngoingRepaymentDate, ongoingArray);
            if ("ONGOING".equals(planStatus) && StringUtils.isEmpty(resultJson.firstOngoingRepaymentDate)) {
                resultJson.firstOngoingRepaymentDate = firstOngoingRepaymentDate;
            }
            if ("OVERDUE".equals(planStatus) && StringUtils.isEmpty(resultJson.firstOverdueRepaymentDate)) {
                resultJson.firstOverdueRepaymentDate = firstOngoingRepaymentDate;
            }
            if ("SETTLED".equals(planStatus) && StringUtils.isEmpty(resultJson.firstSettledRepaymentDate)) {
                resultJson.firstSettledRepaymentDate = firstOngoingRepaymentDate;
            }
        }
    }

    /**
     * Forwards to formatListDate.
     */
    public static String formatDayTitle(String dateStr) {
        return formatListDate(dateStr);
    }

    /**
     * 把10位日期(yyyy-MM-dd)格式化成 MM-dd(...) 的格式，其他输入返回空串
     */
    public static String formatListDate(String dateStr) {
        String date = "";
        if (StringUtils.isNotEmpty(dateStr) && dateStr.length() == 10) {
            StringBuilder sb = new StringBuilder();
            // substring(5) drops the year and its dash, leaving MM-dd, and the part in parentheses
            // comes from CalendarUtils.formatDateString applied to the full date.
            sb.append(dateStr.substring(5, dateStr.length())).append("(").append(CalendarUtils.formatDateString(dateStr)).append(")");
            date = sb.toString();
        }
        return date;
    }

    /**
     * The color span is set before the amount is appended and is INCLUSIVE_EXCLUSIVE, so it covers
     * only the status text and its two spaces. Example: 待收款 plus two spaces colors characters 0 to
     * 5, and the formatted amount with its 元 suffix keeps the default color. An empty amount
     * leaves only the colored label.
     */
    private CharSequence buildAmountSpan(int color, String statusText, String amount) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(statusText).append("  ");
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (StringUtils.isNotEmpty(amount)) {
            ssb.append(NumberUtils.formatDecimal(amount)).append("元");
        }
        return ssb;
    }

    /**
     * 获取B贤投收款详情
     *
     * @param loanId 标的id
     */
    public void openBianXianTong(final long loanId,
                                      final CalendarPagerView pagerView) {
        // The Activity is found from the pager view and serves both the loading dialog and the
        // response callback.
        final Activity activity = ViewUtils.getActivity(pagerView);
        LoadingHelper.getInstance().show(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            // loanId is sent as a JSON number.
            jsonObject.put("loanId", loanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvestCalendarRequests.fetchBXianInvestDetail(UrlBuilder.buildParams(jsonObject.toString()),
                new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel resultJson, ResponseInfo responseInfo) {
                        handleFailure((BXianInvestDetailJsonModel) resultJson, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel resultJson, ResponseInfo responseInfo) {
                        handleSuccess((BXianInvestDetailJsonModel) resultJson, responseInfo);
                    }

                    public void handleSuccess(BXianInvestDetailJsonModel resultJson, ResponseInfo responseInfo) {
                        // Only a non-null reply is shown; afterResponse closes the dialog opened
                        // above.
                        if (resultJson != null) {
                            pagerView.showBXianInvestDetail(loanId, resultJson);
                        }
                    }

                    public void handleFailure(BXianInvestDetailJsonModel errorJson, ResponseInfo responseInfo) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                });
    }

}
