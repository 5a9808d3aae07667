/*
 * Drives a screen for booking or rescheduling a consultation. onCreate reads the mode and an id
 * from the fragment arguments. Each time the view appears, loadAppointment fetches the form, and
 * bindAppointment fills the labels and stores the keys needed later. The consultation-type picker
 * and the time popup set advisoryType and scheduleId, and those two values decide whether submit
 * is enabled. Submitting checks the mobile number, ensures login and calls getQueuePageInfo; on
 * success it calls createAppointment or updateAppointment, and a successful reply opens
 * ConsultantAppointmentSuccessFragment.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.image.ImageDisplayer;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.consultant.presenter.ConsultantApi;
import com.garrira.android.v2.app.consultant.ui.widget.ConsultSelectTimePopup;
import com.garrira.android.v2.app.consultant.ui.widget.ScrollEditText;
import com.garrira.android.v2.app.myaccount.ui.widget.StatusHeaderView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the time popup (onSelected/onCancel) and for response codes
 * (onPreHandleHttpCode), besides serving as the pullable container's pull listener.
 */
public class ConsultantAppointmentFragment extends GarriraPullableFragment implements ResponseHandler.ResponseListener, PullableViewGroup.PullListener, ConsultSelectTimePopup.Listener {

    private ViewGroup rootView;

    private RelativeLayout selectTimeContainer;
    private TextView consultTypeTipsView;
    private TextView reservationTypeView;
    private TextView agentNameView;
    private TextView restCommentWordsView;
    private TextView selectedConsultTypeView;
    private TextView selectedConsultTimeView;
    private IconFontTextView selectTimeArrow;
    private ScrollEditText commentEditText;
    private ScrollView scrollView;
    private StatusHeaderView headerView;
    private Button submitButton;

    private RelativeLayout selectConsultTypeContainer;
    private RelativeLayout mobileContainer;
    private EditText mobileEditText;
    private View mobileDivider;

    /**
     * Used as the title for both the time popup and the consultation-type picker; it keeps its
     * previous value when the form returns an empty title.
     */
    private String scheduleTitle;
    /**
     * Set only by onSelected from the time popup, so it is empty until the user picks a slot,
     * including in UPDATE mode.
     */
    private String scheduleId;
    /**
     * Parallel to consultTypes once bindAppointment has sorted and rebuilt it: index i here is the
     * display value of consultTypes.get(i), which is what lets the picker's index select a bean.
     */
    private List<String> consultTypeValues = new ArrayList<>();
    private String reservationType;
    private String agentId;

    private List<ConsultantSelectTimeJsonModel.ConsultDatesBean> consultDates = new ArrayList<>();
    /**
     * Key of the chosen consultation type, taken from the picker or from the reservation detail in
     * UPDATE mode; submitted as advisoryType.
     */
    private String advisoryType;
    private List<ConsultantAppointmentJsonModel.ConsultTypesBean> consultTypes = new ArrayList<>();

    private String type;
    private String appointmentId;
    private String from;

