package com.pingan.anydoor.module.pmsg.model;

import java.util.List;

/** Body of the operation-message answer: data version and the messages. */
public class BlueOperationMsgBody {

    public String dataVersion;
    public List<BlueOperationMsgVo> data;

    public String getDataVersion() {
        return dataVersion;
    }

    public List<BlueOperationMsgVo> getData() {
        return data;
    }
}
