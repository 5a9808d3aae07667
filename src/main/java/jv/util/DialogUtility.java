package jv.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Holds one shared toast, one shared alert/confirm dialog and one shared progress dialog, each
 * tied to the Context it was built with, so repeated calls from the same screen reuse the existing
 * widget instead of building a new one.
 */
public class DialogUtility {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile DialogUtility sInstance;
    private Toast mToast = null;
    /**
     * Compared by identity: a toast is reused only when the caller passes the very same Context
     * object.
     */
    private Context mLastToastDialogContext = null;
    /**
     * The alert views below all belong to this dialog and are replaced together whenever
     * initAlertView runs for a different Context.
     */
    private Dialog mAlertDialog;
    private Context mLastAlertDialogContext = null;
    private TextView mAlertContentView;
    private TextView mLeftButton;
    private TextView mRightButton;
    private View verLine;
    /**
     * Only the callback from the most recent showAlert or showConfirm call is kept, so a later
     * call replaces the handler of any dialog still on screen.
     */
    private AlertCallBack mCallBack;
    private ProgressDialog mProgressDialog;
    private Context mLastProgressDialogContext = null;

    /**
     * Locks only while the instance is still null; after the first creation every call returns the
     * cached instance without synchronizing.
     */
    public static DialogUtility getInstance() {
        if (sInstance == null) {
            synchronized (DialogUtility.class) {
                if (sInstance == null) {
                    sInstance = new DialogUtility();
                }
            }
        }
        return sInstance;
    }

    public void showHint(Context context, final String content) {
        showToast(context, content);
    }

    public void showToast(final Context context, final String hint) {
        if (context == null) return;
        // Reuse path: only the text changes, so the centered position and background set when the
        // toast was created stay in effect.
        if (mToast != null && mLastToastDialogContext != null && mLastToastDialogContext == context) {
            mToast.setText(hint);
            mToast.show();
            JVUtility.DLOG_DEBUG("mToast is not null");
        } else {
            mLastToastDialogContext = context;
            // A new Context drops the old toast and builds one with a translucent black
            // background, centered on screen.
            mToast = Toast.makeText(mLastToastDialogContext, hint, Toast.LENGTH_SHORT);
            ((ViewGroup)mToast.getView()).setBackgroundColor(Color.parseColor("#88000000"));
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            JVUtility.DLOG_DEBUG("mToast is null");
        }
    }

    public void showAlert(Context context, String hint, String yesMessage) {
        showAlert(context, hint, yesMessage, null);
    }

