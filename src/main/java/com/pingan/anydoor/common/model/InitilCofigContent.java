package com.pingan.anydoor.common.model;

/**
 * The initial-config server's answer as first read: only its code ("0" on success) is looked at.
 */
public class InitilCofigContent {

    private String code;

    public String getCode() {
        return code;
    }
}
