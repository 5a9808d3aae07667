/*
 * Holds one page of plan operation records: string paging values and a list of entries, each with
 * an action type, its description and an operation date in raw and formatted form.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ReservedInvestRecordModel extends JsonModel {

    /**
     * Paging values are strings, so a caller must parse them before comparing currentPage with
     * totalPage; records may be null.
     */
    public String nextPage;
    public String currentPage;
    public String totalPage;
    public String totalCount;
    public String prePage;
    public List<ReservedInvestRecordEntity> records;

    public static class ReservedInvestRecordEntity {

        public String actionType;
        public String oprDate;
        public String oprDateFormat;
        public String actionTypeDesc;
    }
}
