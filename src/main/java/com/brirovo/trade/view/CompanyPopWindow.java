package com.brirovo.trade.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Drops the company list below the title bar over a dimmed background; the arrow view follows the
 * open state.
 */
public class CompanyPopWindow extends PopupWindow {

    private ImageView arrowView;

    public CompanyPopWindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
    }

    public void setArrowView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    public boolean isWindowShowing() {
        return isShowing();
    }

    public void showWindow(View anchor, View background) {
        if (background != null) background.setVisibility(View.VISIBLE);
        showAsDropDown(anchor);
    }

    public void dismissWindow() {
        dismiss();
    }

    /** Opens the list when closed, closes it when open. */
    public void showOrHide(View anchor, View background) {
        if (isShowing()) {
            dismiss();
            if (background != null) background.setVisibility(View.GONE);
        } else {
            showWindow(anchor, background);
        }
    }
}
