/*
 * Forum entry data: a comment count as a long, a display string, a URL and an int switch.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

public class FundForumEntry extends JsonModel {

    public long commentNumber;
    public String commentDisplay;
    public String forumUrl;
    public int forumSwitch;

}
