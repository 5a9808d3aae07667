/*
 * Holds investment category entries and refreshes their counts from a second JSON response.
 * setUpCountsOfCategory looks up each entry's countsOfCategory key in that response's result
 * object, writes the number into countsInfo, and reports whether any count changed.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class CategoryInvestListDateModel extends JsonModel implements Serializable {

    public String resultId;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable {
        public String tag;
        public String displayType; //展示模式

        public int countsInfo; // 是-表示有 1已添加但没到期 -1没有添加，0添加了还没有开始
        public String countsOfCategory; //入口的key，从服务器获取数据的唯一标示
        public String introduce;
        public String name;
        public String schemaLink;
        public String iconURL; //产品图片
        public String listType; //投资列表打开方式
        //“AutoguideProductList”—自动购买列表
        //“ProductList” —投资列表，普通列表页
        //“InvestList” —投资大列表，（暂时没用）
        //“TopicList” —话题列表（暂时没用）
        //“none”
        public String locationId;

        public PromotionEntity promotion;
    }

    public static class PromotionEntity implements Serializable {

        public String promotionIcon; //产品站内信图标
        public String promotionContext; //产品推广语
    }

    /**
     * For example, the result {"result":{"a":2}} with an entry whose key is "a" and whose
     * countsInfo is 0 sets countsInfo to 2 and returns true. A key missing from the object gives
     * optInt's default of 0. A null result skips all work. A parse failure, a missing result
     * object or a null data list is caught by the empty catch, and the method returns hasUpdate as
     * it stood, so entries handled before the failure keep their new counts.
     */
    public boolean setUpCountsOfCategory(String result) {
        boolean hasUpdate = false;
        try {
            if (result != null) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                JSONObject counts = jsonObject.optJSONObject("result");
                for (DataEntity entity : data) {
                    if (entity.countsOfCategory != null) {
                        int newCounts = counts.optInt(entity.countsOfCategory);
                        if (newCounts != entity.countsInfo) {
                            hasUpdate = true;
                        }
                        entity.countsInfo = newCounts;
                    }
                }
            }
        } catch (Exception e) {

        }
        return hasUpdate;
    }
}
