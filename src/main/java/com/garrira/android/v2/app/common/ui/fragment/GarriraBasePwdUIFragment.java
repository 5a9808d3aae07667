/*
 * Base fragment that pairs a transparent, JavaScript-enabled WebView bridge with a password popup.
 * initWebView must run before callJs, because it creates the JsBridge whose callback forwards
 * results to the subclass's onPasswordResult. showPasswordDialog feeds the confirmed popup data
 * back into the page through callJs.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.rsa.JsBridge;

public abstract class GarriraBasePwdUIFragment extends GarriraBaseUIFragment {

    private WebView webView;
    private JsBridge webBridge;

    public void initWebView(View view, int resId) {
        webView = (WebView) view.findViewById(resId);
        // A colour of 0x00000000 has alpha 0, so the web view draws no background of its own.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge's token argument is dropped; only the data string reaches onPasswordResult.
        webBridge = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String data, String token) {
                onPasswordResult(data);
            }
        });
    }

    public void callJs(String data) {
        webBridge.callJs(data);
    }

    protected void showPasswordInput() {
        showPasswordDialog();
    }

    protected void showPasswordDialog() {
        FinanceUtils.showInvestPwdPopup(getView(), getActivity(), "", "", "", "", "", "", new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder alertBuilder, int type) {
                // Only action type 4 forwards the popup data; every other type does nothing.
                // String.valueOf turns a null data value into the text "null".
                if (type == 4) {
                    callJs(String.valueOf(alertBuilder.getData()));
                }
            }
        }, false, "");
    }

    public abstract void onPasswordResult(String data);

}
