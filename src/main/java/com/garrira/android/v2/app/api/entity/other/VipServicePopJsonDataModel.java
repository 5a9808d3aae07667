/*
 * Holds a list of service entries for a popup, each with a title, a click value and an int
 * valueType. All fields are private and reached only through getters and setters.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class VipServicePopJsonDataModel extends JsonModel {

    /**
     * The list is null until setServiceList runs or a reply fills it, so callers should check for
     * null before iterating.
     */
    private List<ServiceListBean> serviceList;

    public List<ServiceListBean> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ServiceListBean> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * In the sample, clickValue holds a web address and valueType is 1. valueType is a primitive
     * int, so it reads 0 when never set.
     */
    public static class ServiceListBean {
        /**
         * title : 我的vip星级
         * clickValue : https://www.qq.com
         * valueType : 1
         */

        private String title;
        private String clickValue;
        private int valueType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getClickValue() {
            return clickValue;
        }

        public void setClickValue(String clickValue) {
            this.clickValue = clickValue;
        }

        public int getValueType() {
            return valueType;
        }

        public void setValueType(int valueType) {
            this.valueType = valueType;
        }
    }
}
