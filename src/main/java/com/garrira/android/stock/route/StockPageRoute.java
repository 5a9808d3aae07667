/*
 * Opens one of the stock section's pages, chosen by the tabindex parameter, and adds gates for the
 * trade page at index 3. createBundle parses the URL into instance fields and returns an empty
 * bundle, so open depends on it having run on the same instance first. open applies maintenance,
 * nationality and real-name gates. For the trade page it may then load the signed and bound broker
 * lists and check broker maintenance before calling navigate. navigate decides whether a timed
 * leave notice comes before launchPage starts the activity and fragment for the tab.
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

import com.zalderel.quote.Constants2;
import com.zalderel.quote.market.MarketFragment;
import com.zalderel.quote.mystock.MyStockFragment;
import com.garrira.android.DebugConfig;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.module.SessionTaskHandler;
import com.garrira.android.stock.page.GarriraCordovaActivity;
import com.garrira.android.stock.page.StockTradeFragmentWrapper;
import com.garrira.android.stock.page.plugin.StockHotH5UiPlugin;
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
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class StockPageRoute extends JumpHandler {

    /**
     * Scene handed to the broker maintenance check; the value ignore skips that check in open.
     * When params has no scene entry, String.valueOf turns the missing value into the text null
     * rather than leaving the field null.
     */
    private String scene;

    /**
     * Tab to open: 1 the stock list, 2 the hot-combination web page, 3 the trade page, and
     * anything else the market page.
     */
    private int tabIndex = -1;
    boolean singleInstance = false;
    private boolean nameAuth = false;
    private boolean national = false;
    /**
     * Allows the leave notice before the trade page. It defaults to true only when the URL carries
     * no params map; otherwise it needs showfloat=1.
     */
    private boolean showFloat = false;

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> params = parsedUrl.params;

        // With no params map the text "0" is parsed; with a map, a missing tabindex is passed to
        // the parser with 0 as the default, which selects the market page.
        tabIndex = NumberUtils.parseInt(params == null ? "0" : params.get("tabindex"), 0);
        singleInstance = params == null ? false : "1".equals(params.get("singleinstance"));
        nameAuth = params == null ? false : "1".equals(params.get("nameauth"));
        national = params != null ? "1".equals(params.get("national")) : false;
        showFloat = params == null ? true : "1".equals(params.get("showfloat"));
        scene = params == null ? null : String.valueOf(params.get("scene"));
        return new Bundle();
    }

    @Override
    public void open(final Context context, Bundle bundle) {
        boolean intercepted = false;
        // The trade tab is stopped outright while TradeUtils.isMaintaining(true) reports
        // maintenance, before any other gate runs.
        if (tabIndex == 3 && TradeUtils.isMaintaining(true)) {
            intercepted = true;
        }
        if (!intercepted) {
            // The national gate blocks users whose profile has any nationality text, and tells
            // them the feature is open only to mainland users. The real-name gate relies on
            // checkRealNameAuth, called with a null message.
            if (national && StringUtils.isNotEmpty(GlobalApp.user.getUserInfo().nationality)) {
                intercepted = true;
                AlertHelper.newBuilderWithButtons(context, null,
                        "该功能暂仅向大陆人士开放", "确定").showDialog();
            } else if (nameAuth && !TradeUtils.checkRealNameAuth(context, null)) {
                intercepted = true;
            }
        }
        if (!intercepted) {
            // doGo is false only for the trade tab with a scene other than ignore. For example,
            // tabindex 3 with scene position goes through the broker check below, while tabindex 3
            // with scene ignore, or any other tab, navigates directly.
            boolean doGo = !(tabIndex == 3 && !"ignore".equals(scene));
            if (!doGo) {
                // If findActivityContext finds no Activity, doGo stays false and open ends without
                // navigating.
                final Activity activity = GarriraUtils.findActivityContext(context, 20);
                if (activity != null) {
                    // 如果目标值是交易tab，那么检查是否处于维护比，另外要过滤交易tab本身默认触发
                    BrokerSignedModel signed = StockSession.getSignedBrokers();
                    BrokerBindModel bound = StockSession.getBindBrokers();
                    // With both broker lists already in the session, showBrokerMaintenance decides
                    // synchronously. A result of 0, or a positive result containing flag bit 1024,
                    // lets navigation go on: 1025 proceeds, while 1 does not.
                    if (signed != null && bound != null) {
                        int val = TradeUtils.showBrokerMaintenance(activity, StockSession.getDefaultSignedBrokder(), scene);
                        doGo = val == 0 ||
                                val > 0 && BitFlags.containsAll(val, 1024);
                    } else {
                        // Otherwise the sign and bind lists are loaded as tasks 2 and 3. doGo
                        // stays false here, so any navigation happens later inside the listener
                        // instead of below.
                        RequestBuilder.create(new SessionTaskHandler(activity))
                                .setMessage("")
                                .addTask(2, "sign", true)
                                .addTask(3, "bind", true)
                                .executeWith(false, new RequestListenerAdapter() {
                                    @Override
                                    public void onLoadFailure(RequestScheduler scheduler, boolean isCancel) {
                                        // Both task outcomes are inspected here, and navigation
                                        // needs the run not to have been cancelled and both tasks
                                        // to have succeeded.
                                        if (!isCancel) {
                                            RequestTask task = scheduler.findTask(2);
                                            RequestTask task2 = scheduler.findTask(3);
                                            boolean isSuccess = task != null && task.isSucceeded();
                                            boolean isSuccess2 = task2 != null && task2.isSucceeded();
                                            if (isSuccess && isSuccess2) {
                                                // This path uses the fixed scene position, and
                                                // unlike the synchronous branch it also accepts a
                                                // result of exactly 1.
                                                int val = TradeUtils.showBrokerMaintenance(activity, StockSession.getDefaultSignedBrokder(), "position");
                                                if (val == 0
                                                        || val == 1
                                                        || val > 0 && BitFlags.containsAll(val, 1024)) {
                                                    navigate(activity);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
            // Reached with doGo true for every tab other than 3, for the trade tab with scene
            // ignore, and for the trade tab when the cached maintenance check allowed it.
            if (doGo) {
                navigate(context);
            }
        }
    }

    private void navigate(final Context context) {
        // The builder is created once here and passed through any async request and the notice
        // dialog, so launchPage always uses this context.
        final JumpRouter.Builder builder = JumpRouter.with(context);
        // 对于非交易表，一概直接显示
        boolean doLaunch = tabIndex == 3 && showFloat;
        BrokerSignedModel.BrokerSignedItem brokder = StockSession.getDefaultSignedBrokder();
        if (doLaunch) {
            // The notice also needs a default signed broker whose channel
            // BrokerCodes.matchBrokerCode recognizes; without one, the page launches at once.
            doLaunch = brokder != null && BrokerCodes.matchBrokerCode(brokder.channel) != null;
        }
        if (doLaunch) { // 判断签约托管离开提醒
            if ("ZHONGXIN".equals(brokder.channel)) { // 该券商需要判断是否跳转三方页面
                // Task 4 fetches the trade address; only a ZXTradeAddress result leads on to the
                // notice and then the page, and no other outcome launches anything.
                RequestBuilder.create(new SessionTaskHandler(context))
                        .setMessage("")
                        .addTask(4, "zxaddr", true)
                        .executeWith(true, new RequestListenerAdapter() {
                            @Override
                            public void onLoadFailure(RequestScheduler scheduler, boolean isCancel) {
                                RequestTask task = scheduler.findTask(4);
                                if ((task != null && task.isSucceeded() ? task.getResult() : null) instanceof ZXTradeAddress) {
                                    showLeaveNotice(context, builder);
                                }
                            }
                        });
            } else {
                showLeaveNotice(context, builder);
            }
        } else {
            launchPage(builder);
        }
    }

    private void launchPage(final JumpRouter.Builder builder) {
        Class<?> activityCls;
        Class<?> fragmentCls;
        // args stays empty except for tab 2. That tab fills in the web page URL, built from
        // Constants2.hotUrl plus index.html, along with its title, a screen name and the UI plugin
        // class.
        Bundle args = new Bundle();

        if (tabIndex == 1) { // 股票tab
            activityCls = CommonActivity.class;
            fragmentCls = MyStockFragment.class;
        } else if (tabIndex == 2) { // 推荐tab
            activityCls = CommonActivity.class;
            fragmentCls = ThirdH5Fragment.class;
            args.putString(ThirdH5Fragment.URL_KEY, String.format("%s/%s", Constants2.hotUrl, "index.html"));
            args.putString(ThirdH5Fragment.TITLE_KEY, "热点组合");
            args.putString("KEY_SCREEN_NAME", "stockWebView");
            args.putSerializable("key_ui_plugin", StockHotH5UiPlugin.class);
        } else if (tabIndex == 3) {
            activityCls = GarriraCordovaActivity.class;
            fragmentCls = StockTradeFragmentWrapper.class;
        } else {
            activityCls = CommonActivity.class;
            fragmentCls = MarketFragment.class;
        }
        // The same args and fragment go to whichever activity class was chosen; singleInstance
        // adds FLAG_ACTIVITY_CLEAR_TOP.
        builder.withArguments(args).withFragment(fragmentCls);
        if (singleInstance) {
            builder.startWithFlags(activityCls, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            builder.start(activityCls);
        }
    }

    private void showLeaveNotice(final Context context, final JumpRouter.Builder builder) {
        // The notice needs a live Activity. Without one nothing launches at all, and only dev
        // override builds show a toast saying the context is invalid.
        final Activity activity = GarriraUtils.findActivityContext(context, 20);
        if (GarriraUtils.isContextAlive(activity)) {
            // Builds the dialog content in code: an icon and a centered message in a 270 dp wide
            // card, centered over a translucent dark backdrop.
            LinearLayout noticeView = new LinearLayout(activity);
            noticeView.setOrientation(LinearLayout.VERTICAL);
            noticeView.setBackgroundResource(R.drawable.shape_notify_bg);
            ImageView imgView = new ImageView(activity);
            imgView.setImageResource(R.drawable.stock_icon_leave_notify);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParams.topMargin = DensityUtil.dp2px(20f);
            noticeView.addView(imgView, imgParams);
            TextView textView = new TextView(activity);
            textView.setText("即将离开示例平台，为您跳转券商页面...");
            textView.setLineSpacing(0, 1.5f);
            textView.setTextColor(activity.getResources().getColor(R.color.color_13334d));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(13.5f));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = DensityUtil.dp2px(15f);
            textParams.bottomMargin = DensityUtil.dp2px(20f);
            noticeView.addView(textView, textParams);
            FrameLayout contentView = new FrameLayout(activity);
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(270f), LinearLayout.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER;
            contentView.addView(noticeView, rootParams);
            contentView.setBackgroundColor(0xbf2d3740);
            final Dialog dialog = new Dialog(activity);
            // The user cannot cancel or tap the dialog away; it closes only through the delayed
            // dismiss below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new PaintDrawable());
            dialog.setContentView(contentView);
            // Dismissal is what launches the page, so the target opens right after the notice
            // closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    launchPage(builder);
                }
            });
            // After 1300 ms the dialog is dismissed if it is still showing, which starts the page
            // through the dismiss listener. The isShowing check keeps a dialog that is already
            // gone from being dismissed again.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 1300);
            dialog.show();

        } else {
            if (DebugConfig.devOverride) {
                Toasts.showText("上下文无效");
            }
        }

    }
}
