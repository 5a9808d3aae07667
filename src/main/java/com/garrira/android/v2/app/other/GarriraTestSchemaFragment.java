package com.garrira.android.v2.app.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.garrira.android.R;
import com.garrira.android.common.view.ClipboardUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 验证功能同时测试schema跳转
 */
public class GarriraTestSchemaFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private AutoCompleteTextView schemeInput;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup contentLayout) {
        View rootView = inflater.inflate(R.layout.fragment_test_scheme, contentLayout);
        schemeInput = (AutoCompleteTextView) rootView.findViewById(R.id.actv_scheme_text);
        View button = rootView.findViewById(R.id.btn_copy);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_paste);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_inner_jump);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_browser_jump);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_force_browser_jump);
        button.setOnClickListener(this);
        // Prefilled with the bare scheme prefix, so typing a page name right away matches the
        // suggestions built below.
        schemeInput.setText("garrira://");
        List<String> options = new ArrayList<>();
        // Suggestions come from the keys of the common router's page map, through a JumpRouter
        // class other than the imported one that handles the in-app jump.
        for (String pageName : com.garrira.android.common.jump.JumpRouter.getInstance().getPageClasses().keySet()) {
            options.add("garrira://" + pageName);
        }
        schemeInput.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.test_plugin_text_view, options));
        titleView.setTitle("［验证功能］schema跳转");
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_copy:
                ClipboardUtils.copyText(getActivity(), buildRedirectUrl());
                break;
            case R.id.btn_paste:
                // Replaces the whole field with the clipboard text instead of inserting it at the
                // cursor.
                schemeInput.setText(ClipboardUtils.getText2(getActivity()));
                break;
            case R.id.btn_inner_jump:
                // Sends the text unencoded, unlike the copy and browser buttons, which wrap it in
                // the redirect URL.
                JumpRouter.open(getActivity(), getSchemeText());
                break;
            case R.id.btn_browser_jump:
                IntentUtils.openUrl(getActivity(), buildRedirectUrl());
                break;
            case R.id.btn_force_browser_jump:
                IntentUtils.openUrl(getActivity(), buildRedirectUrl());
                // Ends the process right after handing the URL to the browser, so if the redirect
                // leads back into the app it arrives in a new process.
                System.exit(0);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private String getSchemeText() {
        return schemeInput.getText().toString();
    }

    private String buildRedirectUrl() {
        String url = null;
        try {
            url = "https://game.example/game/app?redirectUri=" + URLEncoder.encode(getSchemeText(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
