/*
 * Guide screen whose title depends on why it was opened and whose enter button moves on to the
 * home screen.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * Guide shown once per installed version (extra app_status "new_install" or "update"); its enter
 * button opens the home page as the splash does, and closes the guide.
 */
public class UserHelpActivity extends GarriraBaseActivityV2 {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_help);
        TextView titleView = (TextView) findViewById(R.id.user_help_title);
        // Any app_status other than "update", including a missing one, shows the new-install
        // title.
        titleView.setText("update".equals(getIntent().getStringExtra("app_status"))
                ? R.string.app_screens_guide_update : R.string.app_screens_guide_new_install);
        Button enterButton = (Button) findViewById(R.id.user_help_enter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterHome();
            }
        });
    }

    private void enterHome() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_launch_click", true);
        // With CLEAR_TOP, a HomeActivity already in the task is reused and the screens above it
        // closed. The finish call then removes the guide when no home screen was there to clear
        // back to.
        JumpRouter.with(this).withBundle(bundle).start(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }
}
