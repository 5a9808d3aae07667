package com.pingan.anydoor.module.login;

/**
 * Set by the host app: called when the panel needs the user to log in. The host answers with
 * PAAnydoorLogin.setLoginInfo.
 */
public interface IPAADLoginListener {

    void onCallbackLogin();

}
