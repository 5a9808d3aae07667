package com.pingan.anydoor.module.pcenter.model;

/** The user's personal-centre data: client number and whether the user is a TOA user ("Y"). */
public class PersonalData implements java.io.Serializable {

    public String clientNo;
    public String isTOAUser;

    public String getClientNo() {
        return clientNo;
    }

    public String getIsTOAUser() {
        return isTOAUser;
    }
}
