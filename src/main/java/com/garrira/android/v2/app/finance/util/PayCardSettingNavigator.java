/*
 * Routes the user into the salary-plan setting screens after a chain of checks. openPlanSetting
 * loads intro data for the plan type in the bundle and either shows a maintenance notice or calls
 * checkAndNavigate. checkAndNavigate sends a user who is not valid to login and runs itself again
 * after a successful result. It then lets showPrerequisiteAlert stop the flow when real-name,
 * trade-password or bank-card setup is missing. Otherwise jumpToPlanPage picks the setting
 * fragment from the plan type and the update flag, or shows a plan-limit alert. The alerts may
 * write extra keys into the caller's bundle before routing with it.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardIntroduceDataModel;
import com.garrira.android.v2.app.finance.invest.InvestView;
import com.garrira.android.v2.app.finance.invest.PayCardPlanService;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.CreditCardRepaymentSettingFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.LoanRepaymentSettingFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.RepaymentSettingContainer;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.StorageSalarySettingFragment;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.RepaymentType;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class PayCardSettingNavigator {

    /**
     * Created eagerly; the class has no instance fields, so one instance serves every caller.
     */
    private static PayCardSettingNavigator instance = new PayCardSettingNavigator();

    private PayCardSettingNavigator() {
    }


    public static PayCardSettingNavigator getInstance() {
        return instance;
    }

    public void openPlanSetting(final Context context, final Bundle bundle) {
        PayCardPlanService payCardPlanService = new PayCardPlanService();
        final Activity activity = GarriraUtils.findActivityContext(context, 10);

        // A null bundle gives an empty plan type, which is never storage-salary, so the request
        // sends "0".
        String planType = bundle != null ? bundle.getString("KEY_PLAN_TYPE") : "";
        boolean isStorageSalary = TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType);


        payCardPlanService.loadCardIntroduce(isStorageSalary ? "1" : "0", (GarriraMaskView) null, new InvestView<PayCardIntroduceDataModel, Activity>() {

            @Override
            public void onSuccess(PayCardIntroduceDataModel result) {
                // A null result is not treated as switched off: it goes on with a null model,
                // which skips the bank-card and plan-limit checks further down.
                if (result != null && !result.planSwitch) {
                    AlertHelper.newBuilder(activity).setTitle("提示").setMessage("工资理财功能维护中，暂时无法操作").setButtons((CharSequence) "确定").show();
                } else {
                    checkAndNavigate(context, bundle, result);
                }
            }

            @Override
            public void onFailure(PayCardIntroduceDataModel result, ResponseCallback.ResponseInfo responseInfo) {
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    public void checkAndNavigate(final Context context, final Bundle bundle, final PayCardIntroduceDataModel dataModel) {
        if (FinanceUtils.isCurrentUserValid()) {
            // Null account info skips every prerequisite and goes straight to the plan page.
            if (GlobalApp.user.getAccountInfo() != null && showPrerequisiteAlert(GlobalApp.user.getAccountInfo(), context, bundle, dataModel)) {
                return;
            }
            jumpToPlanPage(context, bundle, dataModel);
        } else {
            LoginNavigator.openLoginPage(context, new LoginStateListener() {
                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    // Only resultCode 1 retries, and the retry checks validity again; any other
                    // login result drops the navigation.
                    if (result.resultCode == 1) {
                        checkAndNavigate(context, bundle, dataModel);
                    }
                }

                @Override
                public String getName() {
                    return PayCardSettingNavigator.class.getName();
                }
            });
        }
    }

    /**
     * Returns true when an alert was shown and the caller must stop, and false when nothing is
     * missing. Checks run in order: real name, then trade password, then bank card. For example,
     * real-name "1" with trade-password "0" gives the trade-password message. With a null model
     * the bank card is never checked.
     */
    public boolean showPrerequisiteAlert(AccountInfo infoResult, final Context context, final Bundle bundle, PayCardIntroduceDataModel resultData) {
        if (!"1".equals(infoResult.getRealNameStatus()) || !"1".equals(infoResult.getTradePasswordStatus())
                || (resultData !=null && !TextUtils.equals(resultData.isFinanceCardExist, "1"))) {
            // These defaults are used whenever real-name status is not "1", whatever the other
            // statuses are.
            String tips = "您未完成实名认证，无法工资理财";
            String button = "立即认证";

            if ("1".equals(infoResult.getRealNameStatus())) {
                if (!"1".equals(infoResult.getTradePasswordStatus())) {
                    tips = "您未设置交易密码，无法工资理财";
                    button = "立即设置";
                } else if (resultData ==null || !TextUtils.equals(resultData.isFinanceCardExist, "1")) {
                    tips = "您未认证银行卡，无法工资理财";
                    button = "立即认证";
                } else {
                    return false;
                }
            }

            AlertHelper.newBuilder(context).setMessage(tips).setButtons("取消", button).setListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int actionResult) {
                    // Only action result 4 starts the redirect; any other result just closes the
                    // alert.
                    if (actionResult == 4) {
                        if (bundle != null) {
                            // Writes into the caller's own bundle, so these keys also travel with
                            // any later use of the same bundle.
                            bundle.putBoolean("back_to_pre_page", true);
                        }
                        if (bundle != null && TextUtils.equals(bundle.getString("KEY_PLAN_TYPE"), FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode())) {
                            bundle.putString("excludeChannels", "0");
                        }
                        RouteFacade.goInvestPrepareActivity(context, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                    }
                }
            }).show();
            return true;
        }
        return false;
    }

    /**
     * A null bundle counts as a new plan of the default type. A null model skips the plan-count
     * limit on the new-plan paths. In update mode an unrecognised plan type opens nothing.
     */
    private void jumpToPlanPage(final Context context, final Bundle bundle, final PayCardIntroduceDataModel dataModel) {
        RepaymentType type = FinanceTextHelper.findRepaymentType(bundle != null ? bundle.getString("KEY_PLAN_TYPE") : "");
        final boolean isUpdate = bundle != null && bundle.getBoolean("UPDATE_SETTING");
        // In update mode the plan-count limit is never checked, because an existing plan is being
        // edited.
        if (isUpdate) {
            if (type == RepaymentType.LOAN_REPAYMENT) {
                JumpRouter.from(context).withFragment(LoanRepaymentSettingFragment.class).withArgs(bundle).toActivity(PayCardActivity.class);
            } else if (type == RepaymentType.CREDIT_CARD_REPAYMENT) {
                JumpRouter.from(context).withFragment(CreditCardRepaymentSettingFragment.class).withArgs(bundle).toActivity(PayCardActivity.class);
            } else if (type == RepaymentType.STORAGE_SALARY) {
                jumpToStorageSalary(context, bundle);
            }
        } else if (type == RepaymentType.STORAGE_SALARY) {
            //转入计划
            if (dataModel == null || dataModel.allowToAddInvestPlan) {
                jumpToStorageSalary(context, bundle);
            } else {
                showPlanLimitAlert(context, dataModel.maxInvestPlanCount, true, bundle);
            }
        } else {
            //转出计划
            if (dataModel == null || dataModel.allowToAddRepayPlan) {
                JumpRouter.from(context).withFragment(RepaymentSettingContainer.class).withArgs(bundle).toActivity(PayCardActivity.class);
            } else {
                showPlanLimitAlert(context, dataModel.maxRepayPlanCount, false, bundle);
            }
        }
    }

    private void showPlanLimitAlert(final Context context, int maxCount, final boolean isTransferIn, final Bundle bundle) {
        String mode = "转出计划";
        if (isTransferIn) {
            mode = "转入计划";
        }
        StringBuilder message = new StringBuilder();
        // For example, maxCount 3 on the transfer-in side reads "每人最多有3个转入计划，是否要修改您的转入计划？".
        message.append("每人最多有").append(maxCount).append("个").append(mode);
        message.append("，是否要修改您的").append(mode).append("？");
        AlertHelper.newBuilder(context).setMessage(message.toString()).setButtons("取消", "立即修改").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int actionResult) {
                if (actionResult == 4) {
                    // The index is passed into the plan-list URI so the list opens on the matching
                    // side: "0" for transfer-in, "1" for transfer-out.
                    String selectedIndex = "1"; // 默认转出
                    if (isTransferIn) {
                        selectedIndex = "0"; // 转入
                    }
                    // When the user came from the list page, a refresh event is posted instead of
                    // opening the list again.
                    if (bundle != null && TextUtils.equals("list", bundle.getString("SALARY_SETTING_FROM"))) {
                        //从列表页进入时通知列表刷新
                        EventBus2.getInstance().post("MyPayCardPlanListFragment/refreshFromSuccess", new Object[0]);
                    } else {
                        Activity activity = GarriraUtils.findActivityContext(context, 20);
                        JumpRouter.openUri(activity, "garrira://salaryinvestplanlist?needlogin=1&selectedindex=" + selectedIndex);
                    }
                }
            }
        }).show();
    }

    /**
     * Shared by the update path and the new-plan storage-salary path, so both open the same
     * fragment with the same args.
     */
    private void jumpToStorageSalary(Context context, Bundle bundle) {
        JumpRouter.from(context).withFragment(StorageSalarySettingFragment.class).withArgs(bundle).toActivity(PayCardActivity.class);

    }


}
