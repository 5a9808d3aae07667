/*
 * Shows modal message dialogs through one shared instance that holds at most one dialog at a time.
 * Each show method first dismisses the current dialog and then inflates a layout. It fills the
 * title, message and button views, then wraps them in a Dialog that back press and outside touches
 * cannot close. The dialog is stored so that a later dismiss or show can cancel it. Failures while
 * building or showing are caught and logged under the tag "pop", so the caller gets no dialog and
 * no exception.
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PopupManager {

    /**
     * The one dialog that dismiss and every show method act on. Each show replaces it.
     */
    private Dialog dialog;

    private static PopupManager instance;

    /**
     * Lazily created, and synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * If cancel throws IllegalArgumentException, the field is still cleared. For any other
     * exception the field keeps the old dialog, because the assignment below is skipped.
     */
    public void dismiss() {
        try {
            if (dialog != null) {

                dialog.cancel();
            }
            dialog = null;
        } catch (IllegalArgumentException e) {
            dialog = null;
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * The dialog is cancelled only while the activity is not finishing. The field is cleared
     * either way, so a dialog on a finishing activity is dropped without being cancelled.
     */
    public void dismissSafely(Activity activity) {
        try {
            if (dialog != null && activity != null && !activity.isFinishing()) {
                dialog.cancel();

            }
            dialog = null;
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    public void showTip(Context context, String text, String textOk, final View.OnClickListener listener) {

        // The old dialog is dismissed before the context check. A non-Activity context therefore
        // still closes the current dialog, even though no new one is shown.
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.view_popupwindow_tip, null);
            TextView title = (TextView) container.findViewById(R.id.tv_popup_title);
            title.setVisibility(View.GONE);
            // The title is hidden, so 15 pixels of top padding are added in its place.
            container.setPadding(0, 15, 0, 0);

            // The message is as wide as the default display.
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            TextView contentTV = (TextView) container.findViewById(R.id.tv_popup_content);
            contentTV.setText(text);
            contentTV.setWidth(width);
            ViewUtils.adjustGravityByLines(contentTV);

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
            final TextView okButton = (TextView) container.findViewById(R.id.btn_ok);
            if (StringUtils.isNotEmpty(textOk)) {
                okButton.setText(textOk);
            }
            if (listener != null) {
                // The tag keeps this dialog. On click the field is set back to it before the
                // listener runs, so a dismiss() inside the listener cancels this dialog even if
                // the field changed meanwhile. Without a listener, no click handler is set on the
                // button here.
                okButton.setTag(dialog);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        dialog = (Dialog) okButton.getTag();
                        listener.onClick(v);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }


        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * Same layout as showTip, but the context is checked before anything is dismissed. A
     * non-Activity or finishing context therefore leaves the current dialog open. The listener is
     * attached directly, without the tag.
     */
    public void showTipChecked(Context context, String text, String textOk,
                               final View.OnClickListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }


        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.view_popupwindow_tip, null);
            TextView title = (TextView) container.findViewById(R.id.tv_popup_title);
            title.setVisibility(View.GONE);
            container.setPadding(0, 15, 0, 0);
            final TextView okButton = (TextView) container.findViewById(R.id.btn_ok);
            if (StringUtils.isNotEmpty(textOk)) {
                okButton.setText(textOk);
            }
            if (listener != null) {
                okButton.setOnClickListener(listener);
            }
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView contentTV = (TextView) container.findViewById(R.id.tv_popup_content);
            contentTV.setWidth(width);
            contentTV.setText(text);
            ViewUtils.adjustGravityByLines(contentTV);

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * With an empty title the title view is hidden and top padding replaces it. Otherwise the
     * title is shown. The message keeps the layout's own gravity.
     */
    public void showTitledDialog(Context context, String title, String msg, String textOk,
                                 View.OnClickListener listener, Handler handler) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.view_popupwindow_tip, null);
            TextView titleTV = (TextView) container.findViewById(R.id.tv_popup_title);
            if (StringUtils.isEmpty(title)) {
                titleTV.setVisibility(View.GONE);

                container.setPadding(0, 15, 0, 0);

            } else {
                titleTV.setText(title);
            }

            TextView okButton = (TextView) container.findViewById(R.id.btn_ok);
            if (StringUtils.isNotEmpty(textOk)) {
                okButton.setText(textOk);
            }
            if (listener != null) {
                okButton.setOnClickListener(listener);
            }

            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_content);
            content.setWidth(width);
            content.setText(msg);


            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * Reorders the arguments for showTitledDialog.
     */
    public void showTitledAlert(Context context, String title, Handler handler, String textOk,
                                View.OnClickListener listener, String msg) {
        showTitledDialog(context, title, msg, textOk, listener, handler);
    }

    /**
     * Calls showTitledDialog with null title and message, so only the button shows and the title
     * is hidden.
     */
    public void showAlert(Context context, Handler handler, String textOk, View.OnClickListener listener) {
        showTitledDialog(context, null, null, textOk, listener, handler);
    }

    public void showConfirmPopup(Context context, int layoutId, int xOffset, String title, String msg, String leftBtnName, String rightBtnName, final View.OnClickListener leftListener, final View.OnClickListener rightListener, Handler handler) {
        showLayoutDialog(context, layoutId, xOffset, title, msg, leftBtnName, rightBtnName, leftListener, rightListener, handler);
    }

    /**
     * Differs from showTitledDialog in two ways. There is no finishing check before building. The
     * button text is set, even when empty, only if a listener is given.
     */
    public void showTitledDialogAlt(Context context, String title, String msg, String textOk,
                                    View.OnClickListener listener, Handler handler) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.view_popupwindow_tip, null);
            TextView titleTV = (TextView) container.findViewById(R.id.tv_popup_title);
            if (StringUtils.isEmpty(title)) {
                titleTV.setVisibility(View.GONE);

                container.setPadding(0, 15, 0, 0);

            } else {
                titleTV.setText(title);
            }

            if (listener != null) {
                TextView okButton = (TextView) container.findViewById(R.id.btn_ok);
                okButton.setText(textOk);
                okButton.setOnClickListener(listener);
            }

            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_content);
            content.setWidth(width);
            content.setText(msg);


            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * The caller's layout must hold tv_popup_hint. It must also hold btn_left or btn_right for
     * each listener given. A button without a listener keeps the layout's own text and gets no
     * handler here. The title argument is not used.
     */
    public void showLayoutDialog(Context context, int layoutId, int xOffset, String title, String msg, String leftBtnName, String rightBtnName, final View.OnClickListener leftListener, final View.OnClickListener rightListener, Handler handler) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(layoutId, null);
            if (leftListener != null) {
                TextView leftBtn = (TextView) container.findViewById(R.id.btn_left);
                leftBtn.setText(leftBtnName);
                leftBtn.setOnClickListener(leftListener);
            }
            if (rightListener != null) {
                TextView rightBtn = (TextView) container.findViewById(R.id.btn_right);
                rightBtn.setText(rightBtnName);
                rightBtn.setOnClickListener(rightListener);
            }

            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_hint);
            content.setWidth(width);
            content.setText(msg);

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * Builds exactly the same dialog as showLayoutDialog.
     */
    public void showLayoutDialogAlt(Context context, int layoutId, int xOffset, String title, String msg, String leftBtnName, String rightBtnName, final View.OnClickListener leftListener, final View.OnClickListener rightListener, Handler handler) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(layoutId, null);
            if (leftListener != null) {
                TextView leftBtn = (TextView) container.findViewById(R.id.btn_left);
                leftBtn.setText(leftBtnName);
                leftBtn.setOnClickListener(leftListener);
            }
            if (rightListener != null) {
                TextView rightBtn = (TextView) container.findViewById(R.id.btn_right);
                rightBtn.setText(rightBtnName);
                rightBtn.setOnClickListener(rightListener);
            }

            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_hint);
            content.setWidth(width);
            content.setText(msg);

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * The caller's layout must hold tv_popup_hint. An empty message hides that view. A non-empty
     * title makes the title view visible with that text. Otherwise the title view stays as the
     * layout defines it.
     */
    public void showHintDialog(Context context, int layoutId, int xOffset, String title, CharSequence msg, String leftBtnName, String rightBtnName, final View.OnClickListener leftListener,
                               final View.OnClickListener rightListener, Handler handler) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(layoutId, null);
            if (leftListener != null) {
                TextView leftBtn = (TextView) container.findViewById(R.id.btn_left);
                leftBtn.setText(leftBtnName);
                leftBtn.setOnClickListener(leftListener);
            }
            if (rightListener != null) {
                TextView rightBtn = (TextView) container.findViewById(R.id.btn_right);
                rightBtn.setText(rightBtnName);
                rightBtn.setOnClickListener(rightListener);


            }

            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_hint);
            if (!TextUtils.isEmpty(msg)) {
                content.setText(msg);
                ViewUtils.adjustGravityByLines(content);
            } else {
                content.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(title)) {
                TextView titleTV = (TextView) container.findViewById(R.id.tv_popup_title);
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
            }

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 90% of the cached screen width, set before show. For example, 1080 gives
            // 972, truncated to an int.
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = (int) (AppStateCache.getInstance().getScreenWidth() * 0.9);
            dialog.getWindow().setAttributes(attributes);
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

    /**
     * Uses the fixed risk layout. Optional left, right and close buttons each get their listener
     * only when one is given. The message width is the cached screen width, not the display width
     * as elsewhere. The title view is shown only for a non-empty title.
     */
    public void showRiskDialog(Context context, String title, CharSequence msg, String leftBtnName, String rightBtnName, final View.OnClickListener leftListener,
                               final View.OnClickListener rightListener, final View.OnClickListener closeListener) {
        if (context instanceof Activity) {
            dismissSafely((Activity) context);
        } else {
            dismiss();
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.view_popupwindow_risk, null);
            if (leftListener != null) {
                TextView leftBtn = (TextView) container.findViewById(R.id.btn_left);
                leftBtn.setText(leftBtnName);
                leftBtn.setOnClickListener(leftListener);
            }
            if (rightListener != null) {
                TextView rightBtn = (TextView) container.findViewById(R.id.btn_right);
                rightBtn.setText(rightBtnName);
                rightBtn.setOnClickListener(rightListener);
            }
            if (closeListener != null) {
                View closeBtn = container.findViewById(R.id.pw_risk_close);
                closeBtn.setOnClickListener(closeListener);
            }

            int width = AppStateCache.getInstance().getScreenWidth();
            TextView content = (TextView) container.findViewById(R.id.tv_popup_hint);
            content.setWidth(width);
            content.setText(msg);
            ViewUtils.adjustGravityByLines(content);

            if (StringUtils.isNotEmpty(title)) {
                TextView titleTV = (TextView) container.findViewById(R.id.tv_popup_title);
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
            }

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(container);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.log("pop", e.getMessage());
        }
    }

}
