/*
 * Models an authentication-channel result: a LuJson subclass whose data field groups bank details
 * and channel values.
 */
package com.garrira.android.authentication;

import jv.framework.model.JVModel;

import org.json.JSONArray;

import service.garrira.model.LuJson;

public class AuthenticationChannelModel extends LuJson {

    public Data data;
    
    public static class Data extends JVModel {
        public String quickBankLimitAmount;
        public String bankCode;
        public String bankName;
        public String quickAuthChannel;
        public String adviceChannel;
        /**
         * Kept as a raw JSONArray, so callers read its entries themselves.
         */
        public JSONArray otherAvailableChannels;

        /**
         * Sets no defaults; each field starts as null and keeps it unless assigned.
         */
        @Override
        public void setDefaultValue() {
        }
    }
    
}
