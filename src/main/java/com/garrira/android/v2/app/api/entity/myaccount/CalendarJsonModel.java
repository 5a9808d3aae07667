/*
 * Data holder for a monthly calendar of collections and repayments: first-date markers, per-day
 * detail lists, month totals and counts. Beside those it carries two parallel sets of five
 * pre-built containers, one set for collections and one for repayments. These are created empty at
 * construction, so they are not null unless reassigned. It has no methods, so nothing here fills
 * or checks them.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CalendarJsonModel extends JsonModel {

    /**
     * All dates, including systemTime and currentMonth, are kept as raw strings; no parsing or
     * format check happens here.
     */
    public String firstOverdueRepaymentDate;
    public String firstOngoingCollectionDate;
    public String firstOngoingRepaymentDate;
    public String currentMonth;
    public String firstOverdueCollectionDate;
    public String systemTime;
    public String firstSettledRepaymentDate;
    public String firstSettledCollectionDate;

    // 回款日历：
    public List<CollectionCalendarDetails> collectionCalendarDetails;
    public List<RepaymentCalendarDetails> repaymentCalendarDetails;
    public CollectionMonthMoney collectionMonthMoney;
    public RepaymentMonthMoney repaymentMonthMoney;
    /**
     * Primitive ints, so they read 0 when never assigned.
     */
    public int oneMonthCollectionCount;
    public int oneMonthRepaymentCount;
    /**
     * Nested map keyed by two strings down to one CollectionCalendarDetails; LinkedHashMap keeps
     * outer keys in insertion order, while the inner HashMap keeps no order.
     */
    public LinkedHashMap<String, HashMap<String, CollectionCalendarDetails>> oneMonthCollectionMap = new LinkedHashMap<String, HashMap<String, CollectionCalendarDetails>>();
    /**
     * Typed as ArrayList<Object>, so it can mix entries of different classes; readers must check
     * each element's type before casting.
     */
    public ArrayList<Object> collectionForListType = new ArrayList<Object>();
    public HashMap<String, String>  collectionGroupIndexInfo = new HashMap<String, String>();
    public LinkedHashMap<String, List<InvestmentPlanItemsEntity>> collectionMapForOneDay = new LinkedHashMap<String, List<InvestmentPlanItemsEntity>>();
    /**
     * Maps a string key to an array of CharSequence; LinkedHashMap returns entries in the order
     * they were first put.
     */
    public LinkedHashMap<String, CharSequence[]> collectionAbstractForOneDay = new LinkedHashMap<String, CharSequence[]>();


    /**
     * Repayment counterpart of the five collection containers above, with the same shapes and
     * orderings but RepaymentCalendarDetails and LoanPlanItems as element types.
     */
    public LinkedHashMap<String, HashMap<String, RepaymentCalendarDetails>> oneMonthRepaymentMap = new LinkedHashMap<String, HashMap<String, RepaymentCalendarDetails>>();
    public ArrayList<Object> repaymentForListType = new ArrayList<Object>();
    public HashMap<String, String> repaymentGroupIndexInfo = new HashMap<String, String>();
    public LinkedHashMap<String, List<LoanPlanItems>> repaymentMapForOneDay = new LinkedHashMap<String, List<LoanPlanItems>>();
    public LinkedHashMap<String, CharSequence[]> repaymentAbstractForOneDay = new LinkedHashMap<String, CharSequence[]>();


    /**
     * Amounts here are doubles and ids are numbers, unlike LoanPlanItems, which keeps its amounts
     * as strings; convert before comparing the two kinds.
     */
    public static class InvestmentPlanItemsEntity {

        public String planStatus;
        public double collectedPrincipal;
        public boolean isOverdue;
        public double collectedIncome;
        public int planNumber;
        public double collectedAmount;
        public double expectedCollectAmount;
        public double expectedCollectPrincipal;
        public String endTime;
        public String scheduledEndAt;
        public String startAt;
        public long productId;
        public double expectedCollectInterest;
        public String isCanInvestWSQB;
        public String productCode;
        public String expectedCollectDate;
        public String schemaUrl;
        public int compensationBufferDays;
        public String investmentIdInFTAgreement;
        public String productName;
        public String productType;
        public String overDuePenalty;
        public int overDueDays;
        public int investmentId;
        public String productCategory;
        public String interestStartAt;
        public String productSubCategory;
        public int financialCampaignId;
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to an enclosing
     * CalendarJsonModel, and the Java language needs one to create it.
     */
    public class LoanPlanItems {
        public String productCategory;
        public String expectedRepaymentPrincipal;
        public boolean isOverdue;
        public String repaymentedDate;
        /**
         * overDueDays is a long here but an int in InvestmentPlanItemsEntity.
         */
        public long overDueDays;
        public String planStatus;
        public String repaymentedPrincipal;
        public String itemType;
        public String overDuePenalty;
        public String expectedRepaymentDate;
        public String repaymentedAmount;
        public boolean enable;
        public String expectedRepaymentAmount;
        public long loanId;
        public String productName;
        public String schemaUrl;
        public String productCode;
        public String repaymentedIncome;
        public String productType;
        public String expectedRepaymentInterest;
        public String label;
        public int planNumber;
        public long productId;

    }

    /**
     * repaymentAmount is a string while repaymentCount is an int; loanPlanItems is null until set.
     */
    public static class RepaymentCalendarDetails {
        public String planStatus;
        public int repaymentCount;
        public String repaymentDay;
        public String repaymentAmount;
        public List<LoanPlanItems> loanPlanItems;
    }

    public static class CollectionCalendarDetails {
        public List<InvestmentPlanItemsEntity> investmentPlanItems;
        public int collectionCount;
        public String collectionAmount;
        public String collectionDay;
        public String collectionDayDisplay;
        public String planStatus;
    }

    public static class CollectionMonthMoney {
        public String currentMonthOverdueAmount;
        public String nextMonthNeedCollectedAmount;
        public String currentMonthCollectedAmount;
        public String currentMonthNeedCollectAmount;
    }

    /**
     * overdueItems lists OverdueItemView entries, each pairing a title with a money string.
     */
    public static class RepaymentMonthMoney {
        public String currentMonthNeedRepaymentAmount;
        public String currentMonthRepaymentAmount;
        public List<OverdueItemView> overdueItems;
    }

    //逾期 start
    public static class OverdueItemView {
        public String title;
        public String money;
        public String productCategoy;
    }
    //逾期 end
}
