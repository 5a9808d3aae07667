/*
 * Wraps a single token string returned by the server.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * token
 */

public class TokenJsonModel extends JsonModel {
    public String  token ;

}