    /**
     * True while a time popup is open; loadConsultDates will not open a second one until
     * onSelected or onCancel clears it.
     */
    private boolean datesLoaded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present. "UPDATE" reads the appointment "id"; any other
        // non-empty type reads "agentId"; an empty type reads neither, and the later mode checks
        // then match nothing.
        type = getArguments().getString("type");
        if (!TextUtils.isEmpty(type)) {
            from = getArguments().getString("from");
            if ("UPDATE".equals(type)) {
                appointmentId = getArguments().getString("id");
            } else {
                agentId = getArguments().getString("agentId");
            }
        }
    }


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so nothing appears until the view is added to the container
        // at the end of this method, after every lookup and listener is in place.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_consultant_appointment, null);

        selectTimeContainer = (RelativeLayout) rootView.findViewById(R.id.relative_select_time_container);
        selectConsultTypeContainer = (RelativeLayout) rootView.findViewById(R.id.relative_select_consultant_type);

        consultTypeTipsView = (TextView) rootView.findViewById(R.id.txt_consult_type_tips);
        reservationTypeView = (TextView) rootView.findViewById(R.id.txt_reservationType);
        agentNameView = (TextView) rootView.findViewById(R.id.txt_agentname);
        restCommentWordsView = (TextView) rootView.findViewById(R.id.txt_rest_comment_words);
        selectedConsultTypeView = (TextView) rootView.findViewById(R.id.txt_selected_consult_type);
        selectedConsultTimeView = (TextView) rootView.findViewById(R.id.txt_selected_consult_time);
        selectTimeArrow = (IconFontTextView) rootView.findViewById(R.id.right_arrow_select_time);
        commentEditText=(ScrollEditText)rootView.findViewById(R.id.edit_comment);
        headerView=(StatusHeaderView)rootView.findViewById(R.id.head_img);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit_appointment);
        mobileContainer = (RelativeLayout) rootView.findViewById(R.id.relative_input_mobile_container);
        mobileEditText = (EditText) rootView.findViewById(R.id.relative_input_mobile_container_edit_text);
        mobileDivider = rootView.findViewById(R.id.relative_input_mobile_container_divider);

        selectTimeContainer.setOnClickListener(clickListener);
        selectConsultTypeContainer.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        scrollView = (ScrollView) rootView.findViewById(R.id.vertical_scroll);
        // The watcher keeps the remaining-characters label in step with the comment box.
        commentEditText.addTextChangedListener(commentWatcher);
        commentEditText.setParentScrollView(scrollView);
        setRefreshMode(-1);
        pullableViewGroup.setmPullListener(this);
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    default:
                        break;
                }
            }
        });

        initTitle();

        // bind may return null, so the keyboard listener is attached only when it does not.
        SoftInputScroller softInputScroller = SoftInputScroller.bind(commentEditText, submitButton, DensityUtil.dp2px(20));

        if (softInputScroller != null) {
            softInputScroller.setKeyboardListener(new SoftKeyboardListener.KeyboardListener() {
                @Override
                public void onKeyboardVisibilityChanged(View mRootView, boolean visible, int height) {
                }
            });
        }

        // Adding last means the view becomes visible only once it is fully set up.
        container.addView(rootView);
    }


    private void initTitle() {
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("预约咨询");
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            GarriraUtils.postDoubleClick(getActivity(), 450);
            // Picking a time hides the keyboard and always requests fresh dates from the server;
            // the popup is opened from that response, not straight from the click.
            if (v.getId() == R.id.relative_select_time_container) {
                SoftInputManage.hideKeyboard(getActivity());
                loadConsultDates(agentId);
            } else if (v.getId() == R.id.relative_select_consultant_type) {
                SoftInputManage.hideKeyboard(getActivity());
                showConsultTypePicker();
            } else if (v.getId() == R.id.btn_submit_appointment) {
                submitAppointment();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 加载预约表单信息
     *
     * @param type
     *     CREATE 或 UPDATE
     */
    private void loadAppointment(String type) {
        // The request body depends on the mode: CREATE sends agentId and UPDATE sends the
        // appointment id. Any other value sends an empty JSON object.
        LoadingHelper.getInstance().show(getActivity());
        JSONObject paramJo = new JSONObject();
        try {
            if ("CREATE".equals(type)) {
                paramJo.put("type", "CREATE");
                paramJo.put("agentId", agentId);
            } else if ("UPDATE".equals(type)) {
                paramJo.put("type", "UPDATE");
                paramJo.put("id", appointmentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the success path binds data; failure leaves the current fields untouched.
        ConsultantApi.getAppointmentForm(UrlBuilder.buildJsonParams(paramJo), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((ConsultantAppointmentJsonModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((ConsultantAppointmentJsonModel) jsonModel, info);
            }

            public void handleSuccess(ConsultantAppointmentJsonModel response, ResponseInfo info) {
                bindAppointment(response);
            }

            public void handleFailure(ConsultantAppointmentJsonModel response, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // The loading indicator is dismissed and the refresh completed in afterResponse,
                // so both are tied to the end of the request rather than to its success.
                LoadingHelper.getInstance().dismiss(ConsultantAppointmentFragment.this.getActivity());
                pullableViewGroup.onRefreshComplete();
            }
        });

    }

    /**
     * 重新选择时间
     *
     * @param agentId
     *     理财规划师的agentid
     */
    private void loadConsultDates(String agentId) {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject paramJo = new JSONObject();
        try {
            paramJo.put("agentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConsultantApi.getSelectTime(UrlBuilder.buildJsonParams(paramJo), new ResponseCallback(getActivity()) {
            public void handleSuccess(ConsultantSelectTimeJsonModel response, ResponseInfo info) {
                // A day count of zero means no picker: the server's display text is shown in the
                // time label, the arrow is hidden, the label is pinned right with a 15dp margin
                // and made unclickable.
                if(response.getConsultableDayNum() == 0){
                    selectedConsultTimeView.setText(response.getConsultableDayDisplay());
                    selectedConsultTimeView.setTextColor(Color.parseColor("#FC7946"));
                    selectTimeArrow.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedConsultTimeView.getLayoutParams();
                    params.setMargins(0,0, DensityUtil.dp2px(15),0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    selectedConsultTimeView.setClickable(false);
                }else  {
                // The dates are stored on every successful reply, but the popup opens only when
                // none is already showing, so repeated taps while it is open just refresh
                // consultDates.
                consultDates = response.getConsultDates();
                if (!isDatesLoaded()) {
                showDatePicker();
                }
                }
            }

            public void handleFailure(ConsultantSelectTimeJsonModel response, ResponseInfo info) {
            }


            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((ConsultantSelectTimeJsonModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((ConsultantSelectTimeJsonModel) jsonModel, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantAppointmentFragment.this.getActivity());
            }
        });

    }

    /**
     * A null form is ignored. Each field replaces the stored value only when the reply carries it,
     * so missing parts keep what an earlier load set.
     */
    private void bindAppointment(ConsultantAppointmentJsonModel entity) {
        if (entity != null) {
            if (entity.getReservationType() != null && !TextUtils.isEmpty(entity.getReservationType().getKey())) {
                reservationType = entity.getReservationType().getKey();
            }

            if (entity.getConsultTypes() != null) {
                consultTypes = entity.getConsultTypes();
            }

            if (!TextUtils.isEmpty(entity.getReservationScheduleTitle())) {
                //选择时间窗口的标题
                scheduleTitle = entity.getReservationScheduleTitle();
            }
            // Sorting and then rebuilding consultTypeValues keeps the two lists aligned. For
            // example, keys "B" then "A" become A then B, so picker index 0 now maps to the bean
            // with key "A".
            Collections.sort(consultTypes, new ConsultTypeKeyComparator());
            consultTypeValues.clear();
            for (ConsultantAppointmentJsonModel.ConsultTypesBean consultTypesBean : consultTypes) {
                consultTypeValues.add(consultTypesBean.getValue());
            }
            consultTypeTipsView.setText(entity.getConsultTypeTips());
            if (entity.getReservationType() != null) {
                reservationTypeView.setText(entity.getReservationType().getValue());
            }
            agentNameView.setText(entity.getAgentName());

            ImageDisplayer.with(headerView).holderImage(R.drawable.agent_default_icon).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(entity.getHeadUrl());
            // In UPDATE mode the saved detail overrides agentId (a blank becomes ""),
            // advisoryType, reservationType and the remark. The type label is set from the bean
            // whose key matches advisoryType. scheduleId is not restored here.
            if (type.equals("UPDATE") && entity.getReservationDetail() != null) {
                ConsultantAppointmentJsonModel.ReservationDetailBean detailBean = entity.getReservationDetail();
                agentId = TextUtils.isEmpty(detailBean.getAgentId()) ? "" : detailBean.getAgentId();
                advisoryType = detailBean.getAdvisoryType();
                reservationType = detailBean.getReservationType();
                commentEditText.setText(detailBean.getRemark());
                for (ConsultantAppointmentJsonModel.ConsultTypesBean consultTypesBean : consultTypes) {
                    if (advisoryType.equals(consultTypesBean.getKey())) {
                        selectedConsultTypeView.setText(consultTypesBean.getValue());
                        selectedConsultTypeView.setTextColor(Color.parseColor("#13334D"));
                    }
                }
            }

            // The mobile row and its divider are shown or hidden together; when shown, the field
            // is either prefilled or explicitly cleared, so a reload never leaves stale input.
            if (entity.isMobileNoVisible()) {
                mobileContainer.setVisibility(View.VISIBLE);
                mobileDivider.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty((CharSequence) entity.getExMobileNo())) {
                    mobileEditText.setText(entity.getExMobileNo());
                } else {
                    mobileEditText.setText("");
                }
            } else {
                mobileContainer.setVisibility(View.GONE);
                mobileDivider.setVisibility(View.GONE);
            }
        }

    }

    private void submitAppointment() {
        // An empty mobile field passes; a non-empty one must be exactly 11 digits. For example,
        // "1380013800" (10 digits) shows the toast and stops the submit, while "" goes on.
        if (mobileEditText.getText() != null && StringUtils.isNotEmpty((CharSequence) mobileEditText.getText().toString()) && !mobileEditText.getText().toString().matches("^\\d{11}$")) {
            Toasts.showText("请输入11位的大陆手机号码");
            return;
        }
        if (!GlobalApp.user.isLoggedIn()) {
            // When not logged in, submission continues only if the login page reports resultCode
            // 1; any other result abandons it.
            LoginNavigator.openLoginPage(getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1) {
                        checkLoginAndSubmit(true, ConsultantAppointmentFragment.this.getActivity());
                    }
                }

                public String getLoginTag() {
                    return null;
                }
            });
        } else {
            checkLoginAndSubmit(true, getActivity());
        }
    }

    /**
     * 点击提交按钮，预约
     */

    public void checkLoginAndSubmit(boolean isShowLoadingDialog, final Activity activity) {
        if (isShowLoadingDialog) {
            LoadingHelper.getInstance().show(activity);
        }
        JSONObject json = new JSONObject();
        ConsultantApi.getQueuePageInfo(UrlBuilder.buildJsonParams(json), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                LoadingHelper.getInstance().dismiss(activity);
                if ("CREATE".equals(type)) {
                    createAppointment(false);
                } else if ("UPDATE".equals(type)) {
                    updateAppointment();
                }
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onFailure(NetResponse response) {
                LoadingHelper.getInstance().dismiss(activity);
            }


        });
    }


    /**
     * The force flag is sent as "Y" or "N"; false is used from a normal submit and true from the
     * response-code handler. exMobileNo is always included, as "" when the field is blank.
     */
    private void createAppointment(boolean isForce) {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject paramJo = new JSONObject();
        try {
            paramJo.put("scheduleId", scheduleId);
            paramJo.put("agentId", agentId);
            paramJo.put("advisoryType", advisoryType);
            paramJo.put("reservationType", reservationType);
            paramJo.put("remark", commentEditText.getText().toString());
            paramJo.put("force", isForce ? "Y" : "N");
            if (mobileEditText.getText() != null && StringUtils.isNotEmpty((CharSequence) mobileEditText.getText().toString())) {
                paramJo.put("exMobileNo", mobileEditText.getText().toString());
            } else {
                paramJo.put("exMobileNo", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConsultantApi.submitAppointment(UrlBuilder.buildJsonParams(paramJo), new ResponseCallback(getActivity()) {

            // The success page gets agentId under "id", not an appointment id, together with the
            // title, agent name, time text and tips from the reply.
            public void handleSuccess(ConsultantAppointmentSuccessJsonDataModel response, ResponseInfo info) {
                Bundle args = new Bundle();
                args.putString("id", agentId);
                args.putString("title", response.getTitle());
                args.putString("agentname", response.getAgentName());
                args.putString("timedisplay", response.getTimeDisaply());
                args.putString("tips", response.getTips());
                JumpRouter.with(ConsultantAppointmentFragment.this.getActivity()).setArguments(args).open(ConsultantAppointmentSuccessFragment.class);
            }

            public void handleFailure(ConsultantAppointmentSuccessJsonDataModel response, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((ConsultantAppointmentSuccessJsonDataModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((ConsultantAppointmentSuccessJsonDataModel) jsonModel, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantAppointmentFragment.this.getActivity());
            }
        });
    }

    /**
     * Reschedule sends the same fields as creation, minus force, plus the appointment id read from
     * the arguments.
     */
    private void updateAppointment() {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject paramJo = new JSONObject();
        try {
            paramJo.put("scheduleId", scheduleId);
            paramJo.put("id", appointmentId);
            paramJo.put("agentId", agentId);
            paramJo.put("advisoryType", advisoryType);
            paramJo.put("reservationType", reservationType);
            paramJo.put("remark", commentEditText.getText().toString());
            if (mobileEditText.getText() != null && StringUtils.isNotEmpty((CharSequence) mobileEditText.getText().toString())) {
                paramJo.put("exMobileNo", mobileEditText.getText().toString());
            } else {
                paramJo.put("exMobileNo", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConsultantApi.rescheduleAppointment(UrlBuilder.buildJsonParams(paramJo), new ResponseCallback(getActivity()) {

            public void handleSuccess(ConsultantAppointmentSuccessJsonDataModel response, ResponseInfo info) {
                Bundle args = new Bundle();
                args.putString("id", agentId);
                args.putString("title", response.getTitle());
                args.putString("agentname", response.getAgentName());
                args.putString("timedisplay", response.getTimeDisaply());
                args.putString("tips", response.getTips());
                JumpRouter.with(ConsultantAppointmentFragment.this.getActivity()).setArguments(args).open(ConsultantAppointmentSuccessFragment.class);
            }

            public void handleFailure(ConsultantAppointmentSuccessJsonDataModel response, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((ConsultantAppointmentSuccessJsonDataModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((ConsultantAppointmentSuccessJsonDataModel) jsonModel, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantAppointmentFragment.this.getActivity());
            }
        });
    }


    private void showConsultTypePicker() {
        // The picker always opens on the first item rather than the current choice. Its single
        // list is consultTypeValues.
        PickerHelper.create(getActivity(), rootView).setTitle(scheduleTitle).setSelectedIndex(0).setItems(consultTypeValues).setCallback(new PickerHelper.PickerCallback() {
            @Override
            public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn pickerColumn, int index) {
                return null;
            }

            @Override
            public void onConfirm(int column0, int column1, int column2) {
                // column0 indexes consultTypes directly, which only works because bindAppointment
                // built consultTypeValues in the same sorted order.
                ConsultantAppointmentJsonModel.ConsultTypesBean consultTypesBean = consultTypes.get(column0);
                selectedConsultTypeView.setText(consultTypesBean.getValue());
                selectedConsultTypeView.setTextColor(Color.parseColor("#13334D"));
                advisoryType = consultTypesBean.getKey();
                updateSubmitEnabled();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showDatePicker() {
        // The popup receives its title and the date beans inside one JSON object; any exception
        // while building it is only logged, and the popup still opens.
        JSONObject parmaJson = new JSONObject();
        try {
            parmaJson.put("title", scheduleTitle);
            parmaJson.put("dateslist", consultDates);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConsultSelectTimePopup selectTimePopup = new ConsultSelectTimePopup(getActivity(),parmaJson);
        selectTimePopup.setListener(this);
        // The flag is raised before show(), so a dates reply arriving while the popup is up will
        // not open another one.
        setDatesLoaded(true);
        selectTimePopup.show();
    }

    @Override
    public void onPullDownRefresh() {

    }

    @Override
    public void onPullUpLoad() {

    }

    @Override
    public void onSelected(String title, String sId) {
        selectedConsultTimeView.setText(title);
        selectedConsultTimeView.setTextColor(Color.parseColor("#13334D"));
        scheduleId = sId;
        updateSubmitEnabled();
        setDatesLoaded(false);
    }

    @Override
    public void onCancel() {
        setDatesLoaded(false);
    }

    /**
     * 修改按钮是否灰显的判断
     */
    private void updateSubmitEnabled() {
        if (TextUtils.isEmpty(scheduleId)
                || TextUtils.isEmpty(advisoryType)
                ) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }


    @Override
    public boolean onPreHandleHttpCode(int formalStatusCode, ResponseContext responseContext) {
        boolean deal = true;
        if (60 == responseContext.getCode()) {
            createAppointment(true);
        } else if (61 == responseContext.getCode()) {
            selectedConsultTimeView.setText("请选择");
            selectedConsultTimeView.setTextColor(Color.parseColor("#C1C9CF"));
        } else {
            deal = false;
        }
        return deal;
    }

    @Override
    public void onAfterHandleHttpCode(int formalStatusCode, ResponseContext responseContext, boolean handled) {

    }


    /**
     * The form is reloaded on every appearance, for example when returning from the login page,
     * before the base class runs its own handling.
     */
    @Override
    public void onViewAppear() {
        loadAppointment(type);
        super.onViewAppear();
    }

    @Override
    public boolean onKeyBack(boolean isActionBarBackPressed) {
        // Hides the keyboard before the default back handling runs.
        SoftInputManage.hideKeyboard(getActivity());
        return super.onKeyBack(isActionBarBackPressed);
    }

    public boolean isDatesLoaded() {
        return datesLoaded;
    }

    public void setDatesLoaded(boolean datesLoaded) {
        this.datesLoaded = datesLoaded;
    }

    /**
     * 按key对咨询项目进行排序
     */
    class ConsultTypeKeyComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {

            ConsultantAppointmentJsonModel.ConsultTypesBean b1 = (ConsultantAppointmentJsonModel.ConsultTypesBean) lhs;
            ConsultantAppointmentJsonModel.ConsultTypesBean b2 = (ConsultantAppointmentJsonModel.ConsultTypesBean) rhs;

            return b1.getKey().compareTo(b2.getKey());
        }
    }

    //计算剩余评论字数
    TextWatcher commentWatcher = new TextWatcher() {
        private int num = 500;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count is recomputed from the whole text length rather than from the change, so
            // pasted or deleted blocks are handled alike. For example, 120 characters show "380".
            // The starting 500 is replaced on the first edit, and the label is not set before
            // that.
            num = 500 - commentEditText.getText().length();
            restCommentWordsView.setText(num + "");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
