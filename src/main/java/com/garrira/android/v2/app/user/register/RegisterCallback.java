/*
 * RegisterHelper calls onComplete when a register reply carries resultId "99", instead of logging
 * the user in.
 */
package com.garrira.android.v2.app.user.register;

public interface RegisterCallback {
    public void onComplete();
}
