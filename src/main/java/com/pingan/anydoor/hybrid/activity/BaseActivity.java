package com.pingan.anydoor.hybrid.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pingan.anydoor.common.ActivityStack;

/** Base of the panel's own pages: each page is on ActivityStack while it lives. */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }
}
