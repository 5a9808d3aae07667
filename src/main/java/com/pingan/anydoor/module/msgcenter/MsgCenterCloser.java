package com.pingan.anydoor.module.msgcenter;

/** A message-centre page that MsgCenterManager.closeMsgCenter closes. */
public interface MsgCenterCloser {

    void close();
}
