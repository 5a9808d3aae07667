package com.pingan.anydoor.module.login.model;

/**
 * The host app's SSO login as handed to the panel: ticket, member id, key and login status.
 */
public class LoginInfo {

    public String mamcSsoTicket;

    public String mamcID;

    public String key;

    public int status;

}
