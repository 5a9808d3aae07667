/*
 * Pairs an isAllow flag, false by default, with a notification message.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import java.io.Serializable;

public class PCVersionControlEntity implements Serializable {
    public boolean isAllow;
    public String notificationMsg;
}
