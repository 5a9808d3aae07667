package com.brirovo.trade.interfaces;

/** The host app, told when the user has signed with a broker. */
public interface KwlProxy {

    void signSuccess(int companyId, String cuacctCode, String companyName);
}
