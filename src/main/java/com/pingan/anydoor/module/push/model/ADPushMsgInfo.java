package com.pingan.anydoor.module.push.model;

import java.io.Serializable;

/** A pushed message the push bar shows: its text and the extra that holds the page to open. */
public class ADPushMsgInfo implements Serializable {

    public String content;
    public Extra ex;

    public String getContent() {
        return content;
    }

    public Extra getEx() {
        return ex;
    }

    /** The extra of a pushed message: the URL opened on Android and the message's random id. */
    public static class Extra implements Serializable {

        public String adrUrl;
        public String rand;

        public String getAdrUrl() {
            return adrUrl;
        }

        public String getRand() {
            return rand;
        }
    }
}
