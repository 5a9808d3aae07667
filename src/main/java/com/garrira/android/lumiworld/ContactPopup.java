/*
 * Shows a full-screen popup with server-supplied contact HTML, and records which phone numbers
 * have confirmed it. showContactInfo asks the server for a contact notice through the shared
 * LumiWorldRequest. With result id "00" it saves the user's mobile number and calls the listener.
 * Otherwise it shows the returned content in the popup. The popup's button dismisses it and
 * submits the client type, and calls the listener again only on a "00" reply. Confirmed numbers
 * persist in one preference string read by isConfirmed and extended by saveConfirmed.
 */
package com.garrira.android.lumiworld;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.StateCallback;
import com.garrira.android.util.helper.StringUtils;

public class ContactPopup {

    /**
     * Holds the same Activity as activity; used for inflating and reading resources, and a null
     * value makes showPopup do nothing.
     */
    private Context context;

    /**
     * Reassigned by every showPopup, so ProgressChromeClient always updates the bar of the most
     * recently built popup.
     */
    private ProgressBar progressBar;

    private WebView webView;

    private PopupWindow popupWindow;

    private Activity activity;

    /**
     * May be null; every call site checks it before calling onConfirm.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * One request object serves both the fetch and the submit; because LumiWorldRequest cancels
     * its previous callback when a new call starts, submitting cancels a fetch still in flight.
     */
    private LumiWorldRequest worldRequest;

    public ContactPopup(Activity activity, ConfirmListener listener) {
        context = activity;
        this.activity = activity;
        worldRequest = new LumiWorldRequest(activity);
        this.listener = listener;
    }

    /**
     * Clearing the field makes isShowing false and forces the next showPopup to build a new
     * PopupWindow around freshly inflated content.
     */
    public void dismissPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Non-static so it can reach the progressBar field; the bar is hidden once loading reports
     * 100.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Returning true after loading the URL into the same view keeps link navigation inside the
     * popup's WebView.
     */
    public static class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Nothing is shown or saved when the request fails, the parsed response is null, or a non-"00"
     * result carries empty content.
     */
    public void showContactInfo() {
        if (worldRequest != null) {
            worldRequest.fetchContactInfo(new StateCallback() {
                @Override
                public void onStateChanged(boolean ok) {
                    if (ok) {
                        ScratchNotice result = worldRequest.getResponse();
                        if (result != null) {
                            if (result.resultId.equals("00")) {
                                saveConfirmed(GarriraApplication.user.getMobileNo());
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            } else {
                                if (StringUtils.isNotEmpty(result.content)) {
                                    showPopup(null, result.content);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void showPopup(String title, String contact) {
        // A popup already on screen is kept, not replaced.
        if (context == null || StringUtils.isEmpty(contact) || isShowing()) {
            return;
        }

        try {
            StringBuilder htmlTextBuilder = new StringBuilder();
            // The style header only sets font sizes and colors for h2, p and div; the contact text
            // is appended raw as the body.
            htmlTextBuilder.append("<html><style type=\"text/css\">h2{font-size:20px;color:#ff333333;} p,div{font-size:16px;color:#ff333333;}</style><body>");
            StringBuilder titleBuilder = new StringBuilder();
            // The title goes into the TextView, not the HTML, and falls back to a string resource
            // when null or empty.
            if (StringUtils.isEmpty(title)) {
                titleBuilder.append(context.getResources().getString(R.string.lumi_contact_title));
            } else {
                titleBuilder.append(title);
            }
            htmlTextBuilder.append(contact);
            htmlTextBuilder.append("</body></html>");

            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.window_with_title_and_button, null);

            LinearLayout promptLayout = (LinearLayout) contentView.findViewById(R.id.prompt_layout);
            TextView windowTitle = (TextView) contentView.findViewById(R.id.window_title);
            windowTitle.setText(titleBuilder);

            progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
            webView = (WebView) contentView.findViewById(R.id.window_content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new LinkWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            // Empty base and history URLs, so the HTML is rendered from the string alone.
            webView.loadDataWithBaseURL("", htmlTextBuilder.toString(), "text/html", "utf-8", "");
            GarriraUtils.fixedWebViewInnerBug(webView);

            TextView button = (TextView) contentView.findViewById(R.id.window_button);
            if (popupWindow == null) {
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                popupWindow.dismiss();
            }
            popupWindow.setFocusable(true);
            // Focus and outside-touch flags are applied, and update() is called, before the window
            // is shown centered over the activity's decor view.
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // The popup is dismissed first, so it closes whether or not the submit later succeeds.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    if (worldRequest == null) {
                        return;
                    }
                    worldRequest.submitClientType(new StateCallback() {
                        @Override
                        public void onStateChanged(boolean ok) {
                            if (ok && worldRequest.getResultId() != null && worldRequest.getResultId().equals("00") && listener != null) {
                                listener.onConfirm();
                            }
                        }
                    });
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Confirmed entries are kept in one pipe-separated preference value
    public static boolean isConfirmed(String phone) {
        // Stored values start with a separator, e.g. "|5551234|5559876" splits into "", "5551234",
        // "5559876"; an empty phone returns false before the lookup.
        if (StringUtils.isNotEmpty(phone)) {
            String confirmedList = SharedPrefsHelper.getInstance().getStringOrDefault("contact_confirm", "");
            String[] list = confirmedList.split("\\|");
            for (String p : list) {
                if (phone.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends "|" plus the number only when it is not already listed, so "" becomes "|5551234" and
     * duplicates are never added.
     */
    public static void saveConfirmed(String phone) {
        if (!StringUtils.isEmpty(phone) && !isConfirmed(phone)) {
            String confirmedList = SharedPrefsHelper.getInstance().getStringOrDefault("contact_confirm", "");
            StringBuilder builder = new StringBuilder(confirmedList);
            builder.append("|").append(phone);
            SharedPrefsHelper.getInstance().saveString("contact_confirm", builder.toString());
        }
    }
}
