/*
 * One row of info, data and notification message, made Serializable so it can pass through Java
 * serialization.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import java.io.Serializable;

public class XjyTipEntity implements Serializable {
    public String info;
    public String data;
    public String notificationMsg;
}
