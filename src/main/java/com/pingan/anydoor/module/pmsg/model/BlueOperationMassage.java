package com.pingan.anydoor.module.pmsg.model;

/** The operation-message answer: code ("0" on success) and body. */
public class BlueOperationMassage {

    public String code;
    public BlueOperationMsgBody body;

    public String getCode() {
        return code;
    }

    public BlueOperationMsgBody getBody() {
        return body;
    }
}
