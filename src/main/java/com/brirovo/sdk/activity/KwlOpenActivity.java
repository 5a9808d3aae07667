/*
 * Hosts a Cordova web page under a refreshable title bar with a tinted status bar and a loading
 * dialog. The static show methods put the URL and title in the Intent but keep styling in static
 * fields, so those values stay in effect for later launches in the same process. onCreate reads
 * the extras, styles both bars, tags the user agent and loads the URL. Page progress closes the
 * dialog and stops the title-bar spinner. The back key and the title bar's left button share one
 * routine that either asks for confirmation, finishes, or steps back in web history.
 */
package com.brirovo.sdk.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalderel.common.utils.LogUtil;
import com.brirovo.sdk.PermissionsChecker;
import com.brirovo.sdk.R;
import com.brirovo.sdk.SystemBarTintManager;
import com.brirovo.sdk.bean.OpenAccountBean;
import com.brirovo.sdk.cordova.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

public class KwlOpenActivity extends CordovaActivity {


    protected ProgressBar progressBar;
    public RefreshTitleBar titleBar;

    private String openUrl = "";
    private String title = "";
    /**
     * The value -1 means unset: each styling step either skips or falls back to colorPrimary when
     * it sees -1. Opaque white, whose ARGB int is also -1, is therefore read as unset.
     */
    private static int titleBarColor = -1;
    private static int titleTextColor = -1;
    private static int titleBarLeftRes = -1;
    private static int titleBarRightRes = -1;
    private static int titleBarRes = -1;
    private static int statusBarColor = -1;

    /**
     * onRequestPermissionsResult matches this code to tell its own permission request apart from
     * others.
     */
    public static int REQUEST_CODE_REQUEST_PERMISSION = 0x01;

    public static void show(Context context, String url, String title) {
        Intent in = new Intent(context, KwlOpenActivity.class);
        in.putExtra("openUrl", url);
        in.putExtra("title", title);
        context.startActivity(in);
    }

    /**
     * Only the two colors are set here, so the resource and status-bar fields keep whatever an
     * earlier call stored.
     */
    public static void show(Context context, String url, String title, int titleBarColor, int titleTextColor) {
        Intent in = new Intent(context, KwlOpenActivity.class);
        in.putExtra("openUrl", url);
        in.putExtra("title", title);
        KwlOpenActivity.titleBarColor = titleBarColor;
        KwlOpenActivity.titleTextColor = titleTextColor;
        context.startActivity(in);
    }

    /**
     * Copies every styling option from the bean, replacing all values left by earlier launches.
     */
    public static void show(Context context, OpenAccountBean openAccountBean) {
        Intent in = new Intent(context, KwlOpenActivity.class);
        in.putExtra("openUrl", openAccountBean.getUrl());
        in.putExtra("title", openAccountBean.getTitleBarText());
        KwlOpenActivity.titleTextColor = openAccountBean.getTitleTextColor();
        KwlOpenActivity.titleBarRes = openAccountBean.getTitleBarRes();
        KwlOpenActivity.titleBarLeftRes = openAccountBean.getTitleBarLeftRes();
        KwlOpenActivity.titleBarRightRes = openAccountBean.getTitleBarRightRes();
        KwlOpenActivity.statusBarColor = openAccountBean.getStatusBarColor();
        KwlOpenActivity.titleBarColor = openAccountBean.getTitleBarColor();
        context.startActivity(in);
    }

