/*
 * Holds one promotion entry: text, an icon, an int click type with its URL, and an int location
 * id; clickType and locationId read 0 when unset.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class Promotion extends JsonModel implements Serializable {

    public String promotionContext;
    public String promotionIcon;
    public int clickType;// sf_hybrid_promotion_click_type : 点击类型
    public String clickUrl;
    public int locationId;
}
