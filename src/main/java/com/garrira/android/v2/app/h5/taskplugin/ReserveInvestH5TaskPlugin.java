/*
 * Backs the ReserveInvest module of H5 pages with two native popups. popup_view builds a payment
 * confirmation widget from the page's title and button text, keeps it in a field, and on password
 * submission calls the page's callback with the password as a quoted string; close_popup_view
 * dismisses whatever widget that field holds. popup_select_menu shows a menu of the given names
 * anchored to the task's view and reports the chosen index to the callback.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.ui.widget.SelectMenuPopup;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class ReserveInvestH5TaskPlugin extends AbstractH5TaskPlugin {

    public ReserveInvestH5TaskPlugin(GarriraRootViewController task) {
        super(task);
    }

    @Override
    public String getModuleKey() {
        return "ReserveInvest";
    }

    /**
     * Holds the most recently created payment widget so close_popup_view can dismiss it; each
     * popup_view call replaces it with a new one.
     */
    private PaymentConfirmWidget mPayPopWindow;

    @JsMethodName(value = "popup_view")
    public void taskPopupView(JSONObject obj) {
        if (obj != null) {
            final String title = obj.optString("title");
            String backIcon = obj.optString("backIcon");
            String btnString = obj.optString("btnString");
            final String callback = obj.optString("callback");
            mPayPopWindow = new PaymentConfirmWidget(getTaskVC().getActivity(), getTaskVC().getView());
            // The close icon resource is set only when the page sends no backIcon; a non-empty
            // backIcon leaves the icon untouched.
            if (StringUtils.isEmpty(backIcon))
                mPayPopWindow.setBackIcon(R.string.alertclose);
            mPayPopWindow.setTitle(title);
            mPayPopWindow.setButtonText(btnString);
            mPayPopWindow.setOnPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
                @Override
                public void onPasswordSubmit(String password) {
                    // The password is wrapped in single quotes, so for callback onPwd and input
                    // 123456 the page runs onPwd('123456').
                    getTaskVC().callJs(callback + "('" + password + "')");
                }
            });
            mPayPopWindow.show();
        }
    }

    @JsMethodName(value = "close_popup_view")
    public void taskClosePopupView(JSONObject obj) {
        // Does nothing if no payment popup was ever opened.
        if (mPayPopWindow != null) mPayPopWindow.dismiss();
    }

    @JsMethodName(value = "popup_select_menu")
    public void taskPopupSelectMenu(JSONObject obj) {
        if (obj != null) {
            final String callback = obj.optString("callback");
            JSONArray menus = obj.optJSONArray("names");
            if (menus != null) {
                // The array keeps the JSON order and length of names, each entry read with
                // optString.
                String[] items = new String[menus.length()];
                for (int i = 0; i < menus.length(); i++) {
                    items[i] = menus.optString(i);
                }
                final SelectMenuPopup popup = new SelectMenuPopup(getTaskVC().getActivity(), items);
                popup.setAnchorView(getTaskVC().getView());
                popup.setOnItemSelectedListener(new SelectMenuPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // The menu is dismissed before the page is told of the choice.
                        if (popup != null) popup.dismiss();
                        // The index goes to the page unquoted as a number, e.g. cb(1).
                        getTaskVC().callJs(callback + "(" + index + ")");
                    }
                });
                popup.show();
            }
        }
    }
}
