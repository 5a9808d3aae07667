/*
 * Base Cordova activity for the trade screens. On creation it tints the status bar, starts the
 * runtime permission check, copies title-bar style values from QHTConfig into protected fields for
 * subclasses and shows a loading dialog. onStart warns when offline and, while the shared URL maps
 * are still null, starts their queries. onProgressed ties page-load progress to the title-bar
 * refresh animation, an optional progress bar and the loading dialog, which is dismissed at 100
 * percent.
 */
package com.brirovo.trade.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.model.NetHelper;
import com.brirovo.trade.model.TradeModel;
import com.brirovo.trade.view.RefreshTitleBar;
import com.brirovo.trade.web.PermissionsChecker;
import com.brirovo.trade.web.SystemBarTintManager;

import org.apache.cordova.CordovaActivity;

public class TradeBaseActivity extends CordovaActivity {
	public RefreshTitleBar titleBar;
	public static int REQUEST_CODE_REQUEST_PERMISSION = 0x01;

	private PermissionsChecker permissionsChecker;
	Dialog permissDialog;
	protected ProgressBar progressBar;
	/**
	 * Style fields use -1 for unset. Subclasses read them after super.onCreate has filled them.
	 */
	protected int titleBarColor = -1;
	protected int titleTextColor = -1;
	protected int titleBarLeftRes = -1;
	protected int titleBarRightRes = -1;
	protected int titleBarRes = -1;
	private int statusBarColor = -1;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// 使用颜色资源
		statusBarColor = QHTConfig.getInstance().getStatusBarColor();
		// -1 means no configured colour, so the primary colour resource is used. Otherwise the
		// configured value is passed as a resource id.
		if (statusBarColor == -1) {
			tintManager.setStatusBarTintResource(R.color.colorPrimary);
		} else {
			tintManager.setStatusBarTintResource(statusBarColor);
		}

		//6.0权限适配
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getApplicationInfo().targetSdkVersion >= 23) {
				// The check is skipped while a missing-permission dialog from an earlier denial is
				// still showing.
				if (permissDialog == null || !permissDialog.isShowing()) {
					permissionsChecker = new PermissionsChecker(this);
					permissionsChecker.checkPermissions(this, REQUEST_CODE_REQUEST_PERMISSION);
				}
			}
		}

		titleBarColor = QHTConfig.getInstance().getTitleBarColor();
		titleTextColor = QHTConfig.getInstance().getTitleTextColor();
		titleBarLeftRes = QHTConfig.getInstance().getTitleBarLeftRes();
		titleBarRightRes = QHTConfig.getInstance().getTitleBarRightRes();
		titleBarRes = QHTConfig.getInstance().getTitleBarRes();

		// Shown here and dismissed by onProgressed when the page load reaches 100 percent.
		progressDialog(this);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// The change takes effect only when the attributes are written back with setAttributes
			// below.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	@Override
	protected void onStart() {

		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, "网络走神了,请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// A null map means the trade configuration has not been loaded yet. The queries are
			// started and the user is asked to refresh, because this start goes ahead without the
			// configuration.
			if (QHTConfig.getInstance().secuUrlMap == null
					|| QHTConfig.getInstance().tradeH5Map == null) {
				TradeModel.querySecuUrl(this);
				TradeModel.queryTradeH5Url(this);

				if (QHTConfig.ip.equals("")) {
					// The IP lookup runs on its own thread so the network call stays off the main
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							QHTConfig.ip = NetHelper.getRealIP();
						}
					}).start();
				}


				Toast.makeText(this, "交易初始化中，请刷新重试", Toast.LENGTH_SHORT).show();
			}
		}
		super.onStart();
	}

	/**
	 * 授权回调
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
			// Any denied permission shows the missing-permission dialog and returns without
			// reloading. Otherwise, including for other request codes, the page is reloaded.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					permissDialog = permissionsChecker.showMissingPermissionDialog(this);
					return;
				}
			}
		}
		//重新加载页面，刷新
		systemWebView.reload();
	}

	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// True only when there is a connectivity service and an active network that is both
			// connected and in the CONNECTED state.
			if (null != networkInfo && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}


	@Override
	protected void onProgressed(WebView view, int progress) {
		super.onProgressed(view, progress);
		if (progress == 100) {
			stopRefresh();
			if (titleBar != null && titleBar.isRefreshing()) {
				titleBar.stopRefreshAnim();
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			dismissProgressDialog();
		} else {

			// Below 100 the bar is made visible again if an earlier completed load hid it, then
			// its progress is updated.
			if (progressBar != null && progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
		}
	}


	protected void progressDialog(Context context) {
		// Any dialog still showing is dismissed before the field is replaced, so an earlier one is
		// not left on screen without a reference.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new Dialog(context, R.style.KWLTradeDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.kwl_stock_trade_dialog, null);
		loadingDialog.setContentView(view);
		loadingDialog.show();
	}

	protected void dismissProgressDialog() {
		// The field is cleared only when the dialog was showing. A hidden one stays referenced
		// until progressDialog replaces it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
