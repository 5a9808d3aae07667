/*
 * Base for full-screen popups. The content view passed in becomes both the window's content and
 * the root that findViewById searches.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 抽象的PopupWindow父类
 */
public abstract class BasePopupWindow extends PopupWindow {

	/** popupwindow界面的根视图 */
	protected View popRootView;

	/** 在根视图中查找View控件 */
	public View findViewById(int id) {
		return popRootView.findViewById(id);
	}

	public BasePopupWindow(View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.popRootView = contentView;
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);  
		// Fills the full-screen window behind the content with black at alpha 0xb0.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
