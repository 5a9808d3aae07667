/*
 * Lets the user pick how to verify before a bank card is unbound, and shows only the options that
 * the ChangeCardWayModel data from newArguments enables. The China Pay option fetches an order
 * from BankCardApi and hands it as XML to the China Pay Initialize activity. When the user
 * returns, onResume reads the library's pay result and, on code 0000, calls
 * BankCardChangeRequests. Face check starts FaceCheckActivity for a result and, when that reports
 * success, opens ChangeCardSuccessFragment with the card flags it returned. The upload option
 * opens an upload fragment chosen by the account's idType.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.url.xml.XmlElement;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LineArrowView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.myaccount.bankcard.BankCardChangeRequests;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * 更换(解绑)银行卡，验证方式选择
 */
public class ChangeCardSelectFragment extends GarriraBaseUIFragment implements View.OnClickListener, ResponseHandler.ResponseListener {
    /**
     * Holds which options to show and their tip texts, the flowId sent with orders and uploads,
     * and the idType that picks the upload screen. It is read in onCreate and used without a null
     * check afterwards.
     */
    private ChangeCardWayModel.DataEntity wayData;
    /**
     * Both values are passed through unchanged to the order request, the face check intent, the
     * upload screens and the unbind call.
     */
    private String bankAccountId, cardPurposeList;
    private BankCardChangeRequests payService;

