/*
 * Opens the profile-picture cropping dialog from JS on the current top activity and relays the
 * crop outcome back. Both dialog entry points fetch ActivityStack.getTopActivity() and do nothing
 * when it is null or finishing, so in that case the JS callback gets no reply from here.
 * updataDone is the return path: code 1 becomes 1001 and any other code becomes 1002. The reply
 * format is chosen by comparing the raw returnType JSON text.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.app.Activity;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.ActivityStack;
import com.pingan.anydoor.module.crop.PAAnydoorCropper;

public class ADH5IfCrop {

    private static final String TAG = "ADH5IfCrop";
    private static final String RETURN_JSON = "{\"returnType\":\"Json\"}";
    /**
     * Compared by exact string equality, so only this text selects the Object format.
     */
    private static final String RETURN_OBJECT = "{\"returnType\":\"Object\"}";

    public static void showChooseDialog(HFJsCallbackParam hfJsCallbackParam, String jsonStr) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            HFLogger.e(TAG, activity.toString());
        }
        if (activity != null && !activity.isFinishing()) {

            // The same jsonStr is passed as both the invoke JSON and the crop JSON.
            PAAnydoorCropper.getInstance().showAddProfilePicDialog(activity, hfJsCallbackParam, jsonStr, jsonStr);
        }
    }


    /**
     * 拍照裁剪
     */
    public static void takeAndCropPicure(HFJsCallbackParam hfJsCallbackParam, String appInvokeJson, String cropJson) {
        HFLogger.i(TAG, "takeAndCropPicure json : " + appInvokeJson + cropJson);
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            HFLogger.e(TAG, activity.toString());
        }

        if (activity != null) {
            if (!activity.isFinishing()) {
                PAAnydoorCropper.getInstance().showAddProfilePicDialog(activity, hfJsCallbackParam, appInvokeJson, cropJson);
            }
        } else {
            HFLogger.e(TAG, "takeAndCropPicure ==> activity == null");
        }
    }


    /**
     * Example: code 1 with returnTypeJson exactly "{\"returnType\":\"Object\"}" posts 1001 as
     * Object. The same JSON with a space after the colon falls to Json. Any code other than 1,
     * including 0, posts 1002.
     */
    public static void updataDone(HFJsCallbackParam hfJsCallbackParam, int code, String returnCloseJson, String returnTypeJson) {
        if (1 == code) {
            if (RETURN_OBJECT.equals(returnTypeJson)) {
                ADH5IfManager.postEvent(hfJsCallbackParam, 1001, returnCloseJson, ADH5IfManager.RETURN_TYPE_OBJECT);
            } else {
                ADH5IfManager.postEvent(hfJsCallbackParam, 1001, returnCloseJson, ADH5IfManager.RETURN_TYPE_JSON);
            }

        } else {
            if (RETURN_OBJECT.equals(returnTypeJson)) {
                ADH5IfManager.postEvent(hfJsCallbackParam, 1002, returnCloseJson, ADH5IfManager.RETURN_TYPE_OBJECT);
            } else {
                ADH5IfManager.postEvent(hfJsCallbackParam, 1002, returnCloseJson, ADH5IfManager.RETURN_TYPE_JSON);
            }

        }
    }

}
