/*
 * Builds the launch Bundle for an H5 fragment that shows the local transfer_info page, and shows a
 * native amount-input dialog when that page asks for one. The constructor adds a
 * TransferInfoH5TaskPlugin to the fragment's task plugin manager. getExtras takes the "result"
 * object of a response JSON, adds productName, and stores it as page data. getExtrasFromJson reads
 * the URL, data and title from a JSON message instead. floatView sends "inputAmount" requests to
 * showInputView, which opens a bottom dialog and, on confirm, calls the page's named JavaScript
 * callback with the typed text.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.TransferInfoH5TaskPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import garrira.android.fragment.H5PageData;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferInfoH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    /**
     * Adds a TransferInfoH5TaskPlugin, built on the same task view controller, to that
     * controller's plugin manager.
     */
    public TransferInfoH5UiPlugin(DeprecatedH5Fragment vc) {
        super(vc);
        TransferInfoH5TaskPlugin plugin = new TransferInfoH5TaskPlugin(getTaskVC());
        getTaskVC().getTaskPluginManager().addPlugin(plugin);
    }

    /**
     * The Bundle holds the fragment class name under "fragment_instace", the page data under
     * "LAST_PAGE_DATA" and this plugin class under "key_ui_plugin". The URL is the local webapp
     * root plus a fixed path, and the data is "" when resultJson has no "result" object.
     */
    public static Bundle getExtras(String resultJson, String productName) {
        H5PageData pageData = new H5PageData();
        pageData.url = HybridUpdateManager.getLocalWebappUrl()+"/app/z/transfer_info.html";
        pageData.data = getJsonString(resultJson, productName);
        pageData.title = "申请转让";
        pageData.backText = "返回";
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", pageData);
        bundle.putSerializable("key_ui_plugin", TransferInfoH5UiPlugin.class);
        return bundle;
    }

    /**
     * A null json gives an empty Bundle with none of the three keys. Missing fields become empty
     * strings through optString, so a missing "webUrl" leaves the URL at the bare local webapp
     * root.
     */
    public static Bundle getExtrasFromJson(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            H5PageData pageData = new H5PageData();
            pageData.url = HybridUpdateManager.getLocalWebappUrl()+json.optString("webUrl");
            pageData.data = json.optString("lastPageData");
            pageData.title = json.optString("navTitleDesc");
            pageData.backText = "返回";
            bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
            bundle.putSerializable("LAST_PAGE_DATA", pageData);
            bundle.putSerializable("key_ui_plugin", TransferInfoH5UiPlugin.class);
        }
        return bundle;
    }

    /**
     * Example: resultJson {"result":{"a":1}} with productName "X" gives {"a":1,"productName":"X"}.
     * JSON that fails to parse, or has no "result" object, gives "".
     */
    private static String getJsonString(String resultJson, String productName) {
        String jsonData = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resultJson).optJSONObject("result");
            if (jsonObject == null) {
                return jsonData;
            }
            jsonObject.put("productName", productName);
            if (jsonObject instanceof JSONObject) {
                jsonData = NBSJSONObjectInstrumentation.toString(jsonObject);
            } else {
                jsonData = jsonObject.toString();
            }
        } catch (JSONException e) {}
        return jsonData;
    }

    /**
     * Only viewType "inputAmount" is handled; any other or missing viewType does nothing.
     */
    public void floatView(JSONObject value){
        String viewType = value.optString("viewType");
        if ("inputAmount".equals(viewType)) {
            showInputView(value);
        }
    }

    /**
     * Reads "edittexttop" for the label, "edittext" for the initial input, "buttonText" for the
     * button and "callback" for the JavaScript function name. The dialog, input field and keyboard
     * manager are final so the listeners below can capture them.
     */
    private void showInputView(final JSONObject value){
        LayoutInflater inflater = (LayoutInflater) getTaskVC().getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_input_amount, null);

        TextView price_limit = (TextView) v.findViewById(R.id.price_limit);
        price_limit.setText(value.optString("edittexttop"));

        final Dialog dialog = new Dialog(getTaskVC().getActivity(),R.style.MyDialog);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog spans the full width and is as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final EditText inputView = (EditText) v.findViewById(R.id.price_input);
        inputView.setText(value.optString("edittext"));
        final InputMethodManager inputManager =(InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // bring up the keyboard once the dialog is shown
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 500);

        TextView btn_confirm = (TextView) v.findViewById(R.id.btn_confirm);
        btn_confirm.setText(value.optString("buttonText"));
        // Confirm reads the text, hides the keyboard, calls the page callback and then cancels the
        // dialog.
        btn_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String inputValue = inputView.getText().toString();
                inputManager.hideSoftInputFromWindow(inputView.getWindowToken(),0); //强制隐藏键盘

                // escape the input so it stays inside the single-quoted JS string
                String safeValue = inputValue.replace("\\", "\\\\").replace("'", "\\'");
                // Example: callback "setAmount" and input 1'0 give javascript:setAmount('1\'0').
                String jsMethod = value.optString("callback")+"('"+safeValue+"')";
                getTaskVC().webView.loadUrl("javascript:" + jsMethod);
                // cancel() fires the OnCancelListener below, so the keyboard-hiding step runs
                // again on this path.
                dialog.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // This listener also runs on the back key and on outside touches, because the dialog is
        // cancelable and cancels on touch outside.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                inputManager.hideSoftInputFromWindow(inputView.getWindowToken(),0); //强制隐藏键盘
            }
        });
    }

}