    /**
     * titleBarColor is not touched here, so the previous value, or -1, still applies.
     */
    public static void show(Context context, String openUrl, String title, int titleBarRes,
                            int titleBarLeftRes, int titleBarRightRes, int titleTextColor,
                            int statusBarColor) {
        Intent in = new Intent(context, KwlOpenActivity.class);
        in.putExtra("openUrl", openUrl);
        in.putExtra("title", title);
        KwlOpenActivity.titleTextColor = titleTextColor;
        KwlOpenActivity.titleBarRes = titleBarRes;
        KwlOpenActivity.titleBarLeftRes = titleBarLeftRes;
        KwlOpenActivity.titleBarRightRes = titleBarRightRes;
        KwlOpenActivity.statusBarColor = statusBarColor;
        context.startActivity(in);

    }

    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags. The change
     * takes effect only once the attributes are written back with setAttributes.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initTitleBar() {
        if (titleBarLeftRes != -1) {
            titleBar.setLeftImg(titleBarLeftRes);
        }
        if (titleBarRightRes != -1) {
            titleBar.setRightImg(titleBarRightRes);
        }
        if (titleBarColor != -1) {
            titleBar.setBackgroundColor(titleBarColor);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // This runs after the color step, so a background drawable replaces any color set above.
        if (titleBarRes != -1) {
            titleBar.setBackgroundResource(titleBarRes);
        }
        if (titleTextColor != -1) {
            titleBar.setTitleTextColor(titleTextColor);
        }
        // title is null if the Intent carried no title extra.
        titleBar.setTitleText(title);
        // 刷新监听
        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The refresh shows the spinner and the loading dialog again; onProgressed undoes
                // both when progress reaches 100.
                titleBar.startRefresh();
                systemWebView.reload();
                progressDialog(KwlOpenActivity.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 返回监听
        titleBar.setLeftLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                showDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag exists only from API 19 on. The tint manager then paints the color
        // behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏控制
        tintManager.setStatusBarTintEnabled(true);
        // statusBarColor is passed as a resource id, not as a color int.
        if (statusBarColor == -1) {
            tintManager.setStatusBarTintResource(R.color.colorPrimary);
        } else {
            tintManager.setStatusBarTintResource(statusBarColor);
        }
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.kwlopen_start);
        // The dialog stays up until onProgressed reports 100.
        progressDialog(KwlOpenActivity.this);
        try {
            openUrl = getIntent().getStringExtra("openUrl");
            title = getIntent().getStringExtra("title");
        } catch (Exception e) {
            Toast.makeText(this, "访问地址为空", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        systemWebView = (SystemWebView) findViewById(R.id.cordovaWebView);

        // 设置UA标识
        StringBuilder stringBuilder = new StringBuilder(systemWebView.getSettings().getUserAgentString());
        // The marker is appended without a separator, so it follows the existing user-agent text
        // directly.
        stringBuilder.append("sdkVersion:1.0.1");
        systemWebView.getSettings().setUserAgentString(stringBuilder.toString());

        titleBar = (RefreshTitleBar) findViewById(R.id.open_title);

        // Must run after titleBar is looked up, because every step in initTitleBar calls methods
        // on it.
        initTitleBar();

        loadUrl(openUrl);
    }

    @Override
    public void stopRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationInfo().targetSdkVersion >= 23) {
                // Skips the check while the missing-permission dialog from an earlier denial is
                // still showing, so the request is not repeated on top of it.
                if (permissDialog == null || (permissDialog != null && !permissDialog.isShowing())) {
                    if (permissionsChecker == null) {
                        permissionsChecker = new PermissionsChecker(this);
                    }
                    permissionsChecker.checkPermissions(this, REQUEST_CODE_REQUEST_PERMISSION);
                }
            }
        }

    }

    Dialog permissDialog;
    private PermissionsChecker permissionsChecker;

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            // The first denied entry opens the explanation dialog and stops the loop. If every
            // entry is granted, or the array is empty, nothing happens.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissDialog = permissionsChecker.showMissingPermissionDialog(this);
                    return;
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Back is handled only through
        // showDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onProgressed(WebView view, int progress) {
        super.onProgressed(view, progress);
        // 100 is treated as load complete: the spinner, the progress bar and the dialog are all
        // cleared here.
        if (progress == 100) {
            stopRefresh();
            if (titleBar != null) {
                if (titleBar.isRefreshing()) {
                    titleBar.stopRefresh();
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            dismissProgressDialog();
        } else {
            // Shows the bar again when a new load starts after an earlier one hid it.
            if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }

    private Dialog pd;

    /**
     * 对话框提示方法
     */
    protected void progressDialog(Context context) {
        // Closes any dialog that is still showing before making a new one, so repeated refresh
        // taps leave only one dialog visible.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = new Dialog(context, R.style.KWLTradeDialog);
        View progressView = LayoutInflater.from(context).inflate(R.layout.kwl_stock_trade_dialog, null);
        pd.setContentView(progressView);
        pd.show();
    }

    /**
     * 取消等待框
     */
    protected void dismissProgressDialog() {
        // pd is cleared only if it was showing. A dialog that was already closed keeps its
        // reference until the next progressDialog call replaces it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    private void showDialog() {
        LogUtil.i("url--->" + systemWebView.getUrl());
        // A null URL becomes "", which matches neither fragment below and so falls through to the
        // history check.
        String url = systemWebView.getUrl() == null ? "" : systemWebView.getUrl();
        // For example, a URL ending "index.html#/openAcct/step2" asks before finishing, and
        // "index.html#/index" finishes at once. Any other page goes back in history, or finishes
        // when there is no history left.
        if (url.contains("index.html#/openAcct")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(KwlOpenActivity.this);
            builder.setMessage("当前在开户过程中，是否退出?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            if (url.contains("index.html#/index")) {
                finish();
            } else {
                if (systemWebView.canGoBack()) {
                    systemWebView.goBack();
                } else {
                    finish();
                }
            }
        }
    }

}
