package com.zalderel.quote.base;

import android.app.Activity;

import com.zenvatix.lib.event.QHTEvent;

/**
 * Base of the quote screens: the host proxy and the answer check.
 */
public class BaseActivity extends Activity {

    protected HostProxy luProxyManager = new HostProxy();

    /**
     * Hook where a screen applies its theme colours.
     */
    protected void setStyle() {
    }

    protected boolean checkCommData(QHTEvent event) {
        return ResultChecker.getInstance().isSuccess(this, event, 0);
    }
}
