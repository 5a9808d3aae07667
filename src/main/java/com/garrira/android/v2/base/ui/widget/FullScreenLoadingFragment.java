/*
 * A full-screen loading dialog built on a fragment that also implements the progress controller
 * contract. It is shown with show3, then updateProgress rewrites its text, cancelability and
 * listeners while it is showing; clicks, cancels and dismissals are forwarded to the listener
 * fields that updateProgress installs. The message view hides itself when there is no text.
 */
package com.garrira.android.v2.base.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class FullScreenLoadingFragment extends ImitatedDialogFragment implements
                                                                      View.OnClickListener,
                                                                      ProgressDialogController {

    private View rootView;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    private View.OnClickListener clickListener;

    private String text;

    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initial text comes from the "initText" argument; setText runs only after the views are
        // found because it does nothing while messageView is null.
        if (getArguments() != null) {
            text = getArguments().getString("initText");
        }

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fullscreen_progress, container, false);

        // Both the inner loading block and the root forward clicks to onClick, so a tap anywhere
        // reaches clickListener.
        rootView.findViewById(R.id.loading_fullscreen_ll).setOnClickListener(this);
        messageView = (TextView) rootView.findViewById(R.id.loading_fullscreen_tv);

        setText(text);

        rootView.setOnClickListener(this);

        return rootView;
    }

    /**
     * Nothing is written to the bundle, so no loading state is carried across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        // The style must be set before the base dialog is created for it to take effect.
        setStyle(0, R.style.LoadingFullScreenDialog);
        return super.createDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, then the external listener.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike onDismiss, the external listener runs before the base cancel handling.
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
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置progress的文本内容
     */
    public void setText(String text) {
        // Text is stored only when non-empty; empty or null hides the view without clearing the
        // stored value, and before onCreateView nothing happens at all.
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
        boolean success = false;

        // Returns false and changes nothing when the dialog is not showing.
        if (isShowing()) {
            setText(params.message);
            setCancelable(params.cancelable);

            setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (params.cancelListener != null) {
                        params.cancelListener.onCancel(dialog);
                    }
                    // After the caller's cancel callback, the shared helper is asked to dismiss
                    // the loading for the params' activity.
                    LoadingHelper.getInstance().dismissSafely(params.activity);
                }
            });

            // Replaces any earlier dismiss listener with one that does nothing.
            setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

            setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Taps close the loading through the passed helper only when the params allow
                    // cancelling.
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
        // Non-fragment activities and finishing activities are skipped silently; otherwise the
        // fragment is added under an empty tag.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        show(((FragmentActivity) activity).getSupportFragmentManager(), "");
    }

    @Override
    public ProgressType getProgressType() {
        return ProgressType.PROGRESS_TYPE_NORMAL;
    }

}
