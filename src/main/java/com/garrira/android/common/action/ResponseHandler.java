package com.garrira.android.common.action;

import android.app.Activity;

import com.garrira.android.util.helper.Toasts;

/**
 * Shows a server message on a page. A message in action form, "type|labels|actions|title|
 * message[|extra]" (for example "1|取消,确定|-1,c3||确定放弃吗？"), becomes the dialog, toast or jump
 * that ActionDispatcher runs for its type; a plain message is a toast. A listener may take over
 * the action codes the dialog's buttons start. The mode callers give is the page's display style
 * and does not change what is shown here.
 */
public class ResponseHandler {

    public interface ResponseListener {
        /** Returns true when it has handled the code itself. */
        boolean onPreHandleHttpCode(int code, ResponseContext context);

        void onAfterHandleHttpCode(int code, ResponseContext context, boolean handled);
    }

    private final ResponseContext context;

    private ResponseHandler(Activity activity) {
        this.context = new ResponseContext(activity);
    }

    public static ResponseHandler create(Activity activity, int mode) {
        return new ResponseHandler(activity);
    }

    public ResponseHandler setListener(ResponseListener listener) {
        context.setListener(listener);
        return this;
    }

    public ResponseHandler handleHttpCode(ResponseListener listener) {
        return setListener(listener);
    }

    /** Returns true when the message was shown or run. */
    public boolean handle(String message) {
        if (message == null || message.length() == 0) {
            return false;
        }
        String[] action = message.split("\\|", -1);
        if (action.length >= 5) {
            return ResponseContext.dispatcher != null && ResponseContext.dispatcher.runPopupAction(context, action);
        }
        Toasts.showText(message);
        return true;
    }

    public boolean handleFields(String message) {
        return handle(message);
    }

    public boolean handleMessage(String message) {
        return handle(message);
    }

    public boolean handleAlert(String message) {
        return handle(message);
    }

    public boolean handleUrl(String message) {
        return handle(message);
    }

    public boolean findHandler(String message) {
        return handle(message);
    }

    public boolean showMessage(String message) {
        return handle(message);
    }

    public boolean showTip(String message) {
        return handle(message);
    }

    public boolean showAlert(String message) {
        return handle(message);
    }

    public boolean show(String message) {
        return handle(message);
    }

    /** Runs one action code, as a dialog button would. */
    public boolean open(String action) {
        return context.start(action, null);
    }
}
