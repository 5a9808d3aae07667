/*
 * Holds a VIP member page response: the user's group, asset figure and next-level text, several
 * display switches, and lists of level descriptions, products, advertisements and channel entries,
 * each typed by a nested bean. Values that look numeric, such as aum and levelUpPercent, are
 * Strings, so callers parse them. ContributionScreenGuide extends JsonModel like the outer type,
 * while the other nested beans are plain classes.
 */
package com.garrira.android.v2.app.api.entity.discovery;

import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class VipUncommonJsonDataModel extends JsonModel {
    public static class ContributionScreenGuide extends JsonModel{
        public String is_show_index;
        public String title;
        public String[] content;
    }
    public String vipGroup;
    public String aum;
    public String hotLine;
    public String levelUpPercent;
    public String nextLevelDesc;
    public boolean islogin;
    public String vipRightsSchema;
    public String vipGroupDesc;
    public boolean cusServiceIconVisible;
    public boolean bottomVisible;
    public UpdateVipGroup updateVipGroup;
    public String CSADName;
    public String name;
    public String expiredVipGroup;
    public ContributionScreenGuide contributionScreenGuide;

    public static class UpdateVipGroup {
        public String text;
        public boolean highlight;
    }

    public List<LevelDescListBean> levelDescList;
    public List<Product> products;
    public List<AdvertisementDataListBean> advertisementDataList;
    /**
     * The JSON key follows the field name channelEntryList, not the element class name.
     */
    public List<ChannlEntryListBean> channelEntryList;


    public static class LevelDescListBean {
        public String vipGroup;
        public String aumNum;
        public String levelName;
    }

    public static class ChannlEntryListBean {
        public String redirectUrl;
        public String pictureUrl;
        public String code;
        public String title;
        public String componentType;
        public String toastText;
        public String userGroup;
        /**
         * clickable reads false when the key is absent, since a missing boolean stays at its
         * default.
         */
        public boolean clickable;
    }

    public static class AdvertisementDataListBean {
        public String clickUrl;
        public String showUrl;
        public String altContent;
        public String type;
        public String adNo;
    }
}
