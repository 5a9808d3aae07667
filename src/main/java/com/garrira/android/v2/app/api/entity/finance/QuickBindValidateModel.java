/*
 * Holds three display texts for a quick-bind check: a title, a subtitle and upgrade tips.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class QuickBindValidateModel extends JsonModel implements Serializable{
    public String title;
    public String subTitle;
    public String upgradeTips;
}
