/*
 * An embedded loading dialog whose content view is a frame that centers an inflated progress
 * layout. updateProgress stores its params in options and, while showing, rewrites text,
 * cancelability and listeners; the container reads options only when it is built in onCreateView,
 * so its background and top padding reflect params given before the view was created. Clicks on
 * the frame or on the loading block, and cancels, are forwarded to listener fields set by
 * updateProgress.
 */
package com.garrira.android.v2.base.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 内嵌loading
 */
public class InnerLoadingFragment extends ImitatedDialogFragment implements View.OnClickListener, ProgressDialogController {

    private ProgressContainer container;

    /**
     * Last params passed to updateProgress, kept even when the dialog was not showing; null until
     * the first call.
     */
    private ProgressDialogController.ProgressParams options;

    private DialogInterface.OnCancelListener cancelListener;

    private View.OnClickListener clickListener;

    private String text;

    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            text = getArguments().getString("initText");
        }

        // Building the container reads options now, so later updateProgress calls do not change
        // its background or padding.
        this.container = new ProgressContainer(getActivity());

        this.container.findViewById(R.id.loading_fullscreen_ll).setOnClickListener(this);
        this.messageView = (TextView) this.container.findViewById(R.id.loading_fullscreen_tv);

        setText(text);

        this.container.setOnClickListener(this);

        return this.container;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        setStyle(0, R.style.LoadingInnerDialog);
        final Dialog dialog = super.createDialog(savedInstanceState);
        // Window animations are overridden after the base dialog is built, on top of the theme set
        // just before.
        dialog.getWindow().getAttributes().windowAnimations = R.style.InnerLoading;
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The external cancel callback runs before the base cancel handling.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        // When a dialog already exists the listener is also set on it directly, besides being kept
        // for onCancel; before the dialog exists only the field is set.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        this.cancelListener = cancelListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置progress的文本内容
     */
    public void setText(String text) {
        // Text is stored only when non-empty; empty or null hides the view, and before
        // onCreateView the call has no effect.
        if (messageView != null) {
            if (StringUtils.isNotEmpty(text)) {
                this.text = text;
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(text);
            }
            else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean updateProgress(final ProgressParams params, final LoadingHelper loadingHelper) {
        // Options are recorded before the showing check, so params given to a fragment that is not
        // yet shown still shape its container later.
        this.options = params;
        boolean success = false;

        // Returns false without touching the view or listeners when not showing.
        if (isShowing()) {
            setText(params.message);
            setCancelable(params.cancelable);

            setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (params.cancelListener != null) {
                        params.cancelListener.onCancel(dialog);
                    }
                    // After the caller's callback, the shared helper dismisses the loading for the
                    // params' activity.
                    LoadingHelper.getInstance().dismissSafely(params.activity);
                }
            });

            setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Taps dismiss through the passed helper only when the params are cancelable.
                    if (params.cancelable) {
                        loadingHelper.dismiss(params.activity);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            success = true;
        }

        return success;
    }

    @Override
    public void dismissProgress() {
        dismiss();
    }

    @Override
    public void show3(Activity activity) {
        // Only a FragmentActivity can host the fragment; any other activity is ignored.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        show(((FragmentActivity) activity).getSupportFragmentManager(), "");
    }

    @Override
    public ProgressType getProgressType() {
        return ProgressType.PROGRESS_TYPE_INNER;
    }

    /**
     * Frame filling the dialog with the progress layout centered in it; its top padding shifts
     * that layout down.
     */
    private class ProgressContainer extends FrameLayout {

        private View progressView;

        public ProgressContainer(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            progressView = LayoutInflater.from(context).inflate(R.layout.inner_progress, null);

            //设置背景
            if (options != null && options.cancelOnTouchOutside) {
                // The opaque background is used when cancelOnTouchOutside is set; otherwise,
                // including when options is null, the default inner background.
                progressView.setBackgroundResource(R.drawable.loading_fullscreen_bg_inner_opaque);
            }
            else {
                progressView.setBackgroundResource(R.drawable.loading_fullscreen_bg_inner);
            }

            //根据参数计算距顶部的偏移
            if (null != options && (options.timeout > 0 || options.priority > 0)) {
                // Measuring with unspecified specs gives the layout's natural height before it is
                // attached.
                progressView.measure(0, 0);
                final int pHeight = progressView.getMeasuredHeight();
                // Padding is timeout minus priority minus half the measured height, e.g. 400 - 100
                // - 60 / 2 = 270; the branch is skipped when both values are zero or less.
                int padding = options.timeout - options.priority - pHeight / 2;
                setPadding(0, padding, 0, 0);
            }

            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(progressView, lp);
        }


    }
}
