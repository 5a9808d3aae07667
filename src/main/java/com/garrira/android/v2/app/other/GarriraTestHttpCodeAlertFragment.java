/*
 * Lets a tester build an alert string from six text fields and hand it to the app's response
 * handler. On a click, Go joins the fields with "|" in the order buttonType, buttons, jumpCode,
 * title, messages, and params only when params is filled. It then passes the result to handleAlert
 * on a handler created with the value 1.
 */
package com.garrira.android.v2.app.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrira.android.R;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class GarriraTestHttpCodeAlertFragment extends GarriraBaseUIFragment {

    EditText buttonTypeInput;

    EditText buttonsInput;

    EditText jumpCodeInput;

    EditText titleInput;

    EditText messagesInput;

    EditText paramsInput;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup contentLayout) {
        getTitleView().setTitle("HttpCodeAlert测试");
        View rootView = inflater.inflate(R.layout.fragment_test_http_code_alert, contentLayout);
        buttonTypeInput = (EditText) rootView.findViewById(R.id.et_button_type);
        buttonsInput = (EditText) rootView.findViewById(R.id.et_buttons);
        jumpCodeInput = (EditText) rootView.findViewById(R.id.et_jump_code);
        titleInput = (EditText) rootView.findViewById(R.id.et_title);
        messagesInput = (EditText) rootView.findViewById(R.id.et_messages);
        paramsInput = (EditText) rootView.findViewById(R.id.et_params);
        View goBtn = rootView.findViewById(R.id.btn_go);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the click-tracing pair that is closed by onClickEventExit at the end of
                // the handler.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // buttonType|buttons|jumpCode|title|messages|(params)
                String totalString = appendFieldValue(buttonTypeInput.getText().toString(), buttonsInput);
                totalString = appendFieldValue(totalString, jumpCodeInput);
                totalString = appendFieldValue(totalString, titleInput);
                totalString = appendFieldValue(totalString, messagesInput);
                // params is the only optional part: when it is empty no trailing separator is
                // added, so the string has five parts instead of six.
                if (StringUtils.isNotEmpty(paramsInput.getText())) {
                    totalString = appendFieldValue(totalString, paramsInput);
                }
                ResponseHandler.create(getActivity(), 1).handleAlert(totalString);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Text goes in exactly as typed, without trimming, so a "|" typed inside a field adds one more
     * part to the joined string.
     */
    private static String appendFieldValue(String sourceValue, EditText field) {
        return sourceValue + "|" + field.getText().toString();
    }
}
