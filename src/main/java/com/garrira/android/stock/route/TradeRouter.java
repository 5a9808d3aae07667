/*
 * Gates entry to the stock trade page and then routes to StockTradeFragmentWrapper hosted in
 * GarriraCordovaActivity. open runs the maintenance, mainland-only and real-name checks in order
 * and stops at the first one that fails. For the ignore source it also makes sure the signed and
 * bound broker lists are loaded and that the default broker passes the maintenance check. navigate
 * decides whether the broker needs a leave notice, fetching an address first for one channel, and
 * launchTrade performs the jump. Constructor flags, fixed per instance, steer each of these steps.
 */
package com.garrira.android.stock.route;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.module.SessionTaskHandler;
import com.garrira.android.stock.page.GarriraCordovaActivity;
import com.garrira.android.stock.page.StockTradeFragmentWrapper;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * Router for opening the stock trade page.
 *
 * Runs the maintenance, mainland-only and real-name checks, checks the signed broker,
 * shows a leave notice before broker pages and then navigates to GarriraCordovaActivity.
 */
public class TradeRouter {

    /**
     * When true, launchTrade applies FLAG_ACTIVITY_CLEAR_TOP through targetFlags instead of a
     * plain start.
     */
    boolean newTask = false;

    private String source;
    private boolean checkPermission = false;
    private boolean mainlandOnly = false;
    /**
     * Set from the constructor's checkChannel argument. navigate only considers a leave notice
     * when this is true and the default broker's channel matches a known broker code.
     */
    private boolean requireChannel = false;

    public TradeRouter(String source, boolean newTask, boolean checkChannel, boolean checkPermission, boolean mainlandOnly) {
        this.source = source;
        this.newTask = newTask;
        this.requireChannel = checkChannel;
        this.checkPermission = checkPermission;
        this.mainlandOnly = mainlandOnly;
    }

