/*
 * Turns page arguments into a LoginResult, passes it to the subclass's onLoginResult, then returns
 * the loggedIn field. Because the call is synchronous, a subclass can call setLoggedIn inside
 * onLoginResult to choose the value that is returned.
 */
package com.garrira.android.v2.app.user.loginstate;

import android.os.Bundle;

import service.garrira.common.PageHandler;

public abstract class LoginStateListener implements PageHandler {

    public static String KEY_LOGIN_RESULT_NAME = "KEY_LOGIN_RESULT";

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    private boolean loggedIn = false;

    @Override
    public boolean handleArguments(Bundle arguments) {
        LoginResult loginResult = new LoginResult();
        if (arguments != null) {
            // Bundle.getInt gives 0 when the key is absent. So non-null arguments without it yield
            // 0, while null arguments keep the default 2. RegisterHelper writes 1 under this key.
            loginResult.resultCode = arguments.getInt(KEY_LOGIN_RESULT_NAME);
            loginResult.loginFrom401 = arguments.getBoolean("KEY_IS_LOGIN_FROM_401");
        }
        onLoginResult(loginResult);
        return loggedIn;
    }

    public abstract void onLoginResult(LoginResult result);

    /** Listeners name their page under one of these names; this one is the page name's fallback. */
    public String getName() {
        return getKey();
    }

    public String getKey() {
        return getClass().getName();
    }

    public String getListenerTag() {
        return getName();
    }

    public String getPageKey() {
        return getListenerTag();
    }

    @Override
    public String getPageName() {
        // The name resolves through getPageKey, getListenerTag, getName and getKey to the class
        // name. A subclass com.a.Foo is therefore named "com.a.Foo" unless it overrides one link
        // of the chain.
        return getPageKey();
    }

    public static class LoginResult {
        public int resultCode = 2;
        public boolean loginFrom401;
    }
}
