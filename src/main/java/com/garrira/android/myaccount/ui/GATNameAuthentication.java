/*
 * Runs the first step of a non-mainland real-name check: the user types a name and picks region,
 * sex and birth date from pickers. Each change calls onFormChanged, which enables the next button
 * only when all four values are non-empty. Pressing next sends the step-1 JSON from getAuthUrl
 * through the inherited submitRealNameAuth. onAuthResult then opens GATPassportAuthentication with
 * the returned step id, date, region code and filtered examples. Picker options are built in
 * onViewCreated, and the confirmed indexes are kept so each picker reopens on the last choice.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.Gender;
import com.garrira.android.myaccount.util.RegionCode;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.common.util.DatePicker2;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.util.SoftInputManage;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GATNameAuthentication extends AuthBaseFragment implements View.OnClickListener {
    private CustomEditItem nameInput;
    private LeftGravityTextItem regionItem;
    private LeftGravityTextItem sexItem;
    private Button nextButton;
    private ArrayList<String> regionOptions = new ArrayList<String>();
    private ArrayList<String> sexOptions = new ArrayList<String>();
    /**
     * Sets the upper bound of the birth-date picker. It is read from a Shanghai calendar in
     * onViewCreated.
     */
    private int currentYear;
    /**
     * Holds the date preselected when the picker opens and, after a confirm, the last chosen date,
     * in the string form the picker returns.
     */
    private String birthDate = "1980-01-01";
    private TextView switchMainlandAuth;
    /**
     * Positions last confirmed in the region and sex pickers, used to preselect them when a picker
     * reopens. Both start at the first option.
     */
    private int regionIndex = 0;
    private int sexIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gat_name_authentication_layout, null);
        setBackCustomTag("firstStep");
        this.container = (RelativeLayout) view.findViewById(R.id.root_view);
        nameInput = (CustomEditItem) view.findViewById(R.id.name);
        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onFormChanged();
            }
        });
        nameInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameInput.getEditText().setFocusableInTouchMode(true);
                return false;
            }
        });
        // The name field starts unfocusable and regionItem takes focus, so the screen opens
        // without the name field focused. The touch listener above makes the field focusable again
        // once it is touched.
        nameInput.getEditText().setFocusable(false);
        regionItem = (LeftGravityTextItem) view.findViewById(R.id.cert_from);
        sexItem = (LeftGravityTextItem) view.findViewById(R.id.sex);
        infoItem = (LeftGravityTextItem) view.findViewById(R.id.birth_date);

        regionItem.setOnClickListener(this);
        regionItem.requestFocus();
        sexItem.setOnClickListener(this);
        infoItem.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        switchMainlandAuth = (TextView) view.findViewById(R.id.switch_main_land_auth);
        switchMainlandAuth.setOnClickListener(this);


        TitleView titleBar = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleBar);
        return view;
    }

    @Override
    String getAuthUrl() {
        // Step 1 is sent with an empty stepId and submit "false". Region and sex are converted
        // from the text shown in their rows, and birthday is the shown text itself, so these rows
        // must show exactly the strings the pickers set.
        JSONObject object = new JSONObject();
        try {
            object.put("step", "1");
            object.put("stepId", "");
            object.put("submitType", "0");
            object.put("region", RegionCode.numericCodeByDisplayName(regionItem.getRightTextView().getText().toString()));
            object.put("cnName", nameInput.getEditString());
            object.put("sex", Gender.codeByDisplayName(sexItem.getRightTextView().getText().toString()));
            object.put("birthday", infoItem.getRightTextView().getText().toString());
            object.put("submit", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // object is always a JSONObject here, so the instrumentation toString branch is the one
        // taken.
        return object instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(object) : object.toString();
    }

    @Override
    protected void onFormChanged() {
        // Reads the shown text of each row rather than the stored indexes, so a row counts only
        // once it displays a value.
        if (StringUtils.isNotEmpty(nameInput.getEditString()) &&
                StringUtils.isNotEmpty(sexItem.getRightTextView().getText().toString()) &&
                StringUtils.isNotEmpty(infoItem.getRightTextView().getText().toString()) &&
                StringUtils.isNotEmpty(regionItem.getRightTextView().getText().toString())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    void onAuthResult(GATRealNameAuthJsonDataModel resp) {
        if (resp != null){
            Bundle bundle = new Bundle();
            bundle.putString("stepId",resp.stepId);
            bundle.putString("currentDate",resp.currentDate);
            // currentKey is derived from the shown region name only after the response arrives.
            // The examples are filtered by that key with "2" and put into the bundle as an
            // ArrayList alongside stepId, currentDate and regionCode.
            currentKey = RegionCode.codeByDisplayName(regionItem.getRightTextView().getText().toString());
            bundle.putString("regionCode",currentKey);
            bundle.putSerializable("examples", (ArrayList) filterExamples(resp.exampleImages,currentKey,"2"));
            JumpRouter.from(this).extras(bundle).jumpTo(GATPassportAuthentication.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Options are added in the order TW, HK, MC and male, female. Picker positions index into
        // these lists.
        regionOptions.add(RegionCode.TW.getDisplayName());
        regionOptions.add(RegionCode.HK.getDisplayName());
        regionOptions.add(RegionCode.MC.getDisplayName());
        sexOptions.add(Gender.MALE.getDisplayName());
        sexOptions.add(Gender.FEMALE.getDisplayName());

        // currentYear caps the birth-date picker's year range.
        currentYear = CalendarUtils.getYear(CalendarUtils.getShanghaiCalendar());
    }


    /**
     * 选择出生日期时间对话框
     */
    private void showBirthDatePicker() {
        // Offers years from 1900 through currentYear. Confirming stores the date, shows it in the
        // row and rechecks the form; cancelling changes nothing.
        DatePicker2.create(getActivity(), container)
                .title("出生日期")
                .startYear(1900)
                .endYear(currentYear)
                .selectedDate(birthDate)
                .listener(new DatePicker2.DateCallback() {
                    @Override
                    public void onSelected(String explodedTime) {
                        birthDate = explodedTime;
                        infoItem.setRightText(explodedTime);
                        onFormChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Every click hides the keyboard and makes the name field unfocusable unless it was the
        // clicked view.
        SoftInputManage.hideKeyboard(getActivity());
        if (R.id.name == v.getId()) {
            nameInput.getEditText().requestFocus();
        } else {
            nameInput.getEditText().setFocusable(false);
        }

        if (R.id.cert_from == v.getId()) {
            showRegionPicker();
        } else if (R.id.sex == v.getId()) {
            showSexPicker();
        } else if (R.id.birth_date == v.getId()) {
            showBirthDatePicker();
        } else if (R.id.btn_next == v.getId()) {
            // No local check runs before submitRealNameAuth; the button can only be pressed once
            // onFormChanged has enabled it. The tracking event carries the numeric code of the
            // shown region.
            submitRealNameAuth();
            trackEvent("next",RegionCode.numericCodeByDisplayName(regionItem.getRightTextView().getText().toString()));
        } else if (R.id.switch_main_land_auth == v.getId()) {
            // Leaves this flow for the mainland ID check through an app URL with needlogin=1.
            JumpRouter.openUrl(getActivity(), "app://investprepare?needlogin=1");
            trackEvent("mainland_ID_auth");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows the region list preselected at regionIndex. Confirming stores the new position, shows
     * that option's name and rechecks the form; only the first position argument is used.
     */
    private void showRegionPicker() {
        PickerHelper.create(getActivity(), container)
                .title("证件归属地")
                .selectedIndex(regionIndex)
                .options(regionOptions).listener(new PickerHelper.PickerCallback() {

                    @Override
                    public void onConfirm(int optionPosition1, int optionPosition2, int optionPosition3) {
                        regionIndex = optionPosition1;
                        regionItem.setRightText((CharSequence) regionOptions.get(optionPosition1));
                        onFormChanged();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn pickerColumn, int index) {
                        return null;
                    }
                });
    }


    /**
     * Works like the region picker, but over sexOptions with sexIndex as the preselected position.
     */
    private void showSexPicker() {
        PickerHelper.create(getActivity(), container)
                .title("性别")
                .selectedIndex(sexIndex)
                .options(sexOptions).listener(new PickerHelper.PickerCallback() {

                    @Override
                    public void onConfirm(int optionPosition1, int optionPosition2, int optionPosition3) {
                        sexIndex = optionPosition1;
                        sexItem.setRightText((CharSequence) sexOptions.get(optionPosition1));
                        onFormChanged();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn pickerColumn, int index) {
                        return null;
                    }
                });
    }

    @Override
    public String getScreenName() {
        // Returns the same screen name in every state.
        return "Non-mainland_auth_select_area";
    }

}
