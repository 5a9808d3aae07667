/*
 * One page of periodic-investment operation records with paging counters. Both retMessage and
 * retMsg are present, and each Item holds a status, an operation type and a time as strings.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundPeriodicalInvestOperateRecordModel extends JsonModel {

    public int currentPage;
    public String retCode;
    public String retMessage;
    public String retMsg;
    public int totalCount;
    public int prePage;
    public int totalPage;
    public int nextPage;
    public int pageLimit;
    public List<Item> data;

    public static class Item {
        public  String status;
        public String operateType;
        public String operateTime;
    }

}
