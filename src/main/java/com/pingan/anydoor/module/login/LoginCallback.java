/*
 * Two-method callback reporting whether a login attempt succeeded or failed.
 */
package com.pingan.anydoor.module.login;

public interface LoginCallback {

    void onLoginSuccess();

    void onLoginFailure();

}
