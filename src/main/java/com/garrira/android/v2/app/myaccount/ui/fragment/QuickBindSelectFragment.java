/*
 * Lists the ways to cancel an account's asset limit and starts the chosen one. The ways come from
 * an UpdateLimitWayModel passed in the arguments. addChannelItems adds one row per available
 * channel and tags it with its upgradeType, and onClick dispatches on that tag. Type "1" submits a
 * request, starts a ChinaPay flow with the returned order data and sets awaitingSignResult. The
 * next visible onResume checks the pay result and on success calls cancelLimit("1"). Type "2"
 * starts a face check, and type "3" opens a document upload screen chosen by nationality.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LineArrowView;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitWayModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.util.ChinaPayHelper;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.app.myaccount.service.AccountUpgradeRequester;
import com.garrira.android.v2.app.myaccount.service.ActivityCallback;
import com.garrira.android.v2.app.myaccount.service.FaceCheckBankUpdateHelper;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForCMFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForHKFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForTWFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class QuickBindSelectFragment extends GarriraBaseUIFragment implements View.OnClickListener {
    private LuFormLayout itemLayout;
    private TextView selectTitleView;
    private AccountUpgradeRequester cancelLimitManager;

    /**
     * True only between a successful type "1" submission and the next onResume while the fragment
     * is visible.
     */
    private boolean awaitingSignResult;

    /**
     * Null when no arguments were given. addChannelItems then adds no rows, and onClick returns at
     * once.
     */
    private UpdateLimitWayModel limitWayModel;

    public static Bundle createSelectArguments(UpdateLimitWayModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("UpdateLimitWayModel", model);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            limitWayModel = (UpdateLimitWayModel) args.getSerializable("UpdateLimitWayModel");
        }
    }

    @Override
    public String getScreenName() {
        return "cancel_quota";
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.fragment_cancel_limit, parent);

        selectTitleView = (TextView) contentView.findViewById(R.id.select_title);
        itemLayout = (LuFormLayout) contentView.findViewById(R.id.select_item_layout);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("取消资产限额");

        cancelLimitManager = new AccountUpgradeRequester();
        addChannelItems();
    }

    //添加渠道入口
    private void addChannelItems() {
        // With a null list the title view keeps its layout visibility and no rows are added. An
        // empty list shows the title with no rows.
        if (limitWayModel != null && limitWayModel.aviableChannelList != null) {
            selectTitleView.setVisibility(View.VISIBLE);

            int count = limitWayModel.aviableChannelList.size();

            for (int i = 0; i < count; i++) {
                LineArrowView item = new LineArrowView(getActivity());
                item.getTopTextView().setText(limitWayModel.aviableChannelList.get(i).title);
                item.getBottomTextView().setText(limitWayModel.aviableChannelList.get(i).subTitle);
                String type = limitWayModel.aviableChannelList.get(i).upgradeType;
                // The tag carries upgradeType to onClick, which casts it back to String. Types
                // other than "1", "2" and "3" do nothing on click.
                item.setTag(type);
                item.setOnClickListener(this);
                // Each row fills the width and is 60dp tall, converted to pixels for the current
                // screen density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getActivity(), 60.0F));
                itemLayout.addView(item, lp);
            }
        }
    }

    // 提交取消资产限额
    private void cancelLimit(String upgradeType) {
        // Only success shows a toast and finishes the activity. A failure leaves the screen open
        // with no message from this code.
        cancelLimitManager.upgradeAccountType(this, upgradeType, new ActivityCallback<JsonModel, Activity>() {
            @Override
            public Activity getActivity() {
                return QuickBindSelectFragment.this.getActivity();
            }

            @Override
            public void onResult(JsonModel response, boolean isSuccess) {
                if (isSuccess) {
                    Toasts.showText("账户资产限额已取消");
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the check, so one sign flow triggers at most one check, even
        // across repeated resumes. If the fragment is not visible, the flag survives until a
        // visible resume.
        if (isVisible() && awaitingSignResult) {
            awaitingSignResult = false;

            ChinaPayHelper.checkPayResult(new ChinaPayHelper.PayResultCallback() {
                @Override
                public void onPayResult(boolean result) {
                    if (result) {
                        // After a successful sign result, the limit is cancelled with the same
                        // type "1".
                        cancelLimit("1");
                    }
                }
            });
        }

        // Runs on every resume, after any pending result check has been started.
        ChinaPayHelper.initChinaPay();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // exitClick must still be called on the early return, so each trace enter has a matching
        // exit.
        if (limitWayModel == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        if (v instanceof LineArrowView) {
            String type = (String) v.getTag();
            if ("1".equals(type)) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "cancel_quota");
                map.put("title", "bankcard_password");
                EventTracker.trackEvent("category", "title", null, null, map);
                // For type "1" this produces {"upgradeType":"1"}.
                String postData = String.format("{\"upgradeType\":\"%s\"}", type);
                cancelLimitManager.submitBankUpdate(this, "1", postData, new ActivityCallback<UpdateLimitApplyModel, Activity>() {
                    @Override
                    public void onResult(UpdateLimitApplyModel response, boolean isSuccess) {
                        // The order fields from the response are copied into PayOrderInfo, with
                        // recordId carried in appName. awaitingSignResult is set before the pay
                        // flow starts, so the resume after it returns runs the result check.
                        if (isSuccess && response.data != null) {
                            awaitingSignResult = true;

                            ChinaPayHelper.PayOrderInfo info = new ChinaPayHelper.PayOrderInfo();

                            info.merchantId = response.data.merchantId;
                            info.merchantOrderId = response.data.merchantOrderId;
                            info.merchantOrderTime = response.data.merchantOrderTime;
                            info.orderKey = response.data.orderKey;
                            info.sign = response.data.sign;
                            info.appName = response.data.recordId;

                            ChinaPayHelper.startChinaPay(getActivity(), info);
                        }
                    }

                    @Override
                    public Activity getActivity() {
                        return QuickBindSelectFragment.this.getActivity();
                    }
                });
            } else if ("2".equals(type)) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "cancel_quota");
                map.put("title", "face_verify");
                EventTracker.trackEvent("category", "title", null, null, map);
                // The face check is started with no result handling here. Unlike type "1", this
                // path does not set awaitingSignResult.
                FaceCheckBankUpdateHelper.startFaceCheck(null, getActivity(), false, true, false);
            } else if ("3".equals(type)) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "cancel_quota");
                map.put("title", "upload_idpicture");
                EventTracker.trackEvent("category", "title", null, null, map);

                // An empty nationality or "00" opens UploadDocForCMFragment, "01" or "02" opens
                // UploadDocForHKFragment, and "03" opens UploadDocForTWFragment. Any other value
                // opens nothing. Each target receives AccountHelper.FROM_KEY under "from".
                if(StringUtils.isEmpty(limitWayModel.nationality) || "00".equals(limitWayModel.nationality)){
                    Bundle args = new Bundle();
                    args.putString("from", AccountHelper.FROM_KEY);
                    JumpRouter.from(getActivity())
                            .withBundle(args)
                            .to(UploadDocForCMFragment.class);
                }else if("01".equals(limitWayModel.nationality) || "02".equals(limitWayModel.nationality)){
                    Bundle args = new Bundle();
                    args.putString("from", AccountHelper.FROM_KEY);
                    JumpRouter.from(getActivity())
                            .withBundle(args)
                            .to(UploadDocForHKFragment.class);
                }else if("03".equals(limitWayModel.nationality)){
                    Bundle args = new Bundle();
                    args.putString("from", AccountHelper.FROM_KEY);
                    JumpRouter.from(getActivity())
                            .withBundle(args)
                            .to(UploadDocForTWFragment.class);
                }

            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
