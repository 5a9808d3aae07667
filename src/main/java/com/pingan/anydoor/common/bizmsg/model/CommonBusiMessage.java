package com.pingan.anydoor.common.bizmsg.model;

import java.util.List;

/** A plugin message answer: code ("0" on success) and the plugin entries. */
public class CommonBusiMessage {

    public String code;
    public List<CommonBussinsessInfo> body;

    public String getCode() {
        return code;
    }

    public List<CommonBussinsessInfo> getBody() {
        return body;
    }
}
