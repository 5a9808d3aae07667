/*
 * Builds a full-window dimmed overlay with an optional icon above a centered message and shows it
 * at once in a focusable PopupWindow; the returned object only wraps that window so callers can
 * add a dismiss listener or close it.
 */
package com.garrira.android.util.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-time guide over the whole window: an icon with its message on a dimmed background, gone
 * on a tap.
 */
public class GuidePopup {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final PopupWindow window;

    private GuidePopup(PopupWindow window) {
        this.window = window;
    }

    /** Shows the guide over the given window's root view at once. */
    public static GuidePopup create(View root, Drawable icon, String message) {
        LinearLayout content = new LinearLayout(root.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Semi-transparent black ARGB fill; the popup's own background is transparent, so this
        // view does the dimming.
        content.setBackgroundColor(0xb3000000);
        if (icon != null) {
            ImageView iconView = new ImageView(root.getContext());
            iconView.setImageDrawable(icon);
            content.addView(iconView);
        }
        TextView text = new TextView(root.getContext());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        content.addView(text);

        // Fills the window and is focusable, so it takes all touches and the back key while shown.
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background lets the back key and outside touches dismiss the popup on older
        // platform versions.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content covers the whole popup, so a tap anywhere closes it.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // showAtLocation needs root's window token, so root must already be attached to a window.
        window.showAtLocation(root, Gravity.CENTER, 0, 0);
        return new GuidePopup(window);
    }

    /**
     * Replaces any earlier listener; it fires for every dismissal, whether by tap, back key or
     * dismiss(), and a null listener fails only at that moment.
     */
    public GuidePopup setOnDismissListener(final OnDismissListener listener) {
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
        return this;
    }

    public void dismiss() {
        window.dismiss();
    }
}
