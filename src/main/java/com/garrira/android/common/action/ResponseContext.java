package com.garrira.android.common.action;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * State of one server action being run for a page: the page, the action code started last (a "c"
 * prefix marks a custom code, answered by the page's own script), the extra text of the action
 * and the listener that may take an action code over.
 */
public class ResponseContext {

    /**
     * Runs popups and action codes. ActionDispatcher is that runner; it is handed in with
     * ActionDispatcher.register() when the app starts, so that this class and the HTTP error
     * handling that shows server messages do not depend on every page ActionDispatcher opens.
     */
    public interface Dispatcher {
        boolean runPopupAction(ResponseContext ctx, String[] action);

        boolean runNavigationAction(int code, ResponseContext ctx);

        boolean callAlertCallback(int code, Activity activity);
    }

    static Dispatcher dispatcher;

    public static void setDispatcher(Dispatcher dispatcher) {
        ResponseContext.dispatcher = dispatcher;
    }

    private final Activity activity;

    private ResponseHandler.ResponseListener listener;

    private boolean custom;

    private int code;

    private String text;

    ResponseContext(Activity activity) {
        this.activity = activity;
    }

    void setListener(ResponseHandler.ResponseListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isCustom() {
        return custom;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Runs one action code, such as "15" or "c3", chosen by the button labelled label. The
     * listener sees it first; returns whether anything handled it.
     */
    public boolean start(String action, String label) {
        if (action == null || action.trim().length() == 0) {
            return false;
        }
        String value = action.trim();
        custom = value.startsWith("c");
        try {
            code = Integer.parseInt(custom ? value.substring(1) : value);
        } catch (NumberFormatException e) {
            return false;
        }
        boolean handled = listener != null && listener.onPreHandleHttpCode(code, this);
        if (!handled && activity != null && dispatcher != null) {
            handled = custom ? dispatcher.callAlertCallback(code, activity)
                    : dispatcher.runNavigationAction(code, this);
        }
        if (listener != null) {
            listener.onAfterHandleHttpCode(code, this, handled);
        }
        return handled;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void sendBroadcast(String action) {
        if (activity != null) {
            activity.sendBroadcast(new Intent(action));
        }
    }

    /** Action messages may carry HTML markup, such as a coloured amount. */
    public static boolean hasSpanMarker(String message) {
        return message != null && message.matches("(?s).*<\\w+[^>]*>.*");
    }

    public static SpannableStringBuilder buildSpannable(String message) {
        return new SpannableStringBuilder(Html.fromHtml(message));
    }
}
