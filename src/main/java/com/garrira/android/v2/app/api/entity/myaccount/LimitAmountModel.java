/*
 * Holds limit figures for pledge and repurchase, each a titled group of TextPair entries, with no
 * behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class LimitAmountModel extends JsonModel {
    public String updateDate;
    public PledgeLimit pledge;
    public RepurchaseLimit repurchase;

    public static class RepurchaseLimit {
        public String title;
        /**
         * usedPercent is a string, so any progress value must be parsed from it.
         */
        public String usedPercent;
        public TextPair baseRepurchaseAmount;
        public TextPair canRepurchaseAmount;
        public TextPair remainingAmount;
        public TextPair canRepurchaseCount;
    }


    public static class PledgeLimit {
        public String title;
        public String usedPercent;
        public TextPair basePledgeAmount;
        public TextPair canPledgeAmount;
        public TextPair remainingAmount;
        public TextPair canPledgeCount;
        /**
         * Only PledgeLimit carries smallProductImage; otherwise the two limit classes mirror each
         * other field for field.
         */
        public String smallProductImage;
    }

    public static class TextPair {
        public String remark;
        public String text;
        public String unit;
        public String textType;
        /**
         * isClick is a string here, not a boolean as in AvailableAmountInfoModel.Entity, and
         * helpInfo stays null until assigned.
         */
        public String isClick;
        public String schema;
        public HelpInfo helpInfo;
    }

    public static class HelpInfo {
        public String title;
        public List<String> contentList;
        public String helpToast;
    }

}
