/*
 * Plain bean with a getter and setter per field; type defaults to 0 and unreadMsg to false, so a
 * new entry matches neither type 1 nor type 2 until setType is called.
 */
package com.pingan.anydoor.module.pmsg.model;

/** An entry the info bar shows: type 1 operation message, type 2 message-centre notice. */
public class OperationMsg {

    public String title;
    /**
     * Kept as text; nothing here checks that it is set.
     */
    public String url;
    /**
     * Colors stay text, unparsed here.
     */
    public String startColor;
    public String endColor;
    /**
     * Its getter follows boolean bean naming as isUnreadMsg.
     */
    public boolean unreadMsg;
    public int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public boolean isUnreadMsg() {
        return unreadMsg;
    }

    public void setUnreadMsg(boolean unreadMsg) {
        this.unreadMsg = unreadMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
