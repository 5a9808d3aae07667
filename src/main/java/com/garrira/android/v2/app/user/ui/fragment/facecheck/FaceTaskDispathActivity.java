package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckTaskModel;
import com.garrira.android.v2.app.user.facecheck.FaceCheckTaskHelper;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * Opened after login when a face-check task is pending (LoginHelper.navigateAfterLogin): hands the
 * task in extra face_task_data, with the request parameters in face_task_param, to
 * FaceCheckTaskHelper.processTask, and closes once the task has been dispatched.
 */
public class FaceTaskDispathActivity extends GarriraBaseActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceCheckTaskModel.DataEntity task = (FaceCheckTaskModel.DataEntity) getIntent().getSerializableExtra("face_task_data");
        String param = getIntent().getStringExtra("face_task_param");
        FaceCheckTaskHelper.getInstance().processTask(this, task, param, new FaceCheckTaskHelper.TaskCompleteCallback() {
            @Override
            public void onComplete() {
                finish();
            }
        });
    }
}
