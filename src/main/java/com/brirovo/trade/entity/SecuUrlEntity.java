package com.brirovo.trade.entity;

/**
 * A broker of the trade service (query 800004): its id, name, the base URL of its trade pages and
 * its logo.
 */
public class SecuUrlEntity {

    public int COMPANY_ID;
    public String COMPANY_NAME;
    public String TRADE_URL;
    public String LOGO_URL;
}
