/*
 * Bottom-sheet dialog that lets the user choose camera, gallery or cancel. onCreateDialog builds
 * an empty dialog only while the top activity is alive. onResume then docks the window at the
 * bottom, inflates the three-button layout into it and wires the buttons to the optional listener.
 * The dialog is dismissed on pause and after any button press whenever the captured activity is
 * still alive.
 */
package com.pingan.anydoor.nativeui.crop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ActivityStack;
import com.pingan.anydoor.common.utils.JarResources;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class PicModeSelectDialogFragment extends DialogFragment {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen, no-title theme for the window, which onResume then resizes into a bottom
        // strip.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No dialog is built when there is no top activity or it is finishing; the fragment then
        // shows nothing. The builder still uses getActivity().
        mActivity = ActivityStack.getTopActivity();
        if (mActivity != null && !mActivity.isFinishing()) {
            // The dialog starts empty; onResume inflates its content.
            return new AlertDialog.Builder(getActivity()).create();
        }
        setShowsDialog(false);
        return null;
    }

    /**
     * Leaving the foreground dismisses the dialog whenever the activity is alive, so it does not
     * come back on resume.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        if (mActivity != null && !mActivity.isFinishing()) {
            this.dismiss();
        }
    }

    /**
     * Top activity captured in onCreateDialog and null before that. Each dismiss is skipped while
     * it is null or finishing.
     */
    private Activity mActivity;

    private static String TAG = PicModeSelectDialogFragment.class
            .getSimpleName();

    /**
     * The index order is fixed: 0 is sent for the photo button and 1 for the gallery button.
     * "Cancel" is never sent.
     */
    private final String[] options = {"Camera", "Gallery", "Cancel"};

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // A null dialog means onCreateDialog found no usable activity.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 这里自适应
        params.dimAmount = 0.0f; // 窗口透明
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 背景变暗
        window.setAttributes(params);

        // The layout must be inflated into the window content before the buttons below are looked
        // up.
        JarResources
                .inflate(getActivity(), R.layout.dialog_view, (ViewGroup) window.findViewById(android.R.id.content));

        photoButton = (Button) (getDialog().findViewById(R.id.btn_dialog_photo));
        galleryButton = (Button) (getDialog().findViewById(R.id.btn_dialog_gallery));
        cancelButton = (Button) (getDialog().findViewById(R.id.btn_dialog_cancel));

        final PicModeSelectDialogFragment fragment = this;

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the choice is dropped, but the dialog still closes.
                if (fragment.listener != null)
                    fragment.listener.onPicModeSelected(options[0]);
                if (fragment.mActivity != null && !mActivity.isFinishing()) {
                    fragment.dismiss();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.listener != null)
                    fragment.listener.onPicModeSelected(options[1]);
                if (fragment.mActivity != null && !mActivity.isFinishing()) {
                    fragment.dismiss();
                }
            }
        });

        // Cancel only closes the dialog; the listener is not called.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.mActivity != null && !mActivity.isFinishing()) {
                    fragment.dismiss();
                }
            }
        });
    }

    private Button photoButton;
    private Button galleryButton;
    private Button cancelButton;

    private PicModeListener listener;

    public void setListener(PicModeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives "Camera" or "Gallery" from the button clicks, and nothing on cancel or dismissal.
     */
    public interface PicModeListener {
        public void onPicModeSelected(String mode);
    }
}
