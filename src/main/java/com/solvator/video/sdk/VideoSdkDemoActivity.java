package com.solvator.video.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Demo screen of the account-opening video SDK: one button opens the standard video layout, the
 * other the custom one.
 */
public class VideoSdkDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button video = new Button(this);
        video.setText("视频");
        video.setOnClickListener(new VideoClickListener(this));
        Button custom = new Button(this);
        custom.setText("自定义视频");
        custom.setOnClickListener(new CustomVideoClickListener(this));
        root.addView(video);
        root.addView(custom);
        setContentView(root);
    }
}
