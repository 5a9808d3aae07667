/*
 * Confirms a just-booked consultant appointment by showing the title, the agent and time, and the
 * tips passed in the arguments. It offers buttons to open the appointment record list and to turn
 * on WeChat notifications. ensureUI finds the views, sets up the title bar and binds the
 * arguments. onViewAppear then asks WechatPresenter for the notification state, which comes back
 * through showWechatInfo and decides whether the notify panel and its dividers appear. The notify
 * button follows the same bind, agreement and send steps as the record list screen, with the send
 * result returned through onSendFinished.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.consultant.presenter.WechatPresenter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ConsultantAppointmentSuccessFragment extends GarriraBaseUIFragment implements View.OnClickListener, WechatPresenter.WechatView {

    public static final String TAG = ConsultantAppointmentSuccessFragment.class.getSimpleName();

    private TextView titleText, subtitleText, tipsText, notifyButton;
    private TextView wechatTitleText, wechatSubtitleText;
    /**
     * Shown and hidden together with notifyLayout by setDividersVisible.
     */
    private View topDivider, bottomDivider;
    // 查看预约记录
    private Button searchRecordButton;
    private RelativeLayout notifyLayout;

    /**
     * Read from the "id" argument and passed on under "id" when the record list is opened.
     */
    private String appointmentId;
    /**
     * Filled by showWechatInfo; the notify button reads it.
     */
    private WechatQueryJsonDataModel wechatModel;
    private WechatPresenter notifyPresenter;
    // stays true from onCreate until the first onPause
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so onViewAppear can query the notify state.
        notifyPresenter = new WechatPresenter(getActivity(), this);
        resumed = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Passing container as the parent attaches the inflated layout to it.
        View view = inflater.inflate(R.layout.fragment_consult_appoitment_success, container);
        notifyLayout = (RelativeLayout) view.findViewById(R.id.wechat_notify_relative_layout);
        // 5 dp side padding, converted by DensityUtil.dip2px; the panel stays GONE until
        // showWechatInfo reports canOpen as "true".
        notifyLayout.setPadding(DensityUtil.dip2px(5.0F), 0, DensityUtil.dip2px(5.0F), 0);
        notifyLayout.setVisibility(View.GONE);

        titleText = (TextView) view.findViewById(R.id.txt_title);
        subtitleText = (TextView) view.findViewById(R.id.txt_subtitle);
        wechatTitleText = (TextView) view.findViewById(R.id.txt_title_wechat);
        wechatSubtitleText = (TextView) view.findViewById(R.id.txt_subtitle_wechat);
        topDivider = view.findViewById(R.id.wechat_top_divider);
        bottomDivider = view.findViewById(R.id.wechat_bottom_divider);
        tipsText = (TextView) view.findViewById(R.id.txt_tips);
        searchRecordButton = (Button) view.findViewById(R.id.btn_search_appoint_record);
        notifyButton = (TextView) view.findViewById(R.id.txt_button_notify);

        searchRecordButton.setOnClickListener(this);
        notifyButton.setOnClickListener(this);

        initTitleBar();
        // Runs after the views are found because it writes into titleText, subtitleText and
        // tipsText.
        bindArguments();
        // Same back setup as the record list screen: a custom tag pointing at
        // ConsultantListFragment, with refresh model 1.
        setBackModel(new BackModel().setCustomTag(true).setBackTag(ConsultantListFragment.TAG).setRefreshModel(1));
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Opens the record list with this appointment's id and this fragment's TAG as the source.
        if (v.getId() == R.id.btn_search_appoint_record) {
            Bundle bundle = new Bundle();
            bundle.putString("id", appointmentId);
            bundle.putString("from", TAG);
            JumpRouter.from(getActivity()).withArguments(bundle).startFragment(ConsultantAppointmentRecordFragment.class);
        } else if (v.getId() == R.id.txt_button_notify) {
            // An unbound WeChat with a schema opens that schema. An agreement entry of "true" with
            // a schema opens the agreement. Any other agreement entry sends the open request, and
            // no agreement entry does nothing.
            if (wechatModel.getBindWeChat() != null && "false".equals(wechatModel.getBindWeChat().getValue()) && !TextUtils.isEmpty(wechatModel.getBindWeChat().getSchema())) {
                JumpRouter.openSchema(getActivity(), wechatModel.getBindWeChat().getSchema());
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (wechatModel.getAgreementForFirst() != null) {
                if ("true".equals(wechatModel.getAgreementForFirst().getValue()) && !TextUtils.isEmpty(wechatModel.getAgreementForFirst().getSchema())) {
                    JumpRouter.openSchema(getActivity(), wechatModel.getAgreementForFirst().getSchema());
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                notifyPresenter.sendEntryType("Open", "1");
            }
        }
        // Each return path pairs onClickEventExit with the enter call.
        NBSEventTraceEngine.onClickEventExit();
    }

    private void initTitleBar() {
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("提示");
        titleView.setRightText("完成");
        // With the left button hidden, "完成" on the right is the title bar's only exit. It triggers
        // GarriraUtils.invokeKeyBack.
        titleView.setLeftVisible(false);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                GarriraUtils.invokeKeyBack(getActivity(), false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void bindArguments() {
        // getArguments() must be non-null; missing keys give null strings to setText, except
        // agentname (see joinAgentAndTime).
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String agentname = bundle.getString("agentname");
        String timeDisplay = bundle.getString("timedisplay");
        String tips = bundle.getString("tips");
        appointmentId = bundle.getString("id");
        titleText.setText(title);
        String agentTimeDisplay = joinAgentAndTime(agentname, timeDisplay);
        subtitleText.setText(agentTimeDisplay);
        tipsText.setText(tips);
    }

    private String joinAgentAndTime(String agentname, String timeDisplay) {
        // Joins the two values with a bar: agentname "A" and timeDisplay "10:00" give "A|10:00".
        // new StringBuilder(String) throws NullPointerException on a null agentname, and a null
        // timeDisplay is appended as "null".
        StringBuilder builder = new StringBuilder(agentname);
        builder.append("|").append(timeDisplay);
        return builder.toString();
    }

    /**
     * true gives the orange, clickable "通知我" button; false gives the grey, non-clickable "已开启" one
     * and shows a toast on every call.
     */
    private void updateNotifyButton(boolean canNotify) {
        if (canNotify) {
            notifyButton.setText("通知我");
            notifyButton.setTextColor(Color.parseColor("#ffffff"));
            notifyButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.orange_style_radius_2dp));
            notifyButton.setClickable(true);
        } else {
            notifyButton.setText("已开启");
            notifyButton.setTextColor(Color.parseColor("#697d91"));
            notifyButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_gray_oval_v2_bg));
            notifyButton.setClickable(false);

            Toasts.showText("已开启预约咨询通知");
        }
    }

    /* ***************** WechatPresenter Callbacks  ***************** start */
    @Override
    public void onSendFinished(boolean isOpen) {
        // Passes isOpen through unchanged as canNotify.
        updateNotifyButton(isOpen);
    }

    @Override
    public void showWechatInfo(WechatQueryJsonDataModel wechatModel) {
        this.wechatModel = wechatModel;
        setWechatTexts(wechatModel.getTitle(), wechatModel.getSubTitle());
        // canOpen "true" shows the panel, the dividers and the active button. Otherwise, the first
        // query while resumed is still true hides the panel and dividers. After a pause, the
        // panel's current visibility picks the button: visible gives "已开启" with a toast, and
        // hidden gives the active look while the panel stays hidden.
        if ("true".equals(wechatModel.getCanOpen())) {
            notifyLayout.setVisibility(View.VISIBLE);
            setDividersVisible(true);
            updateNotifyButton(true);
        } else {
            if (resumed) {
                notifyLayout.setVisibility(View.GONE);
                setDividersVisible(false);
            } else {
                if (notifyLayout.getVisibility() == View.VISIBLE) {
                    updateNotifyButton(false);
                } else {
                    updateNotifyButton(true);
                }
            }
        }
    }

    private void setDividersVisible(boolean show) {
        if (show) {
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }
    }

    private void setWechatTexts(String wechatTitle, String wechatSubTitle) {
        // Null or empty values keep the layout's existing text.
        if (!TextUtils.isEmpty(wechatTitle)) {
            wechatTitleText.setText(wechatTitle);
        }
        if (!TextUtils.isEmpty(wechatSubTitle)) {
            wechatSubtitleText.setText(wechatSubTitle);
        }
    }
    /* ***************** WechatPresenter Callbacks  ***************** end */

    @Override
    public void onViewAppear() {
        // Runs before the superclass handling; the result arrives in showWechatInfo.
        notifyPresenter.queryWechat("1", null, true);
        super.onViewAppear();
    }
}
