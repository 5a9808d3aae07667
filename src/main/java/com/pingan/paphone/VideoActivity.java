package com.pingan.paphone;

import android.app.Activity;
import android.os.Bundle;

/**
 * Account-opening video call screen that PAKHVideoSdk.openVideo starts; it shows the layout
 * given in the "layout" extra. The call itself runs in the video SDK (a device service).
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getIntent().getIntExtra("layout", 0);
        if (layout != 0) {
            setContentView(layout);
        }
    }
}
