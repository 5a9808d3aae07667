package com.zenvatix.lib.net.entity;

/**
 * Header of an answer (ANS_MSG_HDR): MSG_CODE "0" is success, MSG_TEXT the server's message.
 */
public class CommonEntity {

    public String MSG_CODE;
    public String MSG_TEXT;
}
