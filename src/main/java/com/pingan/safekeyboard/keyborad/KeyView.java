/*
 * Popup that shows a single key. The caller's content view is handed to PopupWindow first, and
 * init() then finds the background container and the text view in it. setBG and getTextView act on
 * those two views.
 */
package com.pingan.safekeyboard.keyborad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.safekeyboard.MResourse;

public class KeyView extends PopupWindow {

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	private LinearLayout ll_popup_view;
	private TextView textView;
	private Context context;

	public void setBG(int id) {
		ll_popup_view.setBackgroundResource(id);
	}

	public KeyView(View view, int width, int height, Context context) {
		super(view, width, height);
		this.context = context;
		init();
	}

	/**
	 * Finds both views by resource name inside the content view given to the constructor; if an id
	 * is missing the field stays null.
	 */
	private void init() {
		ViewGroup popupView = (ViewGroup) getContentView();
		ll_popup_view = (LinearLayout) popupView.findViewById(MResourse
				.getIdByName(context, "id", "ll_popup_view"));
		textView = (TextView) popupView.findViewById(MResourse.getIdByName(
				context, "id", "key_text"));
	}

}
