/*
 * Pairs a default LoginSkipModel with an empty message, extending CommonBase.
 */
package com.garrira.android.v2.app.user.model;

import com.garrira.android.v2.app.common.base.CommonBase;

public class LoginSkipData extends CommonBase{
    public LoginSkipModel loginSkipModel = new LoginSkipModel();
    public String message = "";
}
