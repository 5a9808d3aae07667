/*
 * Keeps at most one loading indicator per Activity and shows or hides it on the main thread.
 * Builder collects options into ProgressParams. showWithParams checks that the activity is usable
 * and moves to the main looper if needed. If a controller of the same progress type exists it is
 * updated; otherwise the old one is dismissed and a new inner or full-screen loading fragment is
 * created. showDialog and showLayoutDialog register plain dialogs in the same map, so every
 * dismiss path removes whatever indicator is stored for that activity.
 */
package com.garrira.android.v2.base.component.loading;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.ui.LoadingDialog2;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.ui.widget.FullScreenLoadingFragment;
import com.garrira.android.v2.base.ui.widget.InnerLoadingFragment;
import com.garrira.android.v2.base.ui.widget.GarriraProgressDialog;
import com.garrira.android.v2.base.ui.widget.ProgressDialogController;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 进度条工具
 * 按类型显示全屏或页面内部的进度条，也可显示对话框形式的loading
 */

public class LoadingHelper {

    private static final String TAG = LoadingHelper.class.getSimpleName();

    /**
     * Created on the first getMainHandler call and reused for every later post to the main looper.
     */
    private static Handler mainHandler = null;
    /**
     * Keys are held weakly, so an entry disappears once its activity is garbage-collected. Each
     * put for the same activity replaces the previous controller.
     */
    private WeakHashMap<Activity, ProgressDialogController> activityDialogs = new WeakHashMap<>();
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private volatile static LoadingHelper instance = null;


    public static LoadingHelper getInstance() {
        if (instance == null) {
            synchronized (LoadingHelper.class) {
                if (instance == null) {
                    instance = new LoadingHelper();
                }
            }
        }
        return instance;
    }