    public void open(final Context context, Bundle options) {
        // The checks below are chained with else-if, so only the first failing one runs and gives
        // its own feedback, such as the mainland alert; the later checks are skipped.
        boolean goNextStep = true;

        // Global maintenance check
        if (TradeUtils.isMaintaining(true)) {
            goNextStep = false;
        }
        // Mainland-only check
        else if (mainlandOnly && StringUtils.isNotEmpty(GlobalApp.user.getUserInfo().nationality)) {
            // A non-empty nationality on the current user counts as non-mainland, so a
            // mainlandOnly router stops here and shows an alert.
            AlertHelper.newBuilderWithButtons(context, null, "该功能暂仅向大陆人士开放", "确定").show();
            goNextStep = false;
        }
        // Real-name check
        else if (checkPermission && !TradeUtils.checkRealNameAuth(context, null)) {
            goNextStep = false;
        }

        if (goNextStep) {
            // The broker state is only checked for the "ignore" source
            boolean checkBroker = "ignore".equals(source);
            if (checkBroker) {
                // If no Activity can be found from the context, nothing happens at all, not even a
                // navigation.
                final Activity activity = GarriraUtils.findActivityContext(context, 20);
                if (activity != null) {
                    final BrokerSignedModel signedBrokers = StockSession.getSignedBrokers();
                    final BrokerBindModel bindBrokers = StockSession.getBindBrokers();

                    // If either broker list is not yet cached in StockSession, both are requested
                    // together as tasks 2 and 3, and the decision moves into the request callback.
                    if (signedBrokers == null || bindBrokers == null) {
                        RequestBuilder.create(new SessionTaskHandler(activity))
                                .setTag("")
                                .addTask(2, "sign", true)
                                .addTask(3, "bind", true)
                                .executeWith(false, new RequestListenerAdapter() {
                                    // The flow is driven from onLoadFailure and reads each task's
                                    // own status, so navigation still needs both tasks to have
                                    // succeeded. A killed request does nothing.
                                    @Override
                                    public void onLoadFailure(RequestScheduler sched, boolean isKilled) {
                                        if (!isKilled) {
                                            RequestTask signTask = sched.findTask(2);
                                            RequestTask bindTask = sched.findTask(3);
                                            boolean signOK = signTask != null && signTask.isSucceeded();
                                            boolean bindOK = bindTask != null && bindTask.isSucceeded();
                                            if (signOK && bindOK) {
                                                int maintaining = TradeUtils.showBrokerMaintenance(activity, StockSession.getDefaultSignedBrokder(), "position");
                                                // Accepted results are 0, 1, or any positive value
                                                // whose bits contain 1024; for example, 1025 passes
                                                // while 2 does not. This path checks with the
                                                // position source, not the router's own source.
                                                if (maintaining == 0 || maintaining == 1 || (maintaining > 0 && BitFlags.containsAll(maintaining, 1024))) {
                                                    navigate(activity);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                    else {
                        // With both lists cached, the check runs at once with the router's own
                        // source. Because && binds tighter than ||, this reads as 0, or a positive
                        // value containing 1024, so unlike the callback path a result of 1 does
                        // not navigate.
                        int maintaining = TradeUtils.showBrokerMaintenance(activity, StockSession.getDefaultSignedBrokder(), source);
                        if (maintaining == 0 || maintaining > 0 && BitFlags.containsAll(maintaining, 1024)) {
                            navigate(context);
                        }
                    }
                }
            }
            else {
                navigate(context);
            }
        }
    }

    private void navigate(final Context context) {
        final JumpRouter.Builder builder = JumpRouter.with(context);

        // Limit mode needs both requireChannel and a default signed broker whose channel
        // BrokerCodes recognises. The null check here also guarantees that broker is non-null
        // inside the next branch.
        boolean isLimitMode = requireChannel;
        final BrokerSignedModel.BrokerSignedItem broker = StockSession.getDefaultSignedBrokder();
        if (isLimitMode) {
            isLimitMode = broker != null && BrokerCodes.matchBrokerCode(broker.channel) != null;
        }

        if (isLimitMode) {
            // The ZHONGXIN channel must first load its trade address as task 4. The notice, and
            // with it the jump, only follows when that task succeeded with a ZXTradeAddress
            // result.
            if ("ZHONGXIN".equals(broker.channel)) {
                RequestBuilder.create(new SessionTaskHandler(context))
                        .setTag("")
                        .addTask(4, "zxaddr", true)
                        .executeWith(true, new RequestListenerAdapter() {
                            @Override
                            public void onLoadFailure(RequestScheduler sched, boolean isKilled) {
                                RequestTask addrTask = sched.findTask(4);
                                boolean hasAddr = addrTask != null && addrTask.isSucceeded();
                                Object addrResult = hasAddr ? addrTask.getResult() : null;
                                if (addrResult instanceof ZXTradeAddress) {
                                    showLeaveNotice(context, builder);
                                }
                            }
                        });
            }
            else {
                showLeaveNotice(context, builder);
            }
        }
        else {
            // Without limit mode the trade page opens directly, with no notice.
            launchTrade(builder);
        }
    }

    private void launchTrade(JumpRouter.Builder builder) {
        // A fresh empty Bundle is always attached, so the trade page receives no arguments from
        // the router.
        builder.bundle(new Bundle()).target(StockTradeFragmentWrapper.class);
        if (this.newTask) {
            builder.targetFlags(GarriraCordovaActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else {
            builder.start(GarriraCordovaActivity.class);
        }
    }

    private void showLeaveNotice(Context context, final JumpRouter.Builder builder) {
        Activity activity = GarriraUtils.findActivityContext(context, 20);
        // If the activity is no longer alive, no dialog is shown and the trade page is not opened.
        // Only the developer override shows a toast.
        if (GarriraUtils.isContextAlive(activity)) {
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);

            view.setBackgroundResource(R.drawable.shape_notify_bg);

            ImageView iv = new ImageView(activity);
            iv.setImageResource(R.drawable.stock_icon_leave_notify);
            LinearLayout.LayoutParams lpImg = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpImg.topMargin = DensityUtil.dipToPixels(20);
            view.addView(iv, lpImg);

            TextView tv = new TextView(activity);
            tv.setText("即将离开示例平台，为您跳转券商页面...");
            tv.setLineSpacing(0, 1.5F);
            tv.setTextColor(activity.getResources().getColor(R.color.color_13334d));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPixels(13.5f));
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTv.topMargin = DensityUtil.dipToPixels(15);
            lpTv.bottomMargin = DensityUtil.dipToPixels(20);
            view.addView(tv, lpTv);

            // The card is held at 270dp wide and centred inside a full-size FrameLayout, whose
            // translucent background dims the screen behind it.
            FrameLayout wrapper = new FrameLayout(activity);

            FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(DensityUtil.dipToPixels(270), LinearLayout.LayoutParams.WRAP_CONTENT);
            wlp.gravity = Gravity.CENTER;
            wrapper.addView(view, wlp);
            wrapper.setBackgroundColor(0xbf2d3740);

            final Dialog dialog = new Dialog(activity);
            // The user cannot cancel the dialog, so within this code it closes only through the
            // delayed dismiss below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            // requestWindowFeature has to be called before setContentView, because Android rejects
            // window features once content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new PaintDrawable());

            dialog.setContentView(wrapper);
            // The jump to the trade page is tied to dismissal rather than to show, so it happens
            // once the notice closes.
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    launchTrade(builder);
                }
            });

            // After 1300 ms the notice is dismissed if it is still showing, which fires the
            // listener above and launches the trade page.
            wrapper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 1300);
            dialog.show();
        }
        else {
            if (DebugConfig.devOverride) {
                Toasts.showText("上下文无效");
            }
        }
    }
}
