/*
 * Marks a send as successful only when the inherited subCode equals "00". A null subCode leaves
 * success false, and objResult is ignored.
 */
package com.garrira.android.invitation.serverinvitation;

import com.garrira.android.entity.BaseEntity;

import org.json.JSONObject;

public class SmsSendResult extends BaseEntity {

    public boolean success = false;

    @Override
    protected void getResult(JSONObject objResult) {
        if ("00".equals(subCode)) {
            success = true;
        }
    }
}
