package com.pingan.anydoor.module.pcenter.model;

/** The decrypted personal-centre answer: code ("0" on success) and the user data. */
public class PersonalCenter {

    public String code;
    public PersonalData data;

    public String getCode() {
        return code;
    }

    public PersonalData getData() {
        return data;
    }
}
