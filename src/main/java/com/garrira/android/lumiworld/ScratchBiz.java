/*
 * Runs a scratch-card screen. It builds POST requests that the view controller sends, routes their
 * replies by method name and redraws the screen through refreshView from the latest
 * ScratchDataModel. A scratch starts in onScratchComplete: startScratch sends M2141 with a fresh
 * request id. Result 00 or 97 leads to an M2142 submit one second later, and M2142 results 97 or
 * 98 are resent with the same id through the handler, up to the retryCount limit. errorState
 * decides what onScratchRetry does: resend M2142 (1) or ask the view to submitRequest (0). It also
 * submits delivery addresses (M5011), sets start reminders with AlarmManager and opens related
 * pages.
 */
package com.garrira.android.lumiworld;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garrira.android.GarriraApplication;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.ui.TextRubbler;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiCartListH5UiPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jv.framework.model.JVRequestModel;

import garrira.android.fragment.H5PageData;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;

public class ScratchBiz implements TextRubbler.ScratchListener
{

    //错误类型：0 指服务端返回错误需提交，1 指本地请求没完成需重试
    private int errorState = 0;
    /**
     * Replaced whole by M2139 and M2142 replies. M2141 replies only copy their scratchResult into
     * it, so the product and user info from the earlier reply stay.
     */
    private ScratchDataModel dataModel = new ScratchDataModel();
    private ScratchPrizeModel prizeModel;
    private AddressModel addressModel;
    public boolean loading;

    /**
     * Set by startScratch and reused as rid for every M2142 submit and resend of that scratch,
     * including those from onScratchRetry.
     */
    private String requestId;    //请求唯一Id
    private long leftCount; //今日剩余刮奖次数
    /**
     * displayTime and tradeDateTime are set only when formatTradeStartTime parses a start time.
     * addReminder reads both.
     */
    private String displayTime;  //开始时间的显示值(HH:mm)
    private String tradeDateTime;  //开始时间，年月日时分拼接而成

    /**
     * Runs delayed M2142 sends. After release sets it to null, any send with a positive delay is
     * dropped.
     */
    private Handler handler;
    ScratchDetailViewController view;
    public ScratchBiz(ScratchDetailViewController controller, Handler handler)
    {
        this.view = controller;
        this.handler = handler;
    }

    public ScratchDataModel.ResultObject getResultObject()
    {
        if (dataModel != null && dataModel.productInfo != null)
            return dataModel.productInfo.resultObject;
        return null;
    }

    public ScratchDataModel.ScratchResult getScratchResult()
    {
        if (dataModel != null)
            return dataModel.scratchResult;
        return null;
    }

    /**
     * M2139 failures set errorState 0, so a retry asks the view to reload. M2141 and M2142
     * failures set errorState 1, so a retry resends M2142 with the current requestId.
     */
    public void onRequestFailed(JVRequestModel request)
    {
        if (request instanceof LuwaRequestModel)
        {
            LuwaRequestModel requestModel = (LuwaRequestModel) request;
            if (requestModel.methodName.equals("M2139"))
            {
                errorState = 0;
                view.showNetErrorView();
            }
            else if (requestModel.methodName.equals("M2141")
                    || requestModel.methodName.equals("M2142"))
            {
                view.closeLoading();
                errorState = 1;
                view.showNetErrorView();
            }
            else if(requestModel.methodName.equals("M5011"))
            {
                AlertHelper.newBuilder(view.getActivity()).setMessage("暂时出了些状况，请稍后再试")
                           .setPositiveButton((CharSequence) "确定")
                           .show();
            }
            else if (requestModel.methodName.equals("M2140"))
            {
                if (prizeModel != null)
                {
                }
            }
        }
    }

