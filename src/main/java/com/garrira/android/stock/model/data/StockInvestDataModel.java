/*
 * Holds a list of entries whose six String fields are package-private and reached through getters
 * and setters. getData returns the list field itself, so changes made through the returned list
 * show up in this model.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

public class StockInvestDataModel extends JsonModel{

    public ArrayList<InvestData> data;

    /**
     * Returns null when no list was assigned.
     */
    public ArrayList<InvestData> getData() {
        return data;
    }

    /**
     * From outside the package, the fields can be read or changed only through these accessors.
     * Each setter stores its argument as given, null included.
     */
    public static class InvestData {
        String altContent;
        String clickUrl;
        String adNo;
        String dataSk;
        String showUrl;
        String type;

        public String getAdNo() {
            return adNo;
        }

        public void setAdNo(String adNo) {
            this.adNo = adNo;
        }

        public String getDataSk() {
            return dataSk;
        }

        public void setDataSk(String dataSk) {
            this.dataSk = dataSk;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }

        public String getAltContent() {
            return altContent;
        }

        public void setAltContent(String altContent) {
            this.altContent = altContent;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }
    }
}
