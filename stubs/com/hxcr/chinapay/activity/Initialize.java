package com.hxcr.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ChinaPay payment page (outside SDK, not served by any registry). Payment is not
 * rebuilt: the page closes at once and leaves the result unpaid.
 */
public class Initialize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
