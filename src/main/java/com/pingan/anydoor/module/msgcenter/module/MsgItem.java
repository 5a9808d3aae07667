/*
 * Holds each message column as a public String, with a setter for most fields but only one getter,
 * so readers mostly use the fields directly; nothing here checks or converts values.
 */
package com.pingan.anydoor.module.msgcenter.module;

/**
 * One message of the message center, as stored in the message database and shown in its list.
 */
public class MsgItem {

    public String pullMessageId;

    public String appId;

    public String msgTitle;

    public String msgContent;

    public String businessType;

    public String msgType;

    public String imgUrl;

    public String tag;

    public String actionType;

    public String actionValue;

    /**
     * Read status as text; MsgDisplayCache asks the message store for read status "1".
     */
    public String isReaded;

    /**
     * Kept as text; nothing here parses or orders it.
     */
    public String msgTime;

    /**
     * MsgDisplayCache keeps an item only when this equals "1"; null or any other value leaves it
     * out, because the test is "1".equals(isDisplayed).
     */
    public String isDisplayed;

    public String businessTypeTxt;

    public String userType;

    public String userId;

    /**
     * Has no setter, unlike its neighbours, so only a direct field write fills it.
     */
    public String pullMsgTime;

    public String ex;

    public String exParams;

    /**
     * Also text; no flag field is converted to boolean, so compare with string equality, never ==.
     */
    public String isProtected;

    public String getMsgContent() {
        return msgContent;
    }

    public void setPullMessageId(String pullMessageId) {
        this.pullMessageId = pullMessageId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setIsDisplayed(String isDisplayed) {
        this.isDisplayed = isDisplayed;
    }

    public void setBusinessTypeTxt(String businessTypeTxt) {
        this.businessTypeTxt = businessTypeTxt;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setExParams(String exParams) {
        this.exParams = exParams;
    }

    public void setIsProtected(String isProtected) {
        this.isProtected = isProtected;
    }
}
