/*
 * Works on the static GlobalApp.user session. clearSession ends the login yet keeps the stored
 * user id. getLoginType derives "1", "2" or "0" from the current AccountInfo. updateFromEntity
 * takes an entity's email while keeping the phone already set. Each test sets the session state it
 * reads before acting.
 */
package com.garrira.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserSessionTest {

    @Test
    public void clearSessionKeepsTheLastUserIdForAfterLogout() {
        GlobalApp.user.setUserId("u-42");
        GlobalApp.user.setLoginState(true);

        GlobalApp.user.clearSession(true);

        assertFalse(GlobalApp.user.isLogin());
        // The id set before clearSession is still readable after it, while isLogin has turned
        // false.
        assertEquals("u-42", UserSession.getStoredUserId());
    }

    @Test
    public void loginTypePutsNewUserBeforeVip() {
        AccountInfo info = new AccountInfo();
        // Traced through the asserts below: newUser "1" with vipFlag "1" gives "1"; newUser "0"
        // with vipFlag "1" gives "2"; both "0" give "0". So newUser is decided before vipFlag.
        info.vipFlag = "1";
        info.newUser = "1";
        GlobalApp.user.setAccountInfo(info);
        assertEquals("1", UserSession.getLoginType());

        info.newUser = "0";
        assertEquals("2", UserSession.getLoginType());

        info.vipFlag = "0";
        assertEquals("0", UserSession.getLoginType());
    }

    @Test
    public void accountUserInfoSetsTheEmailAndKeepsThePhone() {
        GlobalApp.user.setAccountInfo(new AccountInfo());
        // The phone is set before the update and the entity carries only an email, so the phone
        // assert shows the update left it as it was.
        GlobalApp.user.setPhone("13800000000");
        AccountBusinessModel.UserInfoEntity entity = new AccountBusinessModel.UserInfoEntity();
        entity.email = "me@example.org";

        UserSession.updateFromEntity(entity);

        assertEquals("13800000000", GlobalApp.user.getPhone());
        assertEquals("me@example.org", GlobalApp.user.getEmail());
    }
}
