/*
 * Maps request outcomes onto a GarriraMaskView held through a WeakReference, so callbacks arriving
 * after the view is gone do nothing. Both error handlers return true only when they showed an
 * error mask, and both return false at once when retry is disabled. removeService counts down the
 * services registered with addService. Once the set is empty it disables retry and removes the
 * mask, so later errors show no mask until showLoading enables retry again.
 */
package com.garrira.android.v2.base.ui.widget;

import android.text.TextUtils;

import com.garrira.android.v2.base.net.NetResponse;

import java.lang.ref.WeakReference;

public class MaskViewHelper {

    public static boolean handleRequestError(WeakReference<GarriraMaskView> maskViewRef, NetResponse response) {
        boolean result = false;
        if (maskViewRef != null && maskViewRef.get() != null) {
            if (response != null) {
                GarriraMaskView maskView = maskViewRef.get();

                if (!maskView.isRetryEnabled()) {
                    return false;
                }
                // Response code -101 selects the network-error mask and 423 the limit mask; any
                // other code leaves the mask unchanged and returns false.
                if (-101 == response.getCode()) {
                    maskView.showNetworkError();
                    result = true;
                } else if (423 == response.getCode()) {
                    maskView.showLimitError();
                    result = true;
                }
            }
        }

        return result;
    }

    public static boolean handleServiceError(WeakReference<GarriraMaskView> maskViewRef, String errorCode) {
        boolean result = false;
        if (maskViewRef != null && maskViewRef.get() != null) {
            GarriraMaskView maskView = maskViewRef.get();
            if (!maskView.isRetryEnabled()) {
                return false;
            }
            // TextUtils.equals accepts null, so a null code just returns false.
            if (TextUtils.equals("9999", errorCode)) {
                maskView.showMappError();
                result = true;
            }
        }
        return result;
    }

    public static void removeService(WeakReference<GarriraMaskView> maskViewRef, String service) {
        if (maskViewRef != null && maskViewRef.get() != null) {
            GarriraMaskView maskView = maskViewRef.get();
            maskView.getServiceList().remove(service);
            // Removing a name that was never added still reaches this check, so an already empty
            // set also disables retry and clears the mask.
            if (maskView.getServiceList().size() == 0) {
                maskViewRef.get().setRetryEnabled(false);
                maskViewRef.get().removeCurrentShowView();
            }
        }
    }
}