    private LoadingHelper() {
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Uses the Builder defaults: normal progress type, cancelable, no text and no cancel listener.
     */
    public void show(Activity activity) {
        showWithParams
                (new Builder
                        ().
                        setActivity(activity).build());
    }

    public void show(Activity activity, String text) {
        showWithParams(new Builder()
                .setActivity(activity)
                .setText4(text)
                .build()
        );
    }


    public void show(Activity activity, String text, boolean cancelable) {
        showWithParams
                (new Builder
                        ().
                        setActivity(activity)
                        .setText4(text)
                        .setCancelable(cancelable)
                        .build());
    }


    public void show(Activity activity, String text, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        showWithParams(new Builder()
                .setActivity(activity)
                .setText4(text)
                .setCancelable(cancelable)
                .setCancelListener(onCancelListener)
                .build());
    }


    /**
     * Alias of show(activity, text).
     */
    public void showWithText(Activity activity, String text) {
        show(activity, text);
    }

    public void showWithText(Activity activity, String text, boolean cancelable) {
        show(activity, text, cancelable);
    }

    /**
     * Same as dismiss(activity, true): it runs on the main thread and does nothing for a finishing
     * activity.
     */
    public void hide(Activity activity) {
        dismiss(activity);
    }

    /**
     * 传入各种参数进行进度条显示
     */
    public void showWithParams(ProgressDialogController.ProgressParams params) {

        //参数为空 直接返回
        if (params == null) {
            return;
        }

        // The activity is re-resolved because the field may hold a Fragment, which resolveActivity
        // maps to its host activity.
        Object context = params.activity;
        Activity activity = resolveActivity(context);

        //对于普通进度条而言 如果当前的activity为 null或者已经finish 则无法加载
        if (activity == null || activity.isFinishing()) {
            return;
        }

        //避免内存泄漏
        final WeakReference ref = new WeakReference(context);

        //不在主线程时切到主线程显示
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIfAlive(ref, params);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showIfAlive(ref, params);
                }
            });
        }
    }

    /**
     * 如果activity或者fragment已经不存在,则应该不显示进度条
     */
    private boolean showIfAlive(WeakReference ref, ProgressDialogController.ProgressParams params) {
        // Returns false only for null params. It returns true otherwise, even when the target is
        // gone and nothing is shown.
        if (params == null) {
            return false;
        }

        if (ref.get() != null) {

            final Object context = ref.get();
            final Activity activity = resolveActivity(context);

            //如果 activity 为空 或者已经finish 则没有必要显示了
            if (activity == null || activity.isFinishing()) {
                return true;
            }


            //如果更新存在 ，则更新 否则新建
            final boolean update = updateExisting(params);
            if (!update) {

                //dismiss old dialog
                ProgressDialogController old = activityDialogs.get(context);
                if (old != null) {
                    old.dismissProgress();
                }

                createLoadingView(params);
            }

        }
        return true;
    }

    /**
     * The lookup key is params.activity, the same key createLoadingView stores under. The return
     * value is whatever the controller's updateProgress reports.
     */
    private boolean updateExisting(ProgressDialogController.ProgressParams params) {
        if (params != null) {
            //找到已经存在的 controller
            final ProgressDialogController controller = activityDialogs.get(params.activity);
            if (controller != null) {
                //如果是同样类型的进度条, 则进行更新,同时更新对应的controller
                if (controller.getProgressType() == params.progressType) {
                    return controller.updateProgress(params, LoadingHelper.this);
                }

            }
        }
        return false;
    }

    /**
     * A Fragment yields its getActivity result, which can be null. Any type other than Fragment or
     * Activity yields null, and callers then return without showing anything.
     */
    private Activity resolveActivity(Object context) {
        Activity activity = null;
        if (context != null) {
            if (context instanceof Fragment) {
                activity = ((Fragment) context).getActivity();
            } else if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        return activity;
    }

    private void createLoadingView(ProgressDialogController.ProgressParams params) {

        if (params == null || params.activity == null) {
            Logger.e(TAG, "GarriraProgressHelper is null");
            return;
        }
        ProgressDialogController pdc;
        // Only PROGRESS_TYPE_INNER gets an InnerLoadingFragment. Every other type, including the
        // default NORMAL, gets the full-screen fragment. Both receive the message as the
        // "initText" argument.
        if (params.progressType == ProgressDialogController.ProgressType.PROGRESS_TYPE_INNER) {
            //inner progress dialog
            InnerLoadingFragment innerPdc = new InnerLoadingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("initText", params.message);
            innerPdc.setArguments(bundle);
            pdc = innerPdc;
        } else {
            //full screen progress dialog
            FullScreenLoadingFragment normalPdc = new FullScreenLoadingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("initText", params.message);
            normalPdc.setArguments(bundle);
            pdc = normalPdc;
        }

        // Params are applied before the controller is registered and shown, so it holds the
        // requested options from its first display.
        pdc.updateProgress(params, LoadingHelper.this);
        activityDialogs.put(params.activity, pdc);
        pdc.show3(params.activity);
    }

    public void showDialog(Activity activity, String text, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Locking on the activity serializes concurrent showDialog calls for the same activity.
        // Each call replaces whatever indicator was registered before.
        synchronized (activity) {
            dismissAndRemove(activity);
            createDialog(activity, text, cancelable);
        }
    }


    private void createDialog(Activity activity, String text, boolean cancelable) {
        LoadingDialog2 dialog = new LoadingDialog2(activity, R.style.AuthenticationLoadingDialog);
        dialog.setCancelable(cancelable);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.authentication_loading_layout, null);
        View loadingTv = view.findViewById(R.id.authentication_loading_tv);
        // The text view is shown only for non-empty text; otherwise it is hidden and the dialog
        // shows just the rest of the layout.
        if (loadingTv != null && loadingTv instanceof TextView) {
            if (StringUtils.isNotEmpty(text)) {
                loadingTv.setVisibility(View.VISIBLE);
                ((TextView) loadingTv).setText(text);
            } else {
                loadingTv.setVisibility(View.GONE);
            }
        }
        dialog.show();
        dialog.setContentView(view);
        // The dialog is stored as the activity's controller, so dismiss and dismissAndRemove close
        // it like any loading fragment.
        activityDialogs.put(activity, dialog);
    }


    public void dismiss(Activity activity) {
        dismiss(activity, true);
    }

    /**
     * With safe true, the dismissal runs on the main thread and is skipped for a finishing
     * activity. With safe false, it runs at once on the calling thread, even when the activity is
     * finishing.
     */
    public void dismiss(final Activity activity, boolean safe) {
        if (safe) {
            if (activity != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dismissSafely(activity);
                } else {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissSafely(activity);
                        }
                    });
                }
            }
        } else {
            if (activity != null) {
                dismissAndRemove(activity);
            }
        }
    }

    /**
     * activity未finish时移除进度条
     */
    public void dismissSafely(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            dismissAndRemove(activity);
        }
    }

    /**
     * The map entry is removed even when no controller was stored, so calling this for an activity
     * without an indicator is a no-op.
     */
    private void dismissAndRemove(Activity activity) {
        ProgressDialogController pdc = activityDialogs.get(activity);
        if (pdc != null) {
            pdc.dismissProgress();
        }
        activityDialogs.remove(activity);
    }

    /**
     * Replaces any registered indicator and registers the new dialog before showing it with the
     * given layout.
     */
    public void showLayoutDialog(Activity activity, int layoutId, boolean cancelable) {
        dismissAndRemove(activity);
        GarriraProgressDialog dialog = new GarriraProgressDialog(activity);
        dialog.setCancelable(cancelable);
        activityDialogs.put(activity, dialog);
        dialog.show();
        dialog.setContentView(layoutId);
    }

    public void show(Activity activity, int top, int offset, String text, boolean cancelable, boolean opaque) {
        showInnerProgress(activity, top, offset, text, cancelable, opaque);
    }

    /**
     * Uses empty text, cancelable true and cancelOnTouchOutside false.
     */
    public void showInnerProgress(Activity activity, int iconId, int textId) {
        showInnerProgress(activity, iconId, textId, "", true);
    }

    public void showInnerProgress(Activity activity, int iconId, int textId, String text, boolean cancelable) {
        showInnerProgress(activity, iconId, textId, text, cancelable, false);
    }

    public void showInnerProgress(Activity activity, int iconId, int textId, String text, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialogController.ProgressParams params = new Builder()
                .setActivity(activity)
                .setType(ProgressDialogController.ProgressType.PROGRESS_TYPE_INNER)
                .setIconResId(iconId)
                .setTextResId(textId)
                .setCancelable(cancelable)
                .setText4(text)
                .setFullScreen(cancelOnTouchOutside)
                .build();
        showWithParams(params);
    }


    /**
     * Defaults are PROGRESS_TYPE_NORMAL and cancelable true; every other option stays null, 0 or
     * false unless set. Each build call creates a new ProgressParams, so one builder can produce
     * several independent params.
     */
    public static class Builder {
        private Activity activity;

        //文字显示
        private String text;
        private int textResId;

        //icon 显示
        private int iconResId;

        private boolean cancelable = true;

        //使用的type
        private ProgressDialogController.ProgressType type = ProgressDialogController.ProgressType.PROGRESS_TYPE_NORMAL;

        private DialogInterface.OnCancelListener cancelListener;

        private boolean fullScreen;

        public ProgressDialogController.ProgressParams build() {
            ProgressDialogController.ProgressParams params = new ProgressDialogController.ProgressParams();
            params.activity = activity;
            params.message = text;
            params.cancelable = cancelable;
            params.cancelListener = cancelListener;
            params.progressType = type;
            params.timeout = iconResId;
            params.priority = textResId;
            // The fullScreen flag set through setFullScreen ends up as cancelOnTouchOutside.
            params.cancelOnTouchOutside = fullScreen;
            return params;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText4(String text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setType(ProgressDialogController.ProgressType type) {
            this.type = type;
            return this;
        }


        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }


        public Builder setTextResId(int textResId) {
            this.textResId = textResId;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }
    }


}
