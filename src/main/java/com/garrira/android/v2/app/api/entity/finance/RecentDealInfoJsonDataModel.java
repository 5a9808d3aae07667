/*
 * Holds the recent-deals block: header texts, a topSection summary, and a list of orders, each
 * with three section values, a name, a time and property tags. The samples show every value
 * arriving as a string, including numeric ones.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class RecentDealInfoJsonDataModel extends JsonModel implements Serializable {
    /**
     * bottomDisplay : 查看更多名义成交
     * dealRecords : 名义成交产品
     * subTitle : 记录最近五笔名义成交产品
     * title : 名义成交
     * topSection : {"interestRateQuick":"7.20%","topSectionSubTitle":"年化","topSectionTitle":"平均利率","linkName":"平均利率"}
     * orders : [{"sectionA":"15","sectionB":"1","sectionC":"7.00%","productName":"锐龙月月力","investTime":"03-18","productPropDtoList":[{"name":"龙星级产品"}]}]
     */
    public String bottomDisplay;
    /**
     * dealDesc is not in the sample above; like the other string fields, it reads null when the
     * response omits it.
     */
    public String dealDesc;
    public String dealRecords;
    public String subTitle;
    public String title;
    /**
     * interestRateQuick : 7.20%
     * topSectionSubTitle : 年化
     * topSectionTitle : 平均利率
     * linkName : 平均利率
     */
    public TopSection topSection;
    /**
     * sectionA : 15
     * sectionB : 1
     * sectionC : 7.00%
     * productName : 锐龙月月力
     * investTime : 03-18
     * productPropDtoList : [{"name":"龙星级产品"}]
     */
    public List<Orders> orders;
    public static class TopSection implements Serializable {
        public String interestRateQuick;
        public String topSectionSubTitle;
        public String topSectionTitle;
        public String linkName;
    }
    public static class Orders implements Serializable {
        /**
         * sectionA to sectionC are strings; in the sample, the rate in sectionC keeps its percent
         * sign ("7.00%"), so numeric use needs the sign removed before parsing.
         */
        public String sectionA;
        public String sectionB;
        public String sectionC;
        public String productName;
        public String investTime;
        /**
         * name : 龙星级产品
         */
        public List<ProductPropDtoList> productPropDtoList;
        public static class ProductPropDtoList implements Serializable {
            public String name;
        }
    }
}