    /**
     * Dispatches on methodName and casts json to the bean class that sendRequest chose for that
     * method.
     */
    public void onRequestSuccess(LuJson json, String methodName)
    {
        String errorInfo = null;
        if (methodName.equals("M2139"))//详情请求返回
        {
            dataModel = (ScratchDataModel) json;
            refreshView();
        }
        else if (methodName.equals("M2140"))//中奖列表请求返回
        {
            prizeModel = (ScratchPrizeModel) json;
            // The winners list is drawn only once salesCount reaches 3. Below that the prize model
            // is kept but not shown.
            if (dataModel != null && getResultObject().salesCount >= 3)
            {
                refreshPrizeList();
            }
        }
        else if (methodName.equals("M2141"))//开始刮奖请求返回
        {
            // shouldRetry returns true after it has scheduled another M2142, so the screen is left
            // unchanged until that reply arrives.
            if (!shouldRetry(json, methodName))
            {
                view.closeLoading();
                dataModel.scratchResult = ((ScratchDataModel) json).scratchResult;
                refreshView();
            }
        }
        else if (methodName.equals("M2142"))//提交刮奖请求返回
        {
            if (!shouldRetry(json, methodName))
            {
                view.closeLoading();
                dataModel = (ScratchDataModel) json;
                // Result 96 sets errorState 0 before onScratchRetry, so the view's submitRequest
                // runs instead of another M2142.
                if (dataModel.scratchResult != null && "96".equals(dataModel.scratchResult.result))
                {
                    errorState = 0;
                    onScratchRetry();
                }
                else
                {
                    // The winners list is refetched from page 1 for every result except 10,
                    // including when scratchResult is null. A result of 10 redraws without
                    // refetching.
                    if (dataModel.scratchResult == null || !"10".equals(dataModel.scratchResult.result))
                        sendRequest("/mapp/service/public", "M2140", null, null, "{\"productCode\":\"" + getResultObject().productCode + "\" , \"pageNo\":\"1\"}", "0");
                    refreshView();
                }
            }
        }
        else if(methodName.equals("M5011"))
        {
            // M5011
            addressModel = (AddressModel) json;
            // Code 00 opens the address picker and codes 01 to 03 show a message. Any other code
            // does nothing visible.
            if(addressModel.result.equals("00"))
            {
                view.showSelectAdressView();
            }
            else if(addressModel.result.equals("01"))
            {
                errorInfo = "订单状态已变更，无法修改收货地址";
            }
            else if(addressModel.result.equals("02"))
            {
                errorInfo = "商品类型错误";
            }
            else if(addressModel.result.equals("03"))
            {
                errorInfo = "商品状态错误";
            }
            
            if(StringUtils.isNotEmpty(errorInfo))
            {
                AlertHelper.newBuilder(view.getActivity()).setMessage(errorInfo)
                .setPositiveButton((CharSequence) "确定")
                .show();
            }
        }
    }
    
    public void refreshPrizeList()
    {
        if(prizeModel != null && view != null)
        {
            view.refreshFlipper(prizeModel.mLotteryList);
        }
    }
    
    public static class AddressModel extends LuJson
    {
        public String result;
    }

    /**
     * Picks the response bean by method: AddressModel for M5011, ScratchPrizeModel for M2140 and
     * ScratchDataModel otherwise. The loading mask is always "0".
     */
    public void sendRequest(String url, String methodName, String frontName, String nextName, String postData, String showLoading)
    {
        String beanName = ScratchDataModel.class.getName();
        if (methodName.equals("M5011"))
            beanName = AddressModel.class.getName();
        else if (methodName.equals("M2140"))
            beanName = ScratchPrizeModel.class.getName();
        sendLuwaRequest(url, beanName, methodName, frontName, nextName, postData, showLoading, "0");
    }

    /**
     * Every request is a POST, and the controller carries it out. The post body is stored under
     * the method name through setPostData.
     */
    private void sendLuwaRequest(String url, String beanName, String method, String frontMethod, String nextMethod, String postData, String show, String mask)
    {
        LuwaRequestModel request = new LuwaRequestModel();
        request.url = url;
        request.methodName = method;
        request.frontMethodName = frontMethod;
        request.nextMethodName = nextMethod;
        request.isLoadingMask = mask;
        request.beanName = beanName;
        request.method = "POST";
        request.isShowLoading = show;
        request.setPostData(method, postData);
        view.requestByRequestModel(request);
    }

