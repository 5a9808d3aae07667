/*
 * Holds the text, link and date values for a share, plus a sharable flag.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ShareDataModel extends JsonModel {

    public String shareName;
    public String shareTitle;
    public String shareLink;
    public String shareContent;
    public String src;
    public String title;
    public String desc;
    public String content;
    public String currentDate;
    /**
     * Primitive boolean, so a reply without this value reads false and sharing stays off.
     */
    public boolean sharable;
}
