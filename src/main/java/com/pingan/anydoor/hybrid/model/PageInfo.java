/*
 * Mutable holder for a page's url, content, message and title; each getter returns the stored
 * value, which is null until its setter is called.
 */
package com.pingan.anydoor.hybrid.model;

public final class PageInfo {

    private String url;

    private String content;

    private String message;

    private String title;

    /**
     * Setters do no checking, so null or empty strings are stored as given.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
    	 * @return the url
    	 */
    public final String getUrl() {
        return url;
    }

    /**
     * @return the content
     */
    public final String getContent() {
        return content;
    }

    /**
     * @return the message
     */
    public final String getMessage() {
        return message;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

}
