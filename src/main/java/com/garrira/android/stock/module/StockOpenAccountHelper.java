/*
 * Sends the user to a broker account-opening flow: a third-party activity, a KWL opening screen,
 * or an external app reached by URL. jumpToOpen checks whether the account-opening package is
 * installed. If it is, it fires a VIEW intent for the URL; otherwise showDownloadDialog offers an
 * app-market page or an in-app download popup whose buttons come back to onClick. The context is
 * held weakly and each entry point checks it is alive; intentUri and downloadPopup carry state
 * between these steps.
 */
package com.garrira.android.stock.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovo.sdk.activity.KwlOpenActivity;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertHelper.AlertActionListener;
import com.garrira.android.update.ApkDownloader;
import com.garrira.android.update.DownloadConfig;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.jalvirex.mobile.account_pa.activity.MainActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class StockOpenAccountHelper implements View.OnClickListener {

    /**
     * Each call returns a new instance, so no state is shared between helpers.
     */
    public static StockOpenAccountHelper create(Context context) {
        return new StockOpenAccountHelper(context);
    }

    boolean autoOpen = true;
    /**
     * getAppInfo checks this package, and it also forms the default market URL.
     */
    private final String packageName = "com.garrira.stock";

    WeakReference<Context> contextRef;
    PopupWindow downloadPopup;

    /**
     * Exact, case-sensitive comparison; a null channel gives false.
     */
    public static boolean isPingan(String channel) {
        return "PINGAN".equals(channel);
    }

    public static boolean isJinzhengOneway(String channel) {
        return "JINZHENG-ONEWAY".equals(channel);
    }


    private StockOpenAccountHelper(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns silently when the context has been collected or is not alive.
     */
    public void openMainActivity() {
        Context context = contextRef == null ? null : contextRef.get();
        if (!GarriraUtils.isContextAlive(context)) return;

        Intent intent = new Intent(contextRef.get(), MainActivity.class);
        intent.putExtra("env", "pro");
        intent.putExtra("aid", "YOUR_AID");
        intent.putExtra("sid", "YOUR_SID");
        intent.putExtra("ouid", "android");
        intent.putExtra("ownerId", "YOUR_OWNER_ID");
        intent.putExtra("recommenderNo", "YOUR_RECOMMENDER_NO");
        contextRef.get().startActivity(intent);
    }

    public void showKwlOpen(String brokerId, String title) {
        Context context = contextRef == null ? null : contextRef.get();
        if (!GarriraUtils.isContextAlive(context)) return;

        // A blank or null title is replaced by the default text.
        if (StringUtils.isBlank(title)) {
            title = "手机开户";
        }
        KwlOpenActivity.show(contextRef.get(), brokerId, title);
    }

    /**
     * Uses a fixed market URL for the same package as the download target.
     */
    public boolean openAppMarket(String url, String title) {
        autoOpen = false;
        return jumpToOpen(url, "market://details?id=com.garrira.stock", title);
    }

    /**
     * Kept across calls and replaced only when a later jumpToOpen parses a new URL, so the error
     * toast below can depend on an earlier call's URL.
     */
    Uri intentUri;
    /**
     * Returns true only when the VIEW intent starts or showDownloadDialog returns true. Exceptions
     * are printed and count as failure. A null title suppresses the toasts, and a blank title uses
     * the default text.
     */
    public boolean jumpToOpen(String url, String appMarketUrl, String title) {

        boolean success = false;

        Context context = contextRef == null ? null : contextRef.get();
        if (GarriraUtils.isContextAlive(context)
                && !StringUtils.isBlank(url)) {
            try {
                intentUri = Uri.parse(url);
                ApplicationInfo info = getAppInfo(contextRef.get(), packageName);
                if (info == null) {
                    // A blank appMarketUrl falls back to a market URL built from packageName.
                    success = showDownloadDialog(StringUtils.isBlank(appMarketUrl) ? "market://details?id=" + packageName
                            : appMarketUrl, title);

                } else {
                    success = startViewIntent();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!success && title != null) {
            if (intentUri == null) {
                Toasts.showText("跳转地址错误");
            } else {
                Toasts.showText(StringUtils.isBlank(title) ? "不支持的券商开户" : title);
            }
        }

        return success;
    }

    /**
     * Any exception from startActivity, such as no activity resolving the URI, is swallowed and
     * reported as false.
     */
    private boolean startViewIntent() {
        boolean success = false;

        Context context = contextRef == null ? null : contextRef.get();
        if (intentUri != null && GarriraUtils.isContextAlive(context)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                contextRef.get().startActivity(intent);
                success = true;

            } catch (Exception e) {
            }
        }

        return success;
    }


    /**
     * The result only shows that the URL is non-blank. It is true even when no market app can
     * handle the intent or no live activity is found to host the popup.
     */
    private boolean showDownloadDialog(String downloadUrl, String title) {
        boolean success = !StringUtils.isBlank(downloadUrl);
        if (success) {
            if (downloadUrl.startsWith("market:")) {
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                // If no installed app resolves the market intent, only a toast is shown.
                boolean canLaunch = canHandleIntent(contextRef.get(), marketIntent);
                if (canLaunch) {

                    AlertHelper.newBuilderWithButtons(contextRef.get(), null, "开户需下载示例金融股票开户助手APP，是否去应用市场下载？", "取消", "立即下载")
                        .setListener(new AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder builder, int button) {
                                // Only button value 4 launches the market; other values do nothing
                                // here.
                                if (button == 4) {
                                    contextRef.get().startActivity(marketIntent);
                                }
                            }
                        })
                        .show();
                } else {
                    Toasts.showText("您需要下载示例金融开户助手APP");
                }
            } else {
                // A non-market URL opens a full-screen popup. The confirm button carries the URL
                // in its tag for onClick to read, and both buttons route clicks to this helper's
                // onClick.
                Activity activity = GarriraUtils.findActivityContext(contextRef.get(), 50);
                if (GarriraUtils.isContextAlive(activity)) {
                    View root = LayoutInflater.from(activity).inflate(R.layout.embed_download_stock_apk, null);
                    View bt = root.findViewById(R.id.bt_confirm);
                    bt.setTag(downloadUrl);
                    bt.setOnClickListener(this);

                    TextView tv = (TextView) root.findViewById(R.id.bt_close);
                    tv.setTypeface(GlobalApp.iconFont);
                    tv.setOnClickListener(this);

                    // Focusable, full-window and with a transparent background, so it covers the
                    // whole screen.
                    downloadPopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    downloadPopup.setFocusable(true);
                    downloadPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    downloadPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        }
        return success;
    }

    /**
     * A blank name looks up this app's own package. Any lookup failure, such as the package not
     * being installed, yields null.
     */
    private static ApplicationInfo getAppInfo(Context context, String packageName) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(
                    StringUtils.isBlank(packageName) ? context.getPackageName() : packageName
                            , 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    private void downloadApk(DownloadConfig config) {
        new ApkDownloader().download(contextRef.get(), config);
    }

    /**
     * True when at least one activity resolves the intent.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.bt_confirm) {
            // Falls back to the activity found from the clicked view when the weak context is
            // gone, but the dialog is shown only while contextRef itself is non-null.
            Context context = (contextRef != null && contextRef.get() != null) ? contextRef.get()
                    : GarriraUtils.findActivityContext(v.getContext());

            if (contextRef != null) {
                final String downUrl = String.valueOf(v.getTag());
                AlertHelper.newBuilder(context)
                    .setMessage("开始下载股票开户助手\n下载成功后将自动启动安装程序")
                    .setButtons(context.getString(R.string.update_alert_btn))
                    .setListener(new AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder builder, int button) {
                            // Value 8 dismisses the popup instead of downloading. Any other value
                            // passes a DownloadConfig built from the tagged URL to ApkDownloader.
                            if (button != 8) {
                                downloadApk(DownloadConfig.create(downUrl)
                                    .setFileName("股票开户助手")
                                    .setTitle("example_stock.apk")
                                    .setDescription("example_stock.apk")
                                    .setMimeType("正在下股票用手 APK"));
                            } else if (downloadPopup != null && downloadPopup.isShowing()){
                                //关闭
                                downloadPopup.dismiss();
                                downloadPopup = null;
                            }
                        }
                    })
                    .show();
            }

        } else {
            if (downloadPopup != null && downloadPopup.isShowing()) {
                downloadPopup.dismiss();
                downloadPopup = null;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
