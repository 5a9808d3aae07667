package garrira.android.support;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.v2.app.user.loginstate.LoginStateListener;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;

/**
 * Tells the listeners of the "login" channel how a login ended: result 1 for success, 2 for
 * failure, as the registration flow does.
 */
public class LoginResultNotifier {

    public static void notifyResult(Activity activity, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, success ? 1 : 2);
        EventBus2.getInstance().publishWithData(LoginConstants.loginType, null, bundle);
    }
}
