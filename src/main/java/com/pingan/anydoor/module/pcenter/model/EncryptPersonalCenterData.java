package com.pingan.anydoor.module.pcenter.model;

/** The personal-centre answer before decryption: the encrypted data. */
public class EncryptPersonalCenterData {

    public String data;

    public String getData() {
        return data;
    }
}
