/*
 * Plain bean with one getter and setter per field, all strings passed through unchanged; nothing
 * checks for null or validates values.
 */
package com.pingan.anydoor.module.pmsg.model;

/** One operation message of the info bar, as the server and table t_oprmsg hold it. */
public class BlueOperationMsgVo {

    public String id;
    /**
     * index is text, so comparing two values as strings puts "10" before "2"; numeric order needs
     * parsing first.
     */
    public String index;
    public String content;
    public String url;
    /**
     * Colors are kept exactly as given; turning them into colors, and handling null or bad text,
     * falls to the caller.
     */
    public String startColor;
    public String endColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
