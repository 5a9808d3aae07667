/*
 * Lets the user pick manual services. Once the view exists, it asks the repository for a pre-check
 * list and adds one checkbox row per returned service. Each choice is tracked as "1" or "0" in
 * selectedServices, keyed by service type. Pressing next either routes to the phone-change screen
 * with the choices as JSON, or uploads them together with userName and entry. When the upload
 * reply asks for a payment check, a payment activity is launched. onResume then reads its result,
 * confirming it with the server if needed, and opens the upload page with result code "0", "1" or
 * "2".
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.url.xml.XmlElement;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.navigation.ManualServiceApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ManualServiceSelectFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private ManualServiceApi repository;
    private String           entry;
    private String           services;
    private String           userName;
    /**
     * Upload reply kept while the payment activity is open. onResume acts only while it is
     * non-null, and openUploadPage clears it, so one payment result is handled once.
     */
    private ManualServiceUploadModel uploadModel;

    /**
     * Service type to value. It is seeded with the pre-check values, overwritten with "1" or "0"
     * as boxes change, and every entry is sent when next is pressed.
     */
    private Map<String, String> selectedServices;

    /**
     * Builds the same Bundle as createArguments; the keys must match those read in onCreate.
     */
    public static Bundle buildArguments(String entry, String services, String userName) {
        return createArguments(entry, services, userName);
    }

    public static Bundle createArguments(String entry, String services, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("entry", entry);
        bundle.putString("services", services);
        bundle.putString("userName", userName);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, entry, services and userName stay null and are passed on to the
        // requests as null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            entry = bundle.getString("entry");
            services = bundle.getString("services");
            userName = bundle.getString("userName");
        }
        repository = new ManualServiceApi();

    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_maual_service_select, container);
        titleView.setTitle("人工服务");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        lineLayout = (LuFormLayout) view.findViewById(R.id.line_layout);
        loginLayout = view.findViewById(R.id.login_layout);
        securityLayout = view.findViewById(R.id.security_layout);
        phoneLayout = view.findViewById(R.id.phone_layout);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        // The pre-check starts only after the views are bound, because its callback adds rows to
        // lineLayout and changes nextButton.
        loadPreCheck();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            // This runs only when returning with a pending upload that required the payment check,
            // that is, after startChinaPay launched the payment activity.
            if (uploadModel != null && uploadModel.checkStatus.needChinaPayCheck) {
                String payResult = Utils.getPayResult();
                if (StringUtils.isNotEmpty(payResult)) {
                    try {
                        // The payment result is a run of XML elements, so it is wrapped in one
                        // root before XmlElement parses it.
                        String xml = "<xml>" + payResult + "</xml>";
                        XmlElement xmlElement = new XmlElement(xml);
                        String respCode = xmlElement.getChildText("respCode");
                        // A missing respCode, or any value other than "0000", opens the upload
                        // page with "2". Only "0000" goes on to server confirmation.
                        if (!StringUtils.isNotEmpty(respCode) || !"0000".equals(respCode)) {
                            openUploadPage(uploadModel, "2");
                        } else {
                            checkUnionPayResult();
                        }
                    } catch (SAXException e) {
                        // On a parse failure the error is only logged: uploadModel stays set and
                        // no page opens.
                        e.printStackTrace();
                    }
                } else {
                    // An empty payment result counts as failure, code "2".
                    openUploadPage(uploadModel, "2");
                }
            }
        }

        // CPGlobaInfo.init runs on every resume unless the phone-change service is currently
        // marked "1".
        if (!"1".equals(selectedServices.get("changePhoneNum"))) {
            CPGlobaInfo.init();
        }
    }

    private void checkUnionPayResult() {
        // The body is built by string formatting with flowId and userName inserted as given;
        // flowId F1 and userName u give {"type":"ARTI_SERVICE","flowId":"F1","userName":"u"}.
        String params = String.format("{\"type\":\"ARTI_SERVICE\",\"flowId\":\"%s\",\"userName\":\"%s\"}", uploadModel.checkStatus.flowId, userName);
        repository.payUnionResult(params, new ManualServiceApi.ResultCallback<ManualServicePayUnionResultModel, Activity>() {
            @Override
            public void notifyResult(ManualServicePayUnionResultModel model, boolean success) {
                // Only a successful call whose resultId is "00" maps to code "1". A failed call, a
                // null model or any other id maps to "2".
                if (success && model != null && "00".equals(model.resultId)) {
                    openUploadPage(uploadModel, "1");
                } else {
                    openUploadPage(uploadModel, "2");
                }
            }

            @Override
            public Activity getActivity() {
                return ManualServiceSelectFragment.this.getActivity();
            }
        });
    }

    /**
     * Bound in ensureUI. Service rows are added to lineLayout, and nextButton's enabled state
     * follows the pre-check and the checkbox listeners.
     */
    public LuFormLayout lineLayout;
    public View loginLayout;
    public View securityLayout;
    public View phoneLayout;
    public Button nextButton;

    private void loadPreCheck() {
        // The map must exist before the request, because the callback, the checkbox listeners,
        // onClick and onResume all read or write it.
        if (selectedServices == null) {
            selectedServices = new HashMap<>();
        }
        repository.preCheckServices(entry, services, userName, new ManualServiceApi.ResultCallback<ManualServicePreCheckModel, Activity>() {

            @Override
            public void notifyResult(ManualServicePreCheckModel model, boolean success) {
                if (success) {
                    showArtificalServices(model);
                }

            }

            @Override
            public Activity getActivity() {
                return ManualServiceSelectFragment.this.getActivity();
            }
        });
    }

    private void showArtificalServices(ManualServicePreCheckModel model) {
        // With no reply or no service list, this returns before lineLayout and nextButton are made
        // visible.
        if (model == null || model.artificalServices == null) {
            return;
        }
        // enableNext stays true only if no row has status "01", "10" or "11". needCheck turns true
        // once any row has "10" or "11", and it alone sets next's initial enabled state.
        boolean enableNext = true;
        boolean needCheck = false;
        for (int i = 0, size = model.artificalServices.size(); i < size; i++) {
            ManualServicePreCheckModel.ArtificalServicesEntity entry = model.artificalServices.get(i);
            // The server's value seeds the selection, so a service it marks "1" is submitted even
            // if its box is never touched.
            selectedServices.put(entry.type, entry.value);
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.manual_service_item, null);
            lineLayout.addView(itemView);
            final TextView titleView = (TextView) itemView.findViewById(R.id.title);
            final TextView desView = (TextView) itemView.findViewById(R.id.des);
            desView.setText(entry.desc);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            // The entity rides on the checkbox tag so the listener can read this row's status.
            checkBox.setTag(entry);
            if ("00".equals(entry.status)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The title and a fixed suffix get separate colours: for title "A", the builder
                // holds "A  " (start 3), and the suffix spans from 3 to the end.
                builder.append(entry.title + "  ");
                int start = builder.length();
                builder.append("审核中");
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_common_2)), 0, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
                desView.setTextColor(getResources().getColor(R.color.color_common_2));
                // A status "00" row is shown unchecked and cannot be toggled.
                checkBox.setChecked(false);
                checkBox.setClickable(false);
                checkBox.setButtonDrawable(R.drawable.circle_select_unchange1);
            } else {
                // A status "01" row starts unchecked but is toggleable, so it enables next only
                // once ticked.
                if ("01".equals(entry.status)) {
                    titleView.setText(entry.title);
                    checkBox.setChecked(false);
                    checkBox.setClickable(true);
                    checkBox.setButtonDrawable(R.drawable.circle_checkbox_selector);
                    if (enableNext) {
                        enableNext = false;
                    }
                } else if ("10".equals(entry.status)) {
                    enableNext = false;
                    needCheck = true;
                    titleView.setText(entry.title);
                    checkBox.setChecked(true);
                    checkBox.setClickable(false);
                    checkBox.setButtonDrawable(R.drawable.circle_select_unchange2);
                } else if ("11".equals(entry.status)) {
                    enableNext = false;
                    needCheck = true;
                    titleView.setText(entry.title);
                    checkBox.setChecked(true);
                    checkBox.setClickable(true);
                    checkBox.setButtonDrawable(R.drawable.circle_checkbox_selector);
                }
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ManualServicePreCheckModel.ArtificalServicesEntity entity = (ManualServicePreCheckModel.ArtificalServicesEntity) checkBox.getTag();
                    // Statuses "00" and "10" force the recorded value to "0" and "1" whatever the
                    // box reports.
                    if ("00".equals(entity.status)) {
                        b = false;
                    } else if ("10".equals(entity.status)) {
                        b = true;
                    }
                    if (selectedServices != null) {
                        selectedServices.put(entity.type, b ? "1" : "0");
                    }
                    // After an untick, next stays enabled if any entry is still "1", including
                    // other rows and values seeded from the pre-check; otherwise it is disabled.
                    if (!b) {
                        for (Map.Entry<String, String> entry2 : selectedServices.entrySet()) {
                            if ("1".equals(entry2.getValue())) {
                                nextButton.setEnabled(true);
                                return;
                            }
                        }
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row toggles the box only when it is clickable, so "00" and "10"
                    // rows ignore taps.
                    if (checkBox.isClickable()) {
                        checkBox.performClick();
                    }
                }
            });

        }
        // No service could be selected: grey out the next button
        if (enableNext) {
            nextButton.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
        }
        nextButton.setEnabled(needCheck);
        nextButton.setVisibility(View.VISIBLE);
        lineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            Map<String, Object> map = new HashMap<>();
            map.put("category", "manual_mode_scope");
            map.put("title", "next");
            // Logs the next press under this screen's name before either branch runs.
            EventTracker.trackEvent("category", "title", null, null, map);

            // When the phone-change service is "1", all choices go as a JSON object, with entry,
            // to the phone-change screen, and no upload happens here.
            if ("1".equals(selectedServices.get("changePhoneNum"))) {
                try {
                    JSONObject object = new JSONObject();
                    for (Map.Entry<String, String> entry : selectedServices.entrySet()) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                    JumpRouter.from(getActivity()).withArguments(ManualServiceModifyPhoneFragment.createArguments(object.toString(), entry)).open(ManualServiceModifyPhoneFragment.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The upload body is hand-built JSON in HashMap iteration order, with userName and
                // entry appended: {a=1,b=0}, u and e give
                // {"a":"1","b":"0","userName":"u","entry":"e"}.
                StringBuilder params = new StringBuilder("{");
                Iterator<Map.Entry<String, String>> iterator = selectedServices.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (params.length() > 1) {
                        params.append(",");
                    }
                    params.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
                }
                params.append(",\"userName\":\"").append(userName).append("\",\"entry\":\"").append(entry).append("\"}");

                repository.uploadServiceData(params.toString(), new ManualServiceApi.ResultCallback<ManualServiceUploadModel, Activity>() {
                    @Override
                    public void notifyResult(ManualServiceUploadModel model, boolean success) {

                        if (success) {
                            // Stored before the payment activity starts, so onResume can act on it
                            // when the user returns.
                            uploadModel = model;
                            if(model.checkStatus.needChinaPayCheck) {
                                // If the payment cannot start because merchant data is missing,
                                // the flow goes straight to the upload page with "2". Without a
                                // payment check it uses "0".
                                if(!startChinaPay(model)) {
                                    openUploadPage(model, "2");
                                }
                            }else {
                                openUploadPage(model, "0");
                            }
                        }
                    }

                    @Override
                    public Activity getActivity() {
                        return ManualServiceSelectFragment.this.getActivity();
                    }
                });
            }
        }
    }

    private void openUploadPage(ManualServiceUploadModel model, String resultCode) {
        // Clearing uploadModel first stops a later onResume from handling the same payment again.
        uploadModel = null;
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : selectedServices.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            JumpRouter.from(getActivity()).withArguments(ManualServiceUploadFragment.createArguments(model, null, object.toString(), userName, resultCode, ManualServiceSelectFragment.class)).open(ManualServiceUploadFragment.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean startChinaPay(ManualServiceUploadModel model) {
        // Returns false and launches nothing when the payment info or its merchantId is missing.
        if (model == null || model.unionPayInfo == null || model.unionPayInfo.merchantId == null) {
            return false;
        }
        // The payment library is given this app's package name before its activity is launched.
        Utils.setPackageName(GlobalApp.getApp().getPackageName());
        Intent intent = new Intent(getActivity(), Initialize.class);

        // Request XML is passed as the "xml" extra. env is TEST or PRODUCT from a debug flag, and
        // the other fields are copied from unionPayInfo.
        String xml =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<CpPay application=\"LunchPay.Req\">" +
                        "<env>" + (DebugConfig.unusedFlagD ? "TEST" : "PRODUCT") + "</env>" +
                        "<merchantId>" + model.unionPayInfo.merchantId + "</merchantId>" +
                        "<merchantOrderId>" + model.unionPayInfo.merchantOrderId + "</merchantOrderId>" +
                        "<merchantOrderTime>" + model.unionPayInfo.merchantOrderTime + "</merchantOrderTime>" +
                        "<orderKey>" + model.unionPayInfo.orderKey + "</orderKey>" +
                        "<sign>" + model.unionPayInfo.sign +  "</sign>" +
                    "</CpPay>";
        intent.putExtra("xml", xml);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public String getScreenName() {
        // The same name is used as the analytics category in onClick.
        return "manual_mode_scope";
    }
}
