/*
 * Shows a dialog that holds a loading message and either the layout's progress bar or a
 * DotLoadingView. The constructors only record the message, the cancelable flag and the dot mode.
 * The views are found in onCreate, which runs on the first show(), so text set earlier is kept in
 * a field and applied there. show() starts the dot animation after the superclass has created the
 * views, and dismiss() stops it.
 */
package com.pingan.anydoor.hybrid.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

/**
 * 加载对话框
 */
public class LoadingDialog extends AlertDialog {

	/**
	 * 提示信息
	 */
	private TextView loadingTips;
	/**
	 * Holds the pending text; it is applied in onCreate and on every setText call after that.
	 */
	private String message = null;

	/**
	 * 点状loading动画View
	 */
	private DotLoadingView dotLoading;
	/**
	 * loading主布局
	 */
	private RelativeLayout mainLayout;

	/**
	 * 是否显示点状loading
	 */
	private boolean isDot;

	private Activity context;

	/**
	 * Uses the default text and leaves the cancelable setting at the AlertDialog default.
	 */
	public LoadingDialog(Activity context) {
		super(context);
		this.context = context;
		this.message = "加载中...";
	}

	/**
	 * @param context
	 * @param message
	 *            提示信息
	 */
	public LoadingDialog(Activity context, String message, boolean cancel) {
		super(context);
		this.context = context;
		this.message = message;
		this.setCancelable(cancel);
	}

	/**
	 * 
	 * @param context
	 * @param messageId
	 *            提示信息ID
	 */
	public LoadingDialog(Activity context, int messageId, boolean cancel) {
		super(context);
		this.context = context;
		// The string is resolved through the dialog's own context resources, not through
		// JarResources.
		this.message = getContext().getResources().getString(messageId);
		this.setCancelable(cancel);
	}

	/**
	 * @param context
	 * @param isDot
	 *            是否显示点状动画
	 * @param message
	 *            加载提示信息
	 */
	public LoadingDialog(Activity context, boolean isDot, String message) {
		// This is the only constructor that turns on dot mode, and it always makes the dialog
		// cancelable.
		super(context);
		this.context = context;
		this.isDot = isDot;
		this.message = message;
		this.setCancelable(true);
	}

	/**
	 * @param context
	 * @param theme
	 * @param message
	 *            提示信息
	 */
	public LoadingDialog(Activity context, int theme, String message,
			boolean cancel) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.setCancelable(cancel);
	}

	/**
	 * dotLoading is assigned only in onCreate, so in dot mode it stays null until the first
	 * show().
	 */
	@Override
	public void dismiss() {
		if (isDot && dotLoading != null)
			dotLoading.stop();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(JarResources.inflate(context ,
				R.layout.yzt_progress_dialog, null));
		// An empty BitmapDrawable replaces the window's default dialog background.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// In dot mode the progress bar is hidden, the dot view is shown, and the main layout gets
		// its own background drawable.
		if (isDot) {
			mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
			mainLayout.setBackgroundResource(R.drawable.exist_dialog_bg);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			dotLoading = (DotLoadingView) findViewById(R.id.dot_loading);
			dotLoading.setVisibility(View.VISIBLE);
		}
		loadingTips = (TextView) findViewById(R.id.tips_loading_msg);
		loadingTips.setText(message);
		// Dot mode uses black text so it reads on the dialog background set above.
		if (isDot) {
			loadingTips.setTextColor(Color.parseColor("#000000"));
		}
	}

	/**
	 * 设置按键监听
	 * 
	 * @param onKeyListener
	 */
	@Override
	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		super.setOnKeyListener(onKeyListener);
	}

	/**
	 * 设置显示信息
	 * 
	 * @param messageId
	 *            显示信息ID
	 */
	public void setText(int messageId) {
		String message = getContext().getResources().getString(messageId);
		setText(message);
	}

	/**
	 * 设置显示信息
	 * 
	 * @param message
	 *            显示信息
	 */
	public void setText(String message) {
		this.message = message;
		// Before onCreate the text is only stored; onCreate then shows the latest value.
		if (loadingTips != null) {
			loadingTips.setText(this.message);
		}
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first call, which assigns dotLoading before start() is
		// called on it.
		super.show();
		if (isDot)
			dotLoading.start();
	}

}
