package com.garrira.android.v2.app.finance.callback;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Stages of one request as a page sees them: started or ended (onFinished), the parsed answer on
 * success or failure, and completion after either.
 */
public interface RequestCallback {

    void onFinished(boolean success, String msg);

    void onSuccess(JsonModel model);

    void onFailure2(JsonModel model);

    void onComplete();
}
