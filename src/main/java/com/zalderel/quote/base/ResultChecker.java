/*
 * Lazily created singleton that treats a network event as successful when it carries a common
 * result entity whose MSG_CODE is "0".
 */
package com.zalderel.quote.base;

import android.content.Context;

import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.net.entity.CommonEntity;

public class ResultChecker {

    private static ResultChecker instance;

    public static ResultChecker getInstance() {
        if (instance == null) {
            instance = new ResultChecker();
        }
        return instance;
    }

    public boolean isSuccess(Context context, QHTEvent event, int requestId) {
        CommonEntity entity = (CommonEntity) event.getData().get("MSG_COMMON");
        // A missing "MSG_COMMON" entry counts as failure.
        if (entity == null) {
            return false;
        }
        return "0".equals(entity.MSG_CODE);
    }

}
