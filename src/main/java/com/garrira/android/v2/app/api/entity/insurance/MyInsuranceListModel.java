/*
 * Models a paged list of the user's insurance orders: the list sits at data.paginationGson.data,
 * and either wrapper may be null when unset. Each item carries actions, status text, amounts,
 * dates and product info.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MyInsuranceListModel extends JsonModel {
	public DataEntity data;

	public static class DataEntity {
		public PaginationGsonEntity paginationGson;
	}

	public static class PaginationGsonEntity {
		/**
		 * Page numbers and counts are ints defaulting to 0 when unset; totalPage is stored as
		 * given, not derived from totalCount and pageLimit here.
		 */
		public int currentPage;
		public int nextPage;
		public int prePage;
		public List<DataEntityItem> data;
		public int totalCount;
		public int pageLimit;
		public int totalPage;
	}

	public static class DataEntityItem {
		public List<ActionEntityItem> actions;
		public String productName;
		public String investmentAmountDisplay;
		public String applyStatus;
		public String applyTime;
		public String proposalNo;
		public long investmentId;
		public String statusDesc;
		public String policyNo;
		public String orderStatusDisplay;
		public String remark;
		public String orderStartAt;
		public String orderEndAt;
		public ProductInfoEntity productInfo;
		public String ongoingDetailUrl;
		public String productCategory;
		public String insuranceType;
		public String investmentAmount;
	}

	public static class ActionEntityItem {
		public String action;
		public boolean isCan;
	}

	public static class ProductInfoEntity {
		public String interest;
		public String type;
		public String productCategory;
		public String investPeriod;
		public String productName;
		public long productId;
		public String productCode;
	}
}