    /**
     * Builds the arguments that onCreate reads, so the key strings here must match the ones there.
     */
    public static Bundle newArguments(ChangeCardWayModel.DataEntity data, String bankAccountId, String cardPurposeList) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ChangeCardWayModel", data);
        arguments.putString("bankAccountId", bankAccountId);
        arguments.putString("cardPurposeList", cardPurposeList);
        return arguments;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fields stay null, and ensureUI then dereferences wayData, so the
        // fragment must be created with the bundle from newArguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            bankAccountId = arguments.getString("bankAccountId");
            cardPurposeList = arguments.getString("cardPurposeList");
            wayData = (ChangeCardWayModel.DataEntity) arguments.getSerializable("ChangeCardWayModel");
        }

        payService = new BankCardChangeRequests();
        // Back navigation is tagged "BACK", the same tag onPreHandleHttpCode returns to on a
        // custom code 4.
        setBackModel(BackModel.ofTag("BACK"));
    }

    @Override protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);
        titleView.setTitle("解绑银行卡");

        final View rootView = inflater.inflate(R.layout.fragment_change_bank_card, parent);
        LineArrowView chinaPay = (LineArrowView) rootView.findViewById(R.id.china_pay_layout);
        LineArrowView faceCheck = (LineArrowView) rootView.findViewById(R.id.face_check_layout);
        LineArrowView upload = (LineArrowView) rootView.findViewById(R.id.upload_layout);

        // 银联密码验证
        if (wayData.chinaPayCheckSupport) {
            chinaPay.setVisibility(View.VISIBLE);
            chinaPay.getBottomTextView().setText(wayData.chinaPayCheckTip);
            chinaPay.setOnClickListener(this);
        } else {
            chinaPay.setVisibility(View.GONE);
        }

        // 上传文件
        if (wayData.overfulfil) {
            upload.setVisibility(View.VISIBLE);
            upload.getBottomTextView().setText(wayData.overfulfilTip);
            upload.setOnClickListener(this);
        } else {
            upload.setVisibility(View.GONE);
        }

        // 人脸验证
        if (wayData.faceCompare) {
            faceCheck.setVisibility(View.VISIBLE);
            faceCheck.getBottomTextView().setText(wayData.faceCompareTip);
            faceCheck.setOnClickListener(this);
        } else {
            faceCheck.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on every return to this screen, including the return from the China Pay activity
     * started in requestChinaPayOrder.
     */
    @Override public void onResume() {
        super.onResume();
        String result = Utils.getPayResult();
        if (StringUtils.isNotEmpty(result)) {
            try {
                // Wraps the result in one root element so that several sibling fields parse as a
                // single document. For example, "<respCode>0000</respCode><other>x</other>"
                // becomes one element whose respCode child is read next.
                String xmlStr = "<xml>" + result + "</xml>";
                XmlElement e = new XmlElement(xmlStr);
                String respCode = e.getChildText("respCode");
                // An empty or non-0000 code does nothing further, and a parse failure is only
                // printed, so in both cases the card stays bound.
                if (StringUtils.isNotEmpty(respCode)) {
                    if ("0000"
                        .equals(respCode)) {// 0000表示交易成功
                        submitUnbind();
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        // Runs on each resume after the result check, whether or not a result was present or could
        // be parsed.
        CPGlobaInfo.init();
    }

    /**
     * 发送定制解绑银行卡信息
     */
    private void submitUnbind() {
        // Reached only from onResume after a 0000 China Pay result, and it passes on the same
        // account id and card purposes.
        payService.queryCurrentCard(getActivity(),bankAccountId,cardPurposeList);
    }

    /**
     * 请求订单
     */
    private void requestChinaPayOrder() {
        // The dialog is dismissed in the callback's afterResponse.
        LoadingHelper.getInstance().showDialog(getActivity(), "连接到银联", false);
        // With bankAccountId "A1", flowId "F9" and cardPurposeList "L2" this gives
        // {"bankAccountId":"A1", "terminal":"2",
        // "bankName":"changecard","source":"3","flowId":"F9", "cardPurposeList":"L2"}. The
        // terminal, bankName and source values are fixed for this screen.
        String params = String.format("{\"bankAccountId\":\"%s\", \"terminal\":\"2\", \"bankName\":\"changecard\",\"source\":\"3\",\"flowId\":\"%s\", \"cardPurposeList\":\"%s\"}",
            bankAccountId, wayData.flowId, cardPurposeList);
        BankCardApi
            .getPayUnionInfo(UrlBuilder.buildParams(params), new ResponseCallback<PayUnionJsonModel>(getActivity()) {
                @Override public void onMappSuccess(PayUnionJsonModel result, ResponseInfo responseInfo) {
                    handleSuccess(result, responseInfo);
                }

                @Override
                public void onMappFailure(PayUnionJsonModel jsonResult, ResponseInfo responseInfo) {
                    handleFailure(jsonResult, responseInfo);
                }

                public void handleSuccess(PayUnionJsonModel result, ResponseInfo responseInfo) {
                    if (null != result) {
                        // Only a resultId of "00" continues. Any other id, or a null result, ends
                        // with nothing shown beyond the loading dialog closing.
                        if ("00".equals(result.resultId)) {
                            // Gives the China Pay library this app's package name before its
                            // activity is launched.
                            Utils.setPackageName(GlobalApp.getApp().getPackageName());

                            Intent cpMobile = new Intent(ChangeCardSelectFragment.this.getActivity(), Initialize.class);
                            // The env is TEST or PRODUCT, depending on DebugConfig.unusedFlagD.
                            // The order fields from the response are concatenated as-is into the
                            // request XML.
                            String xmlValue = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                                              + "<CpPay application=\"LunchPay.Req\">"
                                              + "<env>" + (DebugConfig.unusedFlagD ? "TEST" : "PRODUCT") + "</env>"
                                              + "<merchantId>" + result.data.merchantId + "</merchantId>"
                                              + "<merchantOrderId>" + result.data.merchantOrderId + "</merchantOrderId>"
                                              + "<merchantOrderTime>" + result.data.merchantOrderTime + "</merchantOrderTime>"
                                              + "<orderKey>" + result.data.orderKey + "</orderKey>"
                                              + "<sign>" + result.data.sign + "</sign>"
                                              + "</CpPay>";
                            // The order reaches Initialize through the "xml" extra.
                            cpMobile.putExtra("xml", xmlValue);
                            IntentUtils.start2(ChangeCardSelectFragment.this.getActivity(),cpMobile);
                        }
                    }
                }

                // A failure gets no handling here beyond the dialog closing in afterResponse.
                public void handleFailure(PayUnionJsonModel result, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(ChangeCardSelectFragment.this.getActivity());
                }
            });
    }

    @Override public void onClick(View v) {
        // Paired with onClickEventExit at the end of the method, which every branch reaches.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();

        if (id == R.id.china_pay_layout) {
            // 银联密码
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("category", "my_bankcard_unbund_step2");
            extraData.put("title", "bankcard_password");
            // The first two arguments are the literal strings "category" and "title", matching the
            // keys put in extraData, which carries the actual values.
            EventTracker.trackEvent("category", "title", null, null, extraData);
            requestChinaPayOrder();
        } else if (id == R.id.face_check_layout) {
            // 人脸验证
            Map<String, Object> extraDataFaceCheck = new HashMap<>();
            extraDataFaceCheck.put("category", "my_bankcard_unbund_step2");
            extraDataFaceCheck.put("title", "face_verify");
            EventTracker.trackEvent("category", "title", null, null, extraDataFaceCheck);
            Intent intent = new Intent(getActivity(), FaceCheckActivity.class);
            intent.putExtra("bankAccountId", bankAccountId);
            intent.putExtra("cardPurposeList", cardPurposeList);
            // Started with request code 258. onActivityResult reacts only to result code 259 with
            // isSuccess set to true.
            intent.putExtra("isNeedGoActivityResult", true);
            intent.putExtra("face_check_type",
                FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode());
            // CLEAR_TOP with SINGLE_TOP reuses an existing FaceCheckActivity in the task instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            JumpRouter.withFragment(this).startActivityForResult(intent, 258);
        } else if (id == R.id.upload_layout) {
            // 上传证件照片
            Map<String, Object> extraDataUpload = new HashMap<>();
            extraDataUpload.put("category", "my_bankcard_unbund_step2");
            extraDataUpload.put("title", "upload_idpictures");
            EventTracker.trackEvent("category", "title", null, null, extraDataUpload);
            final Bundle bundle = new Bundle();
            bundle.putString("bankAccountId", bankAccountId);
            bundle.putString("cardPurposeList", cardPurposeList);
            bundle.putString("flowId", wayData.flowId);

            // idType is matched case-insensitively: "1" opens the mainland upload screen, "O"
            // opens Hong Kong and "P" opens Taiwan. Any other value opens nothing.
            if ("1".equalsIgnoreCase(wayData.idType)) {
                //大陆
                JumpRouter.withActivity(getActivity()).arguments(bundle).startFragment(UploadDocForCMFragment.class);
            } else if ("O".equalsIgnoreCase(wayData.idType)) {
                //香港
                JumpRouter.withActivity(getActivity()).arguments(bundle).startFragment(UploadDocForHKFragment.class);
            } else if ("P".equalsIgnoreCase(wayData.idType)) {
                //台湾
                JumpRouter.withActivity(getActivity()).arguments(bundle).startFragment(UploadDocForTWFragment.class);
            }


        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Same string as the tracking category used in onClick.
     */
    @Override public String getScreenName() {
        return "my_bankcard_unbund_step2";
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode: the face check flow signals with 259, and every
        // other code, including a cancel, is ignored. For example, 259 with isSuccess true and
        // isFinanceCardExist "0" opens the result page, whose button leads to investing.
        switch (resultCode) {
            case 259:
                if (data != null && data.getBooleanExtra("isSuccess", false)) {
                    String financeCardExist = data.getStringExtra("isFinanceCardExist");
                    String salaryCardExist = data.getStringExtra("isSalaryCardExist");
                    String loanCardExist = data.getStringExtra("isLoanCardExist");
                    String tips = data.getStringExtra("successTips");
                    JumpRouter.withActivity(getActivity())
                        .arguments(ChangeCardSuccessFragment.newResultArguments(financeCardExist, salaryCardExist, loanCardExist, tips))
                        .startFragment(ChangeCardSuccessFragment.class);
                }
                break;
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext context) {
        // Only a custom response with code 4 is taken over. It goes back to the "BACK"-tagged
        // screen with back type 2 and refresh model 1, then returns true to mark the code handled.
        // Every other code returns false.
        if (context.isCustom() && code == 4) {
            BackStackManager.handleBack(getActivity(), BackModel.ofTag("BACK").setBackType(2).setRefreshModel(1));
            return true;
        }
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int code, ResponseContext context, boolean handled) {

    }
}
