/*
 * Holds the form state of a reserved investment plan and sends its requests. loadPlanInfo fills
 * planInfo, and the user's choices live in planType and planDay. submitPlanAction sends the plan
 * and stores the returned sid. confirmPlanWithPassword sends that sid with the password and, on
 * result code "00", opens a result page built from planInfo and the bound views. readArguments,
 * bindInputViews and a loaded planInfo must come before confirmPlanWithPassword, and
 * setNextFireDateView before loadNextFireDate. bindAmountInput limits the amount field and mirrors
 * it as Chinese amount text.
 */
package com.garrira.android.v2.app.finance.invest;

import java.util.Map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudSidJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedNextFireDate;
import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.ui.widget.GuiderHelper;
import com.garrira.android.v2.app.myaccount.service.ResultCallback;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedPlanEditor {

    /**
     * Matches 1 to 10 digits with no leading zero. For example, "1200" matches, while "0120" and
     * "12345678901" do not.
     */
    private static final Pattern amountPattern = Pattern.compile("^[1-9]\\d{0,9}$");// 最大输入的整数长度;
    public ReservedPlanInfoJsonModel planInfo;
    public String[] planFrequencies = {"每月一次", "每周一次"};
    public String[] monthDayOptions = {"每月1日", "每月2日", "每月3日", "每月4日", "每月5日", "每月6日", "每月7日", "每月8日",
            "每月9日", "每月10日", "每月11日", "每月12日", "每月13日", "每月14日", "每月15日",
            "每月16日", "每月17日", "每月18日", "每月19日", "每月20日", "每月21日", "每月22日",
            "每月23日", "每月24日", "每月25日", "每月26日", "每月27日", "每月28日", "每月29日",
            "每月30日", "每月31日"};
    public String[] weekDayOptions = {"每周一", "每周二", "每周三", "每周四", "每周五"};
    /**
     * Each ArrayList copies its array. getOptionList hands out these list objects themselves, so
     * changing one changes later getOption results.
     */
    public ArrayList<String> planFrequencyList = new ArrayList<String>(Arrays.asList(planFrequencies));
    public ArrayList<String> monthDayList = new ArrayList<String>(Arrays.asList(monthDayOptions));
    public ArrayList<String> weekDayList = new ArrayList<String>(Arrays.asList(weekDayOptions));

    /**
     * planType 1 is sent as request planType 1, and any other value, -1 included, is sent as 3.
     * planDay is a zero-based option index sent as planDay+1, so index 4 sends 5 and the default
     * -1 sends 0.
     */
    public int planDay = -1, planType = -1;

    /**
     * Set only when submitPlanAction succeeds. Until then confirmPlanWithPassword sends 0.
     */
    private int sid;

    public String productId;
    public boolean forModify = false;
    private TextView debitDateView;
    private BasicEditItem amountInput;
    public String productName;

    /**
     * Becomes true when showing is posted and false when the picker reports event 2.
     */
    public boolean datePickerShown = false;
    private GuiderHelper datePicker;
    private TextView nextFireDateView;

    /**
     * productId must be a numeric string before submitPlanAction or confirmPlanWithPassword runs, because
     * Long.valueOf throws NumberFormatException on null or non-digits.
     */
    public void readArguments(Bundle args) {
        forModify = args.getBoolean("for_modify", false);
        productId = args.getString("productId");
        productName = args.getString("productName");
    }

    public void bindInputViews(TextView debitDateView, BasicEditItem amountInput){
        this.debitDateView = debitDateView;
        this.amountInput = amountInput;
    }

    /**
     * 0 gives the 31 month-day options, 1 gives the 5 weekday options, and any other value gives
     * null.
     */
    public ArrayList<String> getOptionList(int forPlanType){

        switch (forPlanType){
            case 0:
                return monthDayList;
            case 1:
                return weekDayList;
            default:
                return null;
        }
    }
    public void confirmPlanWithPassword(String actionType, String payPassword, final GarriraBaseUIFragment fragment){
        // Empty when planInfo has no planData, otherwise the string form of planData.planId.
        // planInfo itself must not be null.
        String planId = planInfo.planData==null? "":StringUtils.nullToEmpty(String.valueOf(planInfo.planData.planId));
        JSONObject data = new JSONObject();
        // A JSONException is swallowed, keeping the fields put so far. A non-numeric productId
        // throws NumberFormatException out of this method before the loading dialog appears.
        try {
            data.put("source","android");
            data.put("ver","1.0");
            data.put("actionType", actionType);
            data.put("password", payPassword);
            data.put("sid", sid);
            data.put("investSource", "2");
            data.put("productId", Long.valueOf(productId));
            data.put("planId", planId);
        } catch (JSONException e) {
        }
        Map<String, String> param = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(data));
        // Shown before the request and dismissed in afterResponse.
        LoadingHelper.getInstance().show(fragment.getActivity(), "提交中");
        ReservedPlanRequests.submitReservedCrudResult(param, new ResponseCallback<ReservedCrudResultJsonModel>(fragment.getActivity()) {
            @Override
            public void onMappFailure(ReservedCrudResultJsonModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(ReservedCrudResultJsonModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            void handleFailure(ReservedCrudResultJsonModel jsonModel, ResponseInfo info) {
            }

            void handleSuccess(ReservedCrudResultJsonModel crudResult, ResponseInfo info) {
                // Only res_code "00" leads to the result page; any other code leaves the screen
                // unchanged.
                if ("00".equals(crudResult.res_code)) {
                    // planData's productDisplayName is used only when productName is empty and
                    // planData exists; otherwise productName is kept, even if empty.
                    String pdn = StringUtils.isEmpty(productName) && planInfo.planData != null ? planInfo.planData.productDisplayName : productName;
                    GarriraJsonObject garriraJsonObject = new GarriraJsonObject();
                    String account = StringUtils.nullToEmpty(planInfo.data.bankAccountDetailDTO.bankAccount);
                    // An account of 4 or more characters adds a new line and its last four in
                    // brackets, so "6222001234" ends with "1234". A shorter account shows the bank
                    // name only. planInfo.data and its bankAccountDetailDTO must be non-null.
                    garriraJsonObject.putString("bankInfo", account.length()>=4?planInfo.data.bankAccountDetailDTO.bankName+"\n（尾号"+account.substring(account.length()-4)+"）":planInfo.data.bankAccountDetailDTO.bankName);
                    garriraJsonObject.putString("debitDate", debitDateView.getText().toString());
                    garriraJsonObject.putString("debitValue", NumberUtils.formatTrimmedString(amountInput.getEditString())+"元");
                    garriraJsonObject.putString("productName", pdn);
                    garriraJsonObject.putBoolean("for_modify",forModify);
                    garriraJsonObject.putString("productId",productId);
                    // planId comes from this response, not from planInfo.
                    garriraJsonObject.putString("planId",crudResult.data.planId);
                    ReservedInvestNavigator.openPlanResult(fragment,garriraJsonObject);
                }
            }

            @Override
            public void afterResponse() {
                 LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * The plan object nests inside data with productId repeated at both levels, and amount is sent
     * as given. Only a successful response stores sid and calls callback.onResult(true), while a
     * failure leaves both untouched.
     */
    public void submitPlanAction(final String amount, String actionType, final GarriraBaseUIFragment fragment, final ResultCallback callback){
        JSONObject data = new JSONObject();
        JSONObject plan = new JSONObject();
        try {
            plan.put("planType", planType == 1 ? 1 : 3);
            plan.put("specificDay", planDay+1);
            plan.put("investAmount", amount);
            plan.put("planActionType", actionType);
            plan.put("productId", Long.valueOf(productId));
            data.put("plan", plan);
            data.put("source","2");
            data.put("ver","1.0");
            data.put("productId", Long.valueOf(productId));

        } catch (JSONException e) {
        }
        Map<String, String> param = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(data));
        LoadingHelper.getInstance().show(fragment.getActivity(),"提交中");
        ReservedPlanRequests.loadReservedCrudSid(param, new ResponseCallback<ReservedCrudSidJsonModel>(fragment.getActivity()) {
            @Override
            public void onMappFailure(ReservedCrudSidJsonModel jsonModel, ResponseInfo info) {

                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(ReservedCrudSidJsonModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);

            }

            void handleFailure(ReservedCrudSidJsonModel jsonModel, ResponseInfo info) {


            }

            void handleSuccess(ReservedCrudSidJsonModel sidJsonModel, ResponseInfo info) {

                // Kept for the later confirmPlanWithPassword call.
                sid = sidJsonModel.data.sid;
                if(callback!=null)
                    callback.onResult(true);
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });

    }
    /**
     * An unsupported plan type gives a null list and a NullPointerException, and an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public String getOption(int forPlanType, int position){
        ArrayList<String> option = getOptionList(forPlanType);
        return option.get(position);
    }

    public void showDatePicker(JSONObject plantiongMessage, final Fragment fragment){
        // The GuiderHelper is built once with the first message, and later calls reuse it with
        // that message.
        if (datePicker == null) {
            datePicker = new GuiderHelper(plantiongMessage);
            datePicker.setListener(new GuiderHelper.GuiderListener() {
                @Override
                public void onGuiderEvent(GuiderHelper helper, int event) {
                    // Event 3 attaches the picker to the fragment again, and event 2 clears
                    // datePickerShown.
                    if (event == 3) {
                       datePicker.hasGuider(fragment);
                    } else if (event == 2) {
                        datePickerShown = false;
                    }
                }
            });
        }
        // Showing goes through runOnUiThread with 5 as its second argument, so datePickerShown
        // turns true only when the runnable runs.
        GlobalApp.getApp().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                datePickerShown = true;
                datePicker.show(fragment,Integer.MAX_VALUE);
            }
        },5);

    }

    /**
     * Does nothing before the first showDatePicker.
     */
    public void attachDatePicker(Fragment fragment){
        if(datePicker != null)
            datePicker.hasGuider(fragment);
    }

    public void setNextFireDateView(TextView nextFireDateView) {
        this.nextFireDateView = nextFireDateView;
    }
    public void bindAmountInput(final BasicEditItem input, final View.OnClickListener listener , final TextView amountText){

        input.setOnClickListener(listener);
        // TYPE_CLASS_PHONE brings up a numeric keypad, and the filter below still decides what is
        // kept.
        input.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        input.getEditText().setFilters(new InputFilter[]{new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // buffer is dest with source appended at the end, whatever dstart and dend are,
                // and is used as the candidate text.
                StringBuffer buffer =new StringBuffer(dest);
                buffer.append(source);
                // Drops all input once dest already holds 10 characters or when the combined text
                // is empty.
                if(StringUtils.isEmpty(buffer)||dest.length()>=10){ // 10为最大输入数长度
                    source="";
                }else if(!StringUtils.isEmpty(source)&&TextUtils.isDigitsOnly(source)){
                    // A digit-only source is kept unless it starts with "0" while dest is empty.
                    // If the combined text fails amountPattern, source is cut to the room left:
                    // dest "12345678" plus "9999" keeps "99".
                    if(!source.toString().startsWith("0")||!StringUtils.isEmpty(dest)){
                        if(!amountPattern.matcher(buffer.toString()).find()){
                            source=source.subSequence(0,10-dest.length());
                        }
                    }else{
                        // A leading zero into an empty field, such as typing "0" first, is
                        // dropped.
                        source = "";
                    }
                }else{
                    // Any source that is not all digits, such as "." or "-", is dropped whole.
                    source = "";
                }

                return source;
            }
        }});

        input.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Process the input and calculate.
                String inputContent = input.getEditString();
                // Commas are removed before NumberUtils.toChineseAmount converts the text.
                if(inputContent.contains(",")){
                   inputContent = inputContent.replaceAll(",","");
                }
                amountText.setText(NumberUtils.toChineseAmount(inputContent));
            }
        });
    }


    /**
     * Uses the same planType/specificDay mapping as submitPlanAction, with no loading indicator.
     * nextFireDateView must be set first.
     */
    public void loadNextFireDate(Activity activity){
        // Sends the same planType and specificDay mapping as submitPlanAction.
        JSONObject dateInfo = new JSONObject();
        try {
            dateInfo.put("planType", planType == 1 ? 1 : 3);
            dateInfo.put("specificDay",planDay+1);
        } catch (JSONException e) {
        }
        Map<String, String> param = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(dateInfo));
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        // Disabling the options means no loading indicator is shown for this request.
        options.setEnabled(false);
        ReservedPlanRequests.loadReservedNextFireDate(param, new ResponseCallback<ReservedNextFireDate>(options) {
            @Override
            public void onMappFailure(ReservedNextFireDate fbNews, ResponseInfo info) {
                handleFailure(fbNews,info);
            }

            @Override
            public void onMappSuccess(ReservedNextFireDate fbNews, ResponseInfo info) {
                handleSuccess(fbNews,info);
            }

            void handleSuccess(ReservedNextFireDate reservedNextFireDate,ResponseInfo info){
                // Success changes the text only when the description is non-empty, while failure
                // clears it.
                if (StringUtils.isNotEmpty(reservedNextFireDate.data.nextFireDateDesc))
                    nextFireDateView.setText(String.format("下期扣款日：%s",reservedNextFireDate.data.nextFireDateDesc));
            }

            void handleFailure(ReservedNextFireDate reservedNextFireDate,ResponseInfo info){
                nextFireDateView.setText("");
            }
        });
    }

    /**
     * Sends the productId argument, not the field. planInfo is set from the response on both
     * success and failure. The callback can get onResult(boolean) from a mapped handler and also
     * the no-argument onResult() from afterResponse.
     */
    public void loadPlanInfo(final Activity activity,final ResultCallback callback,String productId) {
        LoadingHelper.getInstance().show(activity);
        String reqParam = String.format("{\"ver\":\"%s\" , \"source\":\"%s\" , \"productId\":\"%s\"}", "1.0", "android", productId);

        ReservedPlanRequests.loadReservedPlanInfo(UrlBuilder.buildParams(reqParam), new ResponseCallback<ReservedPlanInfoJsonModel>(activity) {
            @Override
            public void onMappFailure(ReservedPlanInfoJsonModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            void handleFailure(ReservedPlanInfoJsonModel planInfoJsonModel, ResponseInfo info) {
                planInfo = planInfoJsonModel;
                if(callback!=null){
                    callback.onResult(false);
                }
            }

            @Override
            public void onMappSuccess(ReservedPlanInfoJsonModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            void handleSuccess(ReservedPlanInfoJsonModel planInfoJsonModel, ResponseInfo info) {
                planInfo = planInfoJsonModel;

                if(callback!=null){
                    callback.onResult(true);
                }

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
                if(callback!=null)
                callback.onResult();
            }
        });
    }
}
