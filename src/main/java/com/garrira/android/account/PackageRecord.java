/*
 * Maps JSON package records to a plain object with public fields. parseList turns an array into a
 * list, optionally keeping only records whose status is "NEW", and fills the deal, amount and
 * prize fields. parseOne reads a single result object with a different field set that includes
 * result, wechatId and activeRule. Neither method validates values, so missing keys become the
 * org.json opt defaults.
 */
package com.garrira.android.account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageRecord {
    public String packageCode;
    public String packageStatus;
    public String dealDate;
    /**
     * Amounts are read with optLong, so a missing or non-numeric value becomes 0.
     */
    public long lumiAmount;
    public long coinAmount;
    public long cashAmount;
    public String dealTime;
    public String mobileNo;
    public String prizeType;
    /**
     * Read with optDouble, which gives NaN rather than 0 when the key is missing.
     */
    public double prizeAmount;
    public String expiredDate;
    public String prizeStatus;
    public String coinNum;
    public String information;

    public String result;
    public String wechatId;
    public String activeRule;
    
    /**
     * Returns null only for a null array; an empty array gives an empty list. Each kept element
     * gets the same fourteen fields in both branches, and input order is kept.
     */
    public static List<PackageRecord> parseList(JSONArray array, boolean onlyNew) {
        if (array == null)
            return null;

        List<PackageRecord> items = new ArrayList<PackageRecord>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            PackageRecord item = new PackageRecord();

            // The filter compares exactly with "NEW", case-sensitive, so a missing status reads as
            // "" and is skipped. Skipped elements still create an item object that is then
            // dropped. For example, statuses NEW, USED, NEW with onlyNew true give a list of two.
            if(onlyNew) {
                if(object.optString("packageStatus").equals("NEW")) {
                    item.packageCode = object.optString("packageCode");
                    item.packageStatus = object.optString("packageStatus");
                    item.dealDate = object.optString("dealDate");
                    item.lumiAmount = object.optLong("lumiAmount");
                    item.coinAmount = object.optLong("coinAmount");
                    item.cashAmount = object.optLong("cashAmount");
                    item.dealTime = object.optString("dealTime");
                    item.mobileNo = object.optString("mobileNo");
                    item.prizeType = object.optString("prizeType");
                    item.prizeAmount = object.optDouble("prizeAmount");
                    item.expiredDate = object.optString("expiredDate");
                    item.prizeStatus = object.optString("prizeStatus");
                    item.coinNum = object.optString("coinNum");
                    item.information = object.optString("information");
                    items.add(item);
                }
            }else {
                item.packageCode = object.optString("packageCode");
                item.packageStatus = object.optString("packageStatus");
                item.dealDate = object.optString("dealDate");
                item.lumiAmount = object.optLong("lumiAmount");
                item.coinAmount = object.optLong("coinAmount");
                item.cashAmount = object.optLong("cashAmount");
                item.dealTime = object.optString("dealTime");
                item.mobileNo = object.optString("mobileNo");
                item.prizeType = object.optString("prizeType");
                item.prizeAmount = object.optDouble("prizeAmount");
                item.expiredDate = object.optString("expiredDate");
                item.prizeStatus = object.optString("prizeStatus");
                item.coinNum = object.optString("coinNum");
                item.information = object.optString("information");
                items.add(item);
            }

        }
        return items;
    }
    
    /**
     * Fields not read here, such as dealDate and the prize values, stay null or 0, so records from
     * parseOne carry a different set of fields than those from parseList.
     */
    public static PackageRecord parseOne(JSONObject object) {
        if(object == null) {
            return null;
        }
        PackageRecord packageRecord = new PackageRecord();
        packageRecord.result = object.optString("result");
        packageRecord.wechatId = object.optString("wechatId");
        packageRecord.packageStatus = object.optString("packageStatus");
        packageRecord.packageCode = object.optString("packageCode");
        packageRecord.lumiAmount = object.optLong("lumiAmount");
        packageRecord.coinAmount = object.optLong("coinAmount");
        packageRecord.cashAmount = object.optLong("cashAmount");
        packageRecord.activeRule = object.optString("activeRule");
        
        return packageRecord;
    }
}
