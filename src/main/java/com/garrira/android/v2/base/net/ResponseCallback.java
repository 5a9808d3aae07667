package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.model.LuJsonV2;
import com.garrira.android.v2.base.ui.widget.MaskViewHelper;

/**
 * Typed callback of a {code, message, result} answer: the result comes as the model T. A code the
 * app takes as success ("0000", or "2222") goes to onMappSuccess, any other to onMappFailure after
 * its message is shown; beforeOnMappCallback may take over first.
 */
public abstract class ResponseCallback<T extends JsonModel> extends TypedCallback<T> {

    public ResponseCallback() {
        super((Activity) null);
    }

    public ResponseCallback(Activity activity) {
        super(activity);
    }

    public ResponseCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }

    @Override
    public void onSuccess(LuJsonV2<T> response, NetResponse netResponse) {
        String code = response == null ? null : response.code;
        String message = response == null ? null : response.message;
        ResponseInfo info = new ResponseInfo(code, message, response == null ? null : response.subcode);
        T model = response == null ? null : response.result;
        setBusinessCodeForCat(code, info.getResultCode());
        // An answered request leaves the mask, unless a "9999" code turns it to the mapp error.
        boolean isMaskError = MaskViewHelper.handleServiceError(maskViewWeakReference, code);
        if (!isMaskError) {
            MaskViewHelper.removeService(maskViewWeakReference, getRequestCode());
        }
        isShowTip = !isMaskError && isShowTip;
        if (beforeOnMappCallback(model, info)) {
            return;
        }
        Activity activity = activityWeakReference == null ? null : activityWeakReference.get();
        if (code != null && HttpErrorHandler.handleResultCode(activity, code, message, isShowTip) >= 0) {
            onMappSuccess(model, info);
        } else {
            onMappFailure(model, info);
        }
    }

    /**
     * Returns true when it has handled the answer itself; onMappSuccess and onMappFailure are then
     * skipped.
     */
    protected boolean beforeOnMappCallback(T model, ResponseInfo info) {
        return false;
    }

    public abstract void onMappSuccess(T model, ResponseInfo info);

    public void onMappFailure(T model, ResponseInfo info) {
    }

    public static class ResponseInfo extends com.garrira.android.v2.base.net.ResponseInfo {
        public ResponseInfo(String code, String message, String resultCode) {
            super(code, message, resultCode);
        }
    }
}
