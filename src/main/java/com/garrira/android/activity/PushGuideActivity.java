package com.garrira.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.v2.base.component.jump.LaunchDispatcher;

/**
 * Entry of a push notification or in-app banner tap (extra basicNotifyData) and of garrira:// or
 * lfxm:// links: hands the intent to LaunchDispatcher and closes.
 */
public class PushGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchDispatcher.dispatch(this);
        finish();
    }
}
