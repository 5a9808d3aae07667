package com.zenvatix.lib.net.entity;

/**
 * One HTTP answer: status (HttpUtils.RESULT_*), the url asked, the body text and the command.
 */
public class ResponseEntity {

    private int status;
    private String url;
    private String content;
    private int command;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getContentAsString() {
        return content;
    }
}
