/*
 * Describes the success screen for a pay card as nested public fields: a title, product info,
 * statement and tip lists, step groups, extra info groups and action buttons. Step groups hold
 * ResultEntity rows, while extra info groups reuse XjyTipEntity rows that have the same three
 * keys.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PayCardSuccessDataModel extends JsonModel {

    public String title;
    public PCProductInfoEntity productInfo;
    public List<String> auctionStatement;
    public List<StepInfosEntity> stepInfos;
    public List<String> tips;
    public String enterDetailUrl;
    public List<AddInfosEntity> addInfos;
    public List<ActionsEntity> actions;

    public static class StepInfosEntity {
        public String title;
        public List<ResultEntity> result;

    }

    public static class ResultEntity {
        /**
         * Starts as an empty string rather than null, as its two sibling fields do.
         */
        public String data = "";
        public String info = "";
        public String notificationMsg = "";
    }

    public static class AddInfosEntity {
        public String title;
        public List<XjyTipEntity> result;
    }

    public static class ActionsEntity {
        public String buttonTitle;
        public String schemeUrl;
        public String needShow;
        public String flag;
    }
}
