package com.pingan.anydoor.common.model;

import java.io.Serializable;

/**
 * Written to external storage when an update notice is shown: the time it was shown.
 */
public class FileSave implements Serializable {

    private static final long serialVersionUID = 1L;

    private long pushTime;

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }
}
