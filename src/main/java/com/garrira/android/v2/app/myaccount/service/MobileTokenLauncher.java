/*
 * Fetches the mobile token status and opens the matching screen in CommonActivity. openMobileToken
 * delegates with back flag "0". openMobileTokenWithFlag shows a loading indicator and requests the
 * status. On success it launches either the token-opening fragment or the token display fragment,
 * passing the back flag and the raw status JSON as arguments. A mapped failure leaves the user on
 * the current screen.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDetailModel;
import com.garrira.android.v2.app.myaccount.request.MobileTokenRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.MobileTokenDisplayFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.MobileTokenOpenFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;

public class MobileTokenLauncher {

    public static void openMobileToken(final Activity activity) {
        openMobileTokenWithFlag(activity, "0");
    }


    public static void openMobileTokenWithFlag(final Activity activity, final String backFlag) {
        LoadingHelper.getInstance().show(activity);
        ResponseCallback<TokenStatusDetailModel> callback = new ResponseCallback<TokenStatusDetailModel>(activity) {

            @Override
            public void afterResponse() {
                // The base class's after-response handling runs first, then the indicator shown at
                // the start is dismissed.
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onMappFailure(TokenStatusDetailModel jsonModel, ResponseCallback.ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(TokenStatusDetailModel jsonModel, ResponseCallback.ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public void handleSuccess(TokenStatusDetailModel model, ResponseCallback.ResponseInfo info) {
                String tokenStatus = model.tokenStatus;

                Bundle arguments = new Bundle();
                arguments.putString("backtoaccountsetting", backFlag);
                // The whole response goes along as raw JSON, so the target fragment receives the
                // full status detail.
                arguments.putString("KEY_DETAIL_MODEL", model.getRawJsonString());
                // Status "0" or "4" opens the opening fragment; any other value, null included,
                // opens the display fragment.
                if("0".equals(tokenStatus) || "4".equals(tokenStatus)) {
                    JumpRouter.from(activity).withArguments(arguments).withFragment(MobileTokenOpenFragment.class).launch(CommonActivity.class);
                } else {
                    JumpRouter.from(activity).withArguments(arguments).withFragment(MobileTokenDisplayFragment.class).launch(CommonActivity.class);
                }

            }

            public void handleFailure(TokenStatusDetailModel model, ResponseCallback.ResponseInfo info) {

            }
        };
        MobileTokenRequests.fetchMobileTokenStatus(callback);
    }
}
