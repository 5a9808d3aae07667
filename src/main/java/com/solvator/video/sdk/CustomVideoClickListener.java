/*
 * Starts the video service with a custom screen layout when the attached view is clicked. It
 * selects the external UAT environment and runs the channel check for the single channel "jzykh".
 * On a pass, it opens the video screen with the custom layout resource passed as the "layout"
 * extra.
 */
package com.solvator.video.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brirovo.sdk.R;

class CustomVideoClickListener implements View.OnClickListener {
    final VideoSdkDemoActivity activity;

    CustomVideoClickListener(VideoSdkDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //设置为UAT外部环境
        PAKHVideoSdk.setEnv(PAKHVideoSdk.UAT_OUT);
        //鉴权
        String[] channelIds = new String[1];
        channelIds[0] = "jzykh";
        // checkPassed and checkFailed can be invoked on the worker thread that checkChannel starts
        // for its server request, so the failure toast is posted through runOnUiThread instead of
        // being shown directly.
        PAKHVideoSdk.checkChannel(activity.getApplicationContext(), "YOUR_APP_ID", "1", "jzykh", channelIds, "com.example.videodemo", new PAKHVideoSdk.CheckChannelCallback() {
            @Override
            public void checkPassed() {
                Intent intent = new Intent();
                //自定义界面
                intent.putExtra("layout",R.layout.activity_video_custom);
                //开启视频服务
                PAKHVideoSdk.openVideo(activity, intent, 0);
            }

            @Override
            public void checkFailed() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), "鉴权失败", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }
}
