/*
 * WeChat binding query reply: a title, a subtitle, an open flag, and two links, one to bind and
 * one for a first-time agreement.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class WechatQueryJsonDataModel extends JsonModel {

    private String title;
    private String subTitle;
    /**
     * The flag is text rather than a boolean, so callers compare strings, and a missing key gives
     * null.
     */
    private String canOpen;
    private LinkBean bindWeChat;
    private LinkBean agreementForFirst;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCanOpen() {
        return canOpen;
    }

    public LinkBean getBindWeChat() {
        return bindWeChat;
    }

    public LinkBean getAgreementForFirst() {
        return agreementForFirst;
    }

    /**
     * Shared by both links: a value string and a schema string.
     */
    public static class LinkBean {
        private String value;
        private String schema;

        public String getValue() {
            return value;
        }

        public String getSchema() {
            return schema;
        }
    }
}