    public void showAlert(final Context context, String hint, String yesMessage, AlertCallBack callback) {
        if (context == null) return;
        // Rebuilds the whole dialog when none exists or the caller's Context differs from the one
        // it was built with, so the dialog is never shown on another screen's window.
        if (mAlertDialog == null || mLastAlertDialogContext == null || mLastAlertDialogContext != context) {
            initAlertView(context);
        }
        try {
            mCallBack = callback;
            mAlertContentView.setText(hint);
            mLeftButton.setText(yesMessage);
            // Single-button mode hides the right button and its divider, so the left button, with
            // weight 1, takes the full row.
            mRightButton.setVisibility(View.GONE);
            verLine.setVisibility(View.GONE);
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConfirm(Context context, String hint, String[] message) {
        showConfirm(context, hint, message, null);
    }

    /**
     * The message array must hold at least two entries, left label first; a shorter or null array
     * throws inside the try, which only prints the stack trace, after the callback and hint text
     * have already been updated.
     */
    public void showConfirm(final Context context, final String hint, final String[] message, final AlertCallBack callback) {
        if (context == null) return;
        if (mAlertDialog == null || mLastAlertDialogContext == null || mLastAlertDialogContext != context) {
            initAlertView(context);
        }
        try {
            mCallBack = callback;
            mAlertContentView.setText(hint);
            mLeftButton.setText(message[0]);
            mRightButton.setText(message[1]);
            mRightButton.setVisibility(View.VISIBLE);
            verLine.setVisibility(View.VISIBLE);
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rounded card: the hint text, a horizontal divider, then a button row of left
     * button, vertical divider and right button, and stores each view in the fields that the show
     * methods fill in.
     */
    private void initAlertView(final Context context) {
        mLastAlertDialogContext = context;
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable gdAlertBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xfff4f4f4, 0xfff4f4f4 });
        gdAlertBg.setCornerRadius(SizeUtility.dip2px(context, 4));
        if (JVUtility.isAPI16())
            mainLayout.setBackground(gdAlertBg);
        else
            mainLayout.setBackgroundDrawable(gdAlertBg);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView hintTv = new TextView(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10), SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10));
        hintTv.setLayoutParams(ll);
        hintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        hintTv.setGravity(Gravity.CENTER);
        hintTv.setTextColor(Color.BLACK);
        mainLayout.addView(hintTv);
        mAlertContentView = hintTv;

        View vline = new View(context);
        vline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtility.dip2px(context, 1)));
        vline.setBackgroundColor(Color.parseColor("#acacac"));
        mainLayout.addView(vline);

        LinearLayout secondLayout = new LinearLayout(context);
        secondLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(secondLayout);

        // ColorStateList uses the first row whose states all match, so a pressed enabled button
        // turns light blue, a plain enabled one uses the darker blue, and the empty last row is
        // the fallback.
        int[][] stateSet = {{android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_enabled, android.R.attr.state_focused},
                {android.R.attr.state_enabled},
                {android.R.attr.state_focused},
                {android.R.attr.state_window_focused},
                {}};
        int[] colors = {0xff98c5ff,
                0xff98c5ff,
                0xff5fa0f4,
                0xff98c5ff,
                0xff98c5ff,
                0xff5fa0f4};
        ColorStateList colorList = new ColorStateList(stateSet, colors);

        TextView confirm = new TextView(context);
        // With a width weight of 1, the two buttons split the row equally when both are visible.
        ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ll.setMargins(SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10), SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10));
        confirm.setLayoutParams(ll);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(colorList);
        secondLayout.addView(confirm);
        mLeftButton = confirm;

        View verLine = new View(context);
        verLine.setLayoutParams(new LinearLayout.LayoutParams(SizeUtility.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT));
        verLine.setBackgroundColor(Color.parseColor("#acacac"));
        secondLayout.addView(verLine);
        this.verLine = verLine;

        TextView cancel = new TextView(context);
        // The same LayoutParams object as the left button is reused here, so both buttons share
        // the same weight and margins.
        ll.setMargins(SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10), SizeUtility.dip2px(context, 15), SizeUtility.dip2px(context, 10));
        cancel.setLayoutParams(ll);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(colorList);
        secondLayout.addView(cancel);
        mRightButton = cancel;

        Dialog alert = new Dialog(context, R.style.jvAlertDialog);
        // Click index 0 is the left button and 1 is the right; btnClicked passes this index to the
        // callback.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                btnClicked(0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                btnClicked(1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mAlertDialog = alert;
        alert.setContentView(mainLayout);
        alert.setCancelable(true);
        // A transparent window background lets the rounded corners of the card show instead of the
        // default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // dialog takes 90% of the app width
        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        // APP_WIDTH must hold a decimal integer string or parseInt throws; for example, "1080"
        // gives (int)(1080 * 0.9) = 972 px.
        lp.width = (int) (Integer.parseInt(SizeUtility.APP_WIDTH) * 0.9);
        alert.getWindow().setAttributes(lp);
        alert.show();
        // Back still cancels the dialog because setCancelable(true) is set above, but touches
        // outside it are ignored.
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * The dialog is cancelled before the callback runs, so a callback that opens another alert
     * through this class finds the shared dialog already closed.
     */
    private void btnClicked(int which) {
        mAlertDialog.cancel();
        if (mCallBack != null) {
            mCallBack.callback(which);
        }
    }

    public void showProgressDialog(Context context, String message) {
        showProgressDialog(context, message, true, true);
    }

    /**
     * The two flags take effect only when a new progress dialog is created; on reuse both the
     * flags and the message are left as they were.
     */
    public void showProgressDialog(Context context, String message, boolean ifCancel, boolean ifOutsideCancel) {
        if (context == null) return;
        try {
            // Same-Context reuse only re-shows a hidden dialog and never stacks a second one.
            if (mProgressDialog != null && mLastProgressDialogContext != null && mLastProgressDialogContext == context) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                mLastProgressDialogContext = context;
                // Creates an indeterminate, cancelable dialog with no title, then overrides the
                // cancel settings with the caller's flags.
                mProgressDialog = ProgressDialog.show(context, null, message, true, true);
                mProgressDialog.setCancelable(ifCancel);
                mProgressDialog.setCanceledOnTouchOutside(ifOutsideCancel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels without clearing the field, so a later call with the same Context shows this dialog
     * again.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Receives the index of the tapped button: 0 for the left button, 1 for the right.
     */
    public interface AlertCallBack {
        public void callback(int which);
    }
}
