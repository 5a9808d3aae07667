/*
 * Screen that runs a network diagnosis through DiagnosticController and shows the collected
 * results as scrollable text. A run starts when the view is created and again when the title bar's
 * right text is tapped, and the controller is stopped in onStop. The controller reports back
 * through the DiagListener methods: result callbacks only store strings, onDiagStart and onSuccess
 * show and dismiss the loading indicator, and onFailure writes the stored strings into the text
 * view.
 */
package com.garrira.android.networkdiag;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.networkdiag.controller.DiagnosticController;
import com.garrira.android.networkdiag.controller.DiagnosticController.Step;
import com.garrira.android.networkdiag.listener.DiagListener;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class NetworkDiagFragment extends GarriraBaseFragmentV2 implements DiagListener {

    //types run by the diagnose controller, add type in list to change default diag way.
    private static final Step[] diagTypes = new Step[]{Step.PING, Step.USER, Step.DEVICE};

    private View rootView;

    private TextView ipContent;
    private TitleView titleView;

    private String networkInfo;
    private String ipInfo;
    private String userInfo;
    private String deviceInfo;
    /**
     * Created with this fragment as its listener, so one controller serves every run of this
     * instance.
     */
    private DiagnosticController diagnoser = new DiagnosticController(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.networkdiag_layout, null);
        this.titleView = (TitleView) rootView.findViewById(R.id.title_view);
        this.ipContent = (TextView) rootView.findViewById(R.id.ipcontent);
        // Lets the result text scroll inside its TextView when it is longer than the view.
        this.ipContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        titleView.setRightText(getResources().getString(R.string.network_re_diag));
        titleView.setRightTextColor(getResources().getColor(R.color.color_5c6bc2));
        titleView.setRightTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Starts another run with the same default steps. Strings stored by the previous
                // run are not cleared, so a step that does not report again keeps its old value in
                // the text.
                diagnoser.start(diagTypes);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        diagnoser.start(diagTypes);
    }

    @Override
    public void onDiagStart() {
        LoadingHelper.getInstance().show(getActivity());
    }

    @Override
    public void onDeviceInfo(String title) {
        deviceInfo = title;
    }

    @Override
    public void onUserInfo(String title) {
        userInfo = title;
    }

    @Override
    public void onSuccess() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onPingResult(String title) {
        networkInfo = title;
    }

    @Override
    public void onFailure() {
        // Rebuilds the text from whatever results have arrived so far, in the fixed order used by
        // buildEnvironmentText.
        ipContent.setText(buildEnvironmentText());
    }

    @Override
    public void onSslResult(String title) {
        ipInfo = title;
    }

    @Override
    public void onNetworkUnavailable() {
        AlertHelper.newBuilder(getActivity()).setPositiveButton((CharSequence) "确定").setMessage("网络异常 \n 请稍后重试").show();
    }

    @Override
    public void onStop() {
        // Stops the diagnosis when the fragment stops, before the base class handles onStop.
        diagnoser.stop();
        super.onStop();
    }

    @Override
    public String getScreenName() {
        return "NetworkDiag";
    }

    /**
     * After the header, appends the ping, SSL, user and device results in that order, each
     * followed by a newline, and skips any that are null or empty. With only networkInfo set to A,
     * the text is the header followed by A and a newline.
     */
    private String buildEnvironmentText() {
        StringBuilder builder = new StringBuilder();
        builder.append("以下是您的网络环境：\n\n");
        if (!TextUtils.isEmpty(networkInfo)) {
            builder.append(networkInfo);
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(ipInfo)) {
            builder.append(ipInfo);
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(userInfo)) {
            builder.append(userInfo);
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(deviceInfo)) {
            builder.append(deviceInfo);
            builder.append("\n");
        }

        return builder.toString();
    }
}
