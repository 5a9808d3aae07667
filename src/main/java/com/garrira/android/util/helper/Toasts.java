/*
 * Shows toast messages by inflating a layout, putting the text into its R.id.message TextView and
 * displaying it through one shared Toast. Public helpers configure a ToastBuilder, whose show()
 * hands every setting to showCustomToast. Because ToastHolder keeps a single instance, each new
 * message overwrites the view, duration and position of the previous one.
 */
package com.garrira.android.util.helper;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.util.Logger;

public class Toasts {
    private static final String TAG = Toasts.class.getSimpleName();

    private static Toast getToast() {
        return ToastHolder.sharedToast;
    }

    public static void showText(String content) {
        Logger.log(TAG, "show content: " + content);
        showTextFor(content, Toast.LENGTH_SHORT);
    }

    public static void show(String content) {
        showText(content);
    }


    public static void showTextFor(String content, int duration) {
        new ToastBuilder(content).setGravity(Gravity.CENTER_VERTICAL).setYOffset(0).setDuration(duration).show();
    }

    /**
     * Sits 70dp above the bottom edge, converted to pixels, and uses the toast_exit layout instead
     * of the default.
     */
    public static void showExitHint() {
        new ToastBuilder("再按一次退出示例应用") .setGravity(Gravity.BOTTOM) .setYOffset(DensityUtil.dpToPx(GlobalApp.getApp(), 70.0F)).setLayout(R.layout.toast_exit).show();
    }

    public static void cancel(String type) {

    }

    /**
     * Holder class: sharedToast is created when getToast first touches this class, so
     * GlobalApp.getApp() must return a context by then.
     */
    private static class ToastHolder {
        private static final Toast sharedToast = new Toast(GlobalApp.getApp());
    }

    private static void showCustomToast(String content, int gravity, int contentGravity, int offsetYFromCenter, int layoutId, int duration) {
        // Negative durations become LENGTH_SHORT; since LENGTH_SHORT is 0, a zero duration is left
        // as is.
        if (duration <= 0) {
            duration = Toast.LENGTH_SHORT;
        }
        if (StringUtils.isEmpty(content)) return;
        LayoutInflater inflater = LayoutInflater.from(GlobalApp.getApp());
        View layout = inflater.inflate(layoutId, null);
        // A layout without R.id.message falls back to the default error layout, so the lookup and
        // setText below find a view.
        if (layout.findViewById(R.id.message) == null) {
            layout = inflater.inflate(R.layout.view_err_toast_new, null);
        }
        TextView tv = (TextView) layout.findViewById(R.id.message);
        tv.setText(content);
        tv.setGravity(contentGravity);
        /**
         * Build Toast
         */
        // Toast Config params
        Toast toast = getToast();
        // Every setting is reapplied on each call because the Toast is shared across all messages.
        toast.setDuration(duration);
        toast.setView(layout);
        // set layout on gravity
        toast.setGravity(gravity, 0, offsetYFromCenter);
        toast.show();
    }

    /**
     * Defaults: vertically centred, no y offset, centred message text, the default error layout
     * and short duration; each setter returns the builder for chaining.
     */
    public static class ToastBuilder {
        private int gravity = Gravity.CENTER_VERTICAL;
        private int messageGravity = Gravity.CENTER;
        private int yOffset;
        private int layoutId = R.layout.view_err_toast_new;
        private int duration = Toast.LENGTH_SHORT;
        private String text;

        public ToastBuilder(String text) {
            this.text = text;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setLayout(int layout) {
            this.layoutId = layout;
            return this;
        }

        public ToastBuilder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setMessageGravity(int messGravity) {
            this.messageGravity = messGravity;
            return this;
        }

        public void show() {
            showCustomToast(text, gravity, messageGravity, yOffset, layoutId, duration);
        }
    }
}
