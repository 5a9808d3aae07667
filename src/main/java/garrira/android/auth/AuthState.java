package garrira.android.auth;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.GlobalApp;

/**
 * Real-name authentication state of the current user, as the account info reports it ("1" means
 * authenticated).
 */
public final class AuthState {

    private AuthState() {
    }

    public static boolean isAuthenticated() {
        AccountInfo info = GlobalApp.user.getAccountInfo();
        return info != null && "1".equals(info.getNameAuthStatus());
    }
}
