/*
 * Only the back key is handled here: it sets RESULT_CANCELED with a SELF_QUIT response attached
 * under EAuthApi.EAUTH_RESPONSE_PARCELABLE, then lets the default handling close the screen.
 */
package com.pingan.eauthsdk.component;

import android.app.Activity;
import android.content.Intent;

import com.pingan.eauthsdk.api.EAuthApi;
import com.pingan.eauthsdk.api.EAuthResponse;
import com.pingan.eauthsdk.api.EAuthResponseType;

/**
 * Detection screen that EAuthApi.startEAuthSDKForResult opens. Leaving it answers SELF_QUIT.
 */
public class EAuthActivity extends Activity {

    @Override
    public void onBackPressed() {
        EAuthResponse response = new EAuthResponse();
        response.setType(EAuthResponseType.SELF_QUIT);
        // This must come before super.onBackPressed, which finishes the activity; a result set
        // after finish would not reach the caller.
        setResult(RESULT_CANCELED, new Intent().putExtra(EAuthApi.EAUTH_RESPONSE_PARCELABLE, response));
        super.onBackPressed();
    }
}
