package com.zalderel.quote.base;

import android.support.v4.app.FragmentActivity;

import com.zenvatix.lib.event.QHTEvent;

/**
 * Base of the quote screens that hold fragments: the host proxy and the answer checks.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected HostProxy dialogHelper = new HostProxy();

    protected void onExtraInit() {
    }

    protected void onDegrade() {
    }

    protected boolean isSuccess(QHTEvent event) {
        return ResultChecker.getInstance().isSuccess(this, event, 0);
    }

    protected boolean isEventValid(QHTEvent event) {
        return isSuccess(event);
    }
}
