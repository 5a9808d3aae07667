/*
 * Shows the token setup steps layout without a window title, with a cancel button that finishes
 * the activity.
 */
package com.garrira.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.garrira.android.R;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class TokenStepActivity extends GarriraBaseActivityV2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_token_step);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bringStepsToFront();
    }

    /**
     * Each bringToFront moves the view to the top of its parent's drawing order, so when the three
     * share a parent step3 ends frontmost and step1 lowest of them.
     */
    private void bringStepsToFront() {
        findViewById(R.id.layout_step1).bringToFront();
        findViewById(R.id.layout_step2).bringToFront();
        findViewById(R.id.layout_step3).bringToFront();
    }

    @Override
    protected void registerEvents() {

    }
}
