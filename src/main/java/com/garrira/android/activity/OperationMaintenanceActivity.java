/*
 * Shows a maintenance notice with a single exit button. The text comes from the notice_content
 * extra. Both the exit button and the back key lead out of the app rather than back to an earlier
 * screen.
 */
package com.garrira.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 运营维护中展示的页面
 */
public class OperationMaintenanceActivity extends GarriraBaseActivityV2 {

    private Button exitButton;
    private TextView noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_operation_maintenance);
        exitButton = (Button) findViewById(R.id.exit_app_btn);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Records the current time under BackHomeTime, then asks the home screen to exit
                // the app.
                SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis());
                HomeJumpBuilder.create(OperationMaintenanceActivity.this).setTarget(NaviTab.EXIT_APP).start();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        noticeText = (TextView) findViewById(R.id.notice_content);
        String noticeContent = getIntent().getStringExtra("notice_content");
        // A missing or empty extra falls back to the built-in notice text.
        if(StringUtils.isEmpty((CharSequence) noticeContent)) {
            noticeContent = "示例平台正在升级维护，暂时无法访问，请稍等一段时间再试。";
        }
        noticeText.setText(noticeContent);
    }

    @Override
    public boolean onKeyBack(boolean isSystem) {
        BackModel backModel = new BackModel();
        // Back is treated as an app exit through BackStackManager before the base back handling
        // runs.
        backModel.setBackTag(BackModel.exitAppTag);
        BackStackManager.handleBack(this, backModel);
        return super.onKeyBack(isSystem);
    }

}
