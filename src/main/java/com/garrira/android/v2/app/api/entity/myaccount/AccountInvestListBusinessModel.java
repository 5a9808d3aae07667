/*
 * The investment list response: a data block with income totals, a link entity and a paginated
 * list of investments, plus code and value lists of type names and filter names and a list of
 * filters. Each investment item carries its status, tags, dates, a button, allowed operations,
 * product value and title pairs, and product info. The page counters here are ints, unlike the
 * string counters of the income list model.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AccountInvestListBusinessModel extends JsonModel {

    public static class AssetHelpInfo{
        public String title;
        public List<String> contentList;
    }

    public static class AssetEntity{
       public String schema;
       public String remark;
       public String textType;
       public String text;
       public String unit;
       /**
        * Attaches a titled list of text lines to this figure.
        */
       public AccountInvestListBusinessModel.AssetHelpInfo helpInfo;
    }


    public static class AssetIncome{
        public AccountInvestListBusinessModel.AssetEntity totalAccumulatedIncome;
        public AccountInvestListBusinessModel.AssetEntity asset;
        public AccountInvestListBusinessModel.AssetEntity yesIncomeAmount;
    }

    public static class DataEntity{
        public AccountInvestListBusinessModel.AssetIncome assetIncome;
        public AccountInvestListBusinessModel.AssetEntity investListSchema;
        public AccountInvestListBusinessModel.PaginationGsonEntity paginationGson;
    }

    /**
     * The int page fields read 0 on a fresh instance that never had them set.
     */
    public static class PaginationGsonEntity{
        public int currentPage;
        public int nextPage;
        public int totalPage;
        public int totalCount;
        public int prePage;
        public int pageLimit;
        public List<AccountInvestListBusinessModel.DataEntityItem> data;
    }

    public static class DataEntityItem{

        public List<String> tags;
        public String statusDesc;
        public String isCanInvestWSQB;
        /**
         * Both ids are longs, so values beyond the int range fit.
         */
        public long financialCampaignId;
        public long investmentId;
        public String status;
        public String accountShowDisplay;
        public String startAt;
        public AccountInvestListBusinessModel.ButtonEntity button;
        public String interestStartAt;
        public String scheduledEndAt;
        public String transferSwitch;
        public String endTime;
        /**
         * Each operation pairs an action string with a boolean isCan.
         */
        public List<AccountInvestListBusinessModel.OperationsEntity> operations;
        public List<AccountInvestListBusinessModel.ProductEntity> product;
        public AccountInvestListBusinessModel.ProductInfoEntity productInfo;
        public String sourceType;
        public String trxId;
    }

    public static class ButtonEntity{
        public String buttonDesc;
        public String schema;
        /**
         * isAble is a primitive boolean, so a button whose flag was never set reads as false.
         */
        public boolean isAble;
        public String type;
        public List<String> remark;
    }

    public static class OperationsEntity{
        public boolean isCan;
        public String action;
    }

    public static class ProductEntity{
        public String value;
        public String title;
    }

    public static class ProductInfoEntity{
        public String interest;
        public String productName;
        public String productCode;
        public String productSubCategory;
        public String productCategory;
        public long productId;
        public String investPeriod;
        public String type;
    }

    public List<AccountInvestListBusinessModel.TypeNameEntity> typeName;

    public List<AccountInvestListBusinessModel.FilterNameEntity> filterName;

    public List<AccountInvestListBusinessModel.FilterEntity> filters;

    public static class TypeNameEntity {
        public String code;
        public String value;
    }

    public static class FilterNameEntity {
        public String code;
        public String value;
    }

    public static class FilterEntity{
        public String filterCode;
        public String displayName;
    }

    /**
     * The page payload. The type, filter-name and filter lists declared above sit beside it at the
     * top level of the response.
     */
    public AccountInvestListBusinessModel.DataEntity data;
    public List<String> types;
}