    /**
     * Joins the device key, cut to maxLength, with the first randomLength characters of a random
     * value. With randomLength 8, (1 + r) × 10^8 lies between 10^8 and 2 × 10^8. Double.toString
     * writes such a value in scientific form, for example 1.2345678E8, so the eight kept
     * characters are 1.234567. startScratch passes 22 and 8, giving at most 30 characters.
     */
    private static String generateRequestId(int maxLength, int randomLength)
    {
        double random = Math.pow(10d, randomLength);
        double start = 1;
        String digits = String.valueOf((start + new Random().nextDouble()) * random);
        String newStr = digits.substring(0, randomLength);
        String devceToken = getDeviceKey(GarriraApplication.getApp());
        if (devceToken != null && devceToken.length() > maxLength)
        {
            devceToken = devceToken.substring(0, maxLength);
        }
        newStr = devceToken + newStr;
        return newStr;
    }

    /**
     * Counts M2142 sends since startScratch reset it. The count rises when a send actually runs,
     * not when it is scheduled.
     */
    private int retryCount;

    /**
     * A positive delay posts the send to the handler, and zero sends at once. Both paths add one
     * to retryCount after sending.
     */
    private void scheduleScratchRetry(final String productCode, final String Id, int delay, final String isShowLoading)
    {
        if (delay > 0)
        {
            if (handler != null)
            {
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendRequest("/mapp/service/private", "M2142", null, null, "{\"productCode\":\"" + productCode + "\" , \"ct\":\"APP\", \"rid\":\"" + Id + "\"}", isShowLoading);
                        retryCount++;
                    }
                };
                handler.postDelayed(r, delay);
            }
        }
        else
        {
            sendRequest("/mapp/service/private", "M2142", null, null, "{\"productCode\":\"" + productCode + "\" , \"ct\":\"APP\", \"rid\":\"" + Id + "\"}", isShowLoading);
            retryCount++;
        }
    }

    private void startScratch(String productCode)
    {
        // The retry budget is reset here and by onScratchRetry. Trace: M2141 returns 00, so the
        // first M2142 makes the count 1. A reply of 97 makes it 2, then 3. A third 97 fails the
        // count-below-3 check and reaches showScratchResult, so there are three M2142 sends in
        // all.
        retryCount = 0;
        requestId = generateRequestId(22, 8);
        view.startLoading();
        sendRequest("/mapp/service/private", "M2141", null, null, "{\"productCode\":\"" + productCode + "\" , \"ct\":\"APP\", \"rid\":\"" + requestId + "\"}", "0");
    }

    /**
     * Unlike sendRequest, this passes loading mask "1". The reply is handled by the M5011 branch
     * of onRequestSuccess.
     */
    public void submitAddress(String tradeSuccessId, String name, String mobile, String province, String city, String country, String address, String postCode)
    {
        String postData = "{\"tradeSuccessId\":\"%s\",\"name\":\"%s\",\"mobile\":\"%s\",\"province\":\"%s\",\"city\":\"%s\",\"country\":\"%s\",\"address\":\"%s\",\"postCode\":\"%s\"}";
        postData = String.format(postData, tradeSuccessId, name, mobile, province, city, country, address, postCode);
        sendLuwaRequest("/mapp/service/private", AddressModel.class.getName(), "M5011", null, null, postData, "0", "1");
    }

    /**
     * For M2141, results 00 and 97 both move on to the first M2142 submit after one second. For
     * M2142, results 97 and 98 resend while retryCount is below 3. A null reply or a null
     * scratchResult never retries.
     */
    private boolean shouldRetry(LuJson json, String methodName)
    {
        if (json == null)
            return false;
        ScratchDataModel dataM = (ScratchDataModel) json;
        ScratchDataModel.ScratchResult result = dataM.scratchResult;
        if (result == null)
            return false;
        if (methodName.equals("M2141"))
        {
            if ("97".equals(result.result) || "00".equals(result.result))//返回00或97时提交刮奖请求
            {
                scheduleScratchRetry(getResultObject().productCode, requestId, 1000, "0");
                return true;
            }
        }
        else if (methodName.equals("M2142"))
        {
            if (result.result != null && (result.result.equals("97") || result.result.equals("98")))//返回97或98时最多重试3次
            {
                if (retryCount < 3)
                {
                    scheduleScratchRetry(getResultObject().productCode, requestId, 1000, "0");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onScratchComplete()
    {
        Map<String, Object> dics = new HashMap<String, Object>();
        dics.put("title", "scratch");
        dics.put("category", "lumi_scratch");
        EventTracker.trackEvent("category", "title", null, null, dics);
        if (GarriraApplication.user.isLoggedIn())
        {
            startScratch(getResultObject().productCode);
        }
        else
        {
            LoginNavigator.openLoginPage((Context) view.getActivity());
        }
    }

    //显示刮奖结果，如果服务端返回错误状态，则错误类型为1
    private void showScratchResult()
    {
        ScratchDataModel.ResultObject resObject = getResultObject();
        if (StringUtils.isEmpty(dataModel.scratchResult.result) || dataModel.scratchResult.result.equals("97") || dataModel.scratchResult.result.equals("98") || dataModel.scratchResult.result.equals("99"))
        {
            errorState = 1;
            view.showNetErrorView();
        }
        else
        {
            // Results 10 and 11 reset errorState to 0. Codes with no branch draw nothing, and the
            // card stays as clearCardView left it.
            if (dataModel.scratchResult.result.equals("10"))
            {
                errorState = 0;
                view.showWinView(resObject.productType);
            }
            else if (dataModel.scratchResult.result.equals("11"))
            {
                errorState = 0;
                view.showFailView();
            }
            else if (dataModel.scratchResult.result.equals("01"))//平台产品未开始
            {
                view.showWaitingView(formatTradeStartTime(resObject.tradeStartTime));
            }
            else if (dataModel.scratchResult.result.equals("02"))//平台产品已结束
            {
                view.showOverView();
            }
            else if (dataModel.scratchResult.result.equals("04"))
            {
                view.showNoLumiView();
            }
            else if (dataModel.scratchResult.result.equals("12"))//无刮奖次数
            {
                view.showNoChanceView();
            }
            
        }
    }

    /**
     * Clears the card first, then draws one state. If the model is missing or productInfo.resultId
     * is not "00", it shows the error view and returns without drawing the status area or root
     * view. userInfo.result "00" counts as logged in.
     */
    public void refreshView()
    {
        view.clearCardView();
        if (dataModel == null || !dataModel.productInfo.resultId.equals("00"))//service error
        {
            errorState = 0;
            view.showNetErrorView();
            return;
        }
        ScratchDataModel.ResultObject resultObject = getResultObject();
        boolean loginStatus = dataModel.userInfo.result.equals("00");//是否已登录
        boolean hasScratchResult = dataModel.scratchResult != null;
        view.showLumiArea(loginStatus, dataModel.userInfo.availablePoints);//显示铝
        // A finished product always sets the remaining count to 0. Any scratch result from the
        // last request is still shown.
        if (resultObject.showStatus.equals("FINISHED"))//平台已结束
        {
            leftCount = 0;
            if (hasScratchResult)
                showScratchResult();
            else
                view.showOverView();
        }
        else if (resultObject.showStatus.equals("NOT_STARTED"))//平台未开始
        {
            view.showWaitingView(formatTradeStartTime(resultObject.tradeStartTime));
        }
        else
        {
            if (loginStatus)//已登录
            {
                // The server's scratchLeftCount wins when present. Otherwise the count is derived:
                // with 3 scratches per day and 1 used, 3 - 1 = 2 are left and the scratch area is
                // enabled.
                if (dataModel.scratchResult != null)
                    leftCount = dataModel.scratchResult.scratchLeftCount;
                else
                    leftCount = resultObject.scratchCountPerDay - resultObject.userScratchTimes;
                if (hasScratchResult)
                {
                    showScratchResult();
                }
                else
                {
                    if (leftCount > 0)
                        view.setupScratchArea(true, resultObject.scratchPrice, resultObject.scratchCashPrice,leftCount);
                    else
                    {
                        leftCount = 0;
                        view.showNoChanceView();
                    }
                }
            }
            else
            {
                // Logged-out users see the full daily allowance. Scratching then leads to login
                // through onScratchComplete.
                leftCount = resultObject.scratchCountPerDay;
                view.setupScratchArea(false, resultObject.scratchPrice, resultObject.scratchCashPrice,leftCount);
            }
        }
        view.showStatusArea(resultObject.totalScratchTimes, resultObject.salesCount);
        view.showRootView(View.VISIBLE);
    }

    /**
     * Splits the start time on spaces as month, day with an optional trailing comma, year, clock
     * time and an optional AM/PM token. Fewer than four tokens, or an empty string, returns null.
     * A single-digit day such as "5," becomes "05". Without a fifth token the time is treated as
     * not AM.
     */
    private String formatTradeStartTime(String tradeStartTime)
    {
        String re = null;
        if (!StringUtils.isEmpty(tradeStartTime))
        {
            String[] strList = tradeStartTime.split(" ");
            if (strList.length >= 4)
            {
                String month = DateUtils.convertMonth(strList[0]);//month
                String day = strList[1];
                if (day.endsWith(","))
                    day = day.substring(0, day.length() - 1);
                if (day.length() == 1)
                    day = "0" + day;
                String year = strList[2];
                boolean isAM = true;
                if (strList.length > 4)
                {
                    isAM = !strList[4].equals("PM");
                }
                else
                {
                    isAM = false;
                }
                String time = DateUtils.convertTime(strList[3], isAM);
                // The first four characters of the converted time become HH:mm. The same converted
                // time is appended to tradeDateTime.
                displayTime = time.substring(0, 2) + ":" + time.substring(2, 4);
                tradeDateTime = year + month + day + time;
                long timeGap = DateUtils.getTimeDiff(tradeDateTime, DateUtils.getCurrentTime(), 2);
                // A gap of 0 reads as today. A positive gap of at most 86400000 ms, one day, reads
                // as tomorrow. Anything else shows the full year, month and day.
                if (timeGap == 0)
                    re = "今天 " + displayTime;
                else if (timeGap <= 86400000L && timeGap > 0)
                    re = "明天 " + displayTime;
                else
                    re = year + "年" + month + "月" + day + "日 " + displayTime;
            }
        }
        return re;
    }

    /**
     * userInfo holds a nested JSON string, from which productCode and tradeType are read. If
     * notifyTime is within 600000 ms (ten minutes) of now, no alarm is set and the status text
     * prefixes the refusal message.
     */
    private void addRemindFromObject(JSONObject obj)
    {
        try
        {
            if (obj != null)
            {
                String productCode = "";
                String tradeType = "";
                JSONObject userObj = NBSJSONObjectInstrumentation.init(obj.optString("userInfo"));
                if (userObj != null)
                {
                    productCode = userObj.optString("productCode");
                    tradeType = userObj.optString("tradeType");
                }
                String time = obj.optString("notifyTime");
                String info = obj.optString("notifyMsg");
                String status = obj.optString("status");
                String alertText = null;
                if (DateUtils.getTimeDiff(time, DateUtils.getCurrentTime(), 5) <= 600000L)
                    alertText = status + "前10分钟无法添加提醒";
                else
                {
                    setRemindAlarm(time, info, productCode, tradeType);
                    alertText = "添加提醒成功!";
                }
                if (StringUtils.isNotEmpty(alertText))
                {
                    AlertHelper.newBuilder(view.getActivity()).setMessage(alertText).setPositiveButton((CharSequence) "确定").show();
                }
            }
        } catch (Exception e)
        {
        }
    }

    //设置提醒
    private void setRemindAlarm(String time, String info, String code, String tradeType)
    {
        // The alarm fires ten minutes before the given time. If the time does not parse to a
        // Calendar, nothing is scheduled.
        Calendar cal = StringUtils.parseCalendar(time);
        if (cal != null)
        {
            cal.add(Calendar.MINUTE, -10);
            Context ctx = GarriraApplication.getApp();
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            int result = 0;
            // The request code is the string hash of the product code: "AB" gives 31 * 65 + 66 =
            // 2081. A new reminder for the same code replaces the old alarm.
            char[] cs = code.toCharArray();
            for (int i = 0; i < cs.length; i++)
            {
                result = 31 * result + cs[i];
            }

            Intent intent = new Intent(view.getActivity(), PriceTimeAlarm.class);
            intent.putExtra("NOTIFY_MSG", info);
            intent.putExtras(LumiProductDetailActivity.newArguments(code, tradeType));
            // cancel followed by set, with the same request code and FLAG_UPDATE_CURRENT, leaves
            // only the newest reminder for a product code. RTC_WAKEUP fires even while the device
            // sleeps.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, result, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

        }

    }

    /**
     * With errorState 1, this resends M2142 at once with the current requestId and show-loading
     * value "2". It then sets retryCount back to 0 after the send has raised it, which gives a
     * fresh budget of three retries.
     */
    public void onScratchRetry()
    {
        if (errorState == 1)
        {
            scheduleScratchRetry(getResultObject().productCode, requestId, 0, "2");
            retryCount = 0;
        }
        else
            view.submitRequest();
    }

    /**
     * Builds the reminder from displayTime plus the product name and from tradeDateTime, so a
     * start time must have been formatted first. The nested userInfo string uses single quotes,
     * which JSONObject accepts when addRemindFromObject parses it.
     */
    public void addReminder()
    {
        try
        {
            ScratchDataModel.ResultObject resultObject = getResultObject();
            JSONObject obj = NBSJSONObjectInstrumentation.init("{\"notifyMsg\":\"" + displayTime + resultObject.productName + "\",\"notifyTime\":\"" + tradeDateTime
                    + "\",\"userInfo\":\"{'tradeType':'SCRATCH','productCode':'" + resultObject.productCode + "'}\",\"status\":\"结束\",\"task\":\"remind_me\"}");
            addRemindFromObject(obj);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 进入商品详情
     */
    public void openProductDetail()
    {
        // CLEAR_TOP with SINGLE_TOP brings an existing detail activity forward instead of stacking
        // a second one.
        if (dataModel != null)
        {
            ScratchDataModel.ResultObject resultObject = getResultObject();
            JumpRouter.fromActivity(view.getActivity())
                              .putExtras(LumiProductDetailActivity.newArguments(resultObject.productCode, resultObject.tradeType))
                              .startActivity(LumiProductDetailActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * 我的铝购界面
     */
    public void openMyLumigouList()
    {
        // Sends a page analytics event, then opens the local web page in an H5 fragment with the
        // cart-list UI plugin. The page opens only when the controller has a fragment manager.
        H5PageData pageData = new H5PageData();
        pageData.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/myaccount_ggl_list.html";
        pageData.title = "刮刮乐";
        pageData.backText = "返回";
        pageData.pageId = "myLumigouList";
        pageData.titleBarFlag = "1";
        pageData.backButtonFlag = "1";
        pageData.refreshFlag = "1";
        pageData.extraData = String.format("{\"trackedViewName\": \"%s\"}", "myaccount_mall_list_ggl");
        pageData.closeButtonFlag = "1";
        pageData.cacheFlag = "1";
        AnalyticsTracker.sendEvent("page", "myaccount_mall_list_ggl", null, null);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LAST_PAGE_DATA", pageData);
        bundle.putSerializable("key_ui_plugin", LumiCartListH5UiPlugin.class);
        if (view.getFragmentManager() != null)
        {
            JumpRouter.fromFragment(view).putExtras(bundle)
                              .setTag(DeprecatedH5Fragment.class.getSimpleName())
                              .showFragment(DeprecatedH5Fragment.class);
        }
    }

    /**
     * After this, getResultObject returns null and delayed M2142 sends are dropped, because
     * handler is null.
     */
    public void release()
    {
        if (prizeModel != null)
        {
            prizeModel.destroy();
            prizeModel = null;
        }
        dataModel = null;
        handler = null;
    }

    /**
     * Joins device id, device info and system info, keeping at most the first 64 characters.
     */
    private static String getDeviceKey(Context context)
    {
        String eToken = DensityUtil.getDeviceId(context) + DensityUtil.getDeviceInfo(context) + DensityUtil.getSystemInfo();
        final int Max_device_token = 64;
        if (eToken.length() > Max_device_token)
            eToken = eToken.substring(0, Max_device_token);
        return eToken;
    }
}
