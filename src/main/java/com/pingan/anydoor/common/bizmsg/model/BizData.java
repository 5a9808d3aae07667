package com.pingan.anydoor.common.bizmsg.model;

/** What a plugin's message answer shows on its item: title, subtitle and message count. */
public class BizData {

    public String disTitle;
    public String disSubTitle;
    public String disMsgCount;

    public String getDisTitle() {
        return disTitle;
    }

    public String getDisSubTitle() {
        return disSubTitle;
    }

    public String getDisMsgCount() {
        return disMsgCount;
    }
}
