/*
 * Bottom-anchored, full-width, untitled dialog with a message and two buttons. The view is
 * inflated in the constructor, so text and listeners can be set before show, and onCreate attaches
 * it.
 */
package com.pingan.anydoor.common.downloadApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

public final class AppInstallDialog extends Dialog {
	private Activity mActivity;
	private View container;

	public AppInstallDialog(Context context) {
		super(context);
		// The context must be an Activity; any other type fails this cast.
		mActivity = (Activity) context;
		container = JarResources.inflate(mActivity, R.layout.app_install_info,
				null);
	}

	private AppInstallDialog(Context context, int theme) {
		super(context, theme);
		container = JarResources.inflate(mActivity, R.layout.app_install_info,
				null);
	}

	public final void setCancelClickListener(View.OnClickListener clickListener) {
		this.container.findViewById(R.id.app_install_cancel).setOnClickListener(clickListener);
	}
	
	public final void setInfoText(CharSequence text) {
		TextView info = (TextView) this.container.findViewById(R.id.app_install_text);
		info.setText(text);
	}
	
	public final void setInstalledClickListener(
			View.OnClickListener clickListener) {
		this.container.findViewById(R.id.app_installed).setOnClickListener(
				clickListener);
	}
	
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this.container);
		Window window = getWindow();
		android.view.WindowManager.LayoutParams attributes = getWindow()
				.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(attributes);
		window.setGravity(Gravity.BOTTOM);

		// Back and outside taps do not close it, so it closes only through the button listeners.
		setCancelable(false);
	}
}
