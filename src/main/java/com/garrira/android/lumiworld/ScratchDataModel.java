/*
 * Mirrors the scratch-page reply. productInfo wraps resultId and the product ResultObject,
 * userInfo carries the login result and points, scratchResult carries the outcome of a scratch,
 * and lastAddress holds the last delivery address. productInfo and its resultObject start
 * non-null, while userInfo, scratchResult and lastAddress start null. ScratchBiz treats a null
 * scratchResult as no scratch result yet.
 */
package com.garrira.android.lumiworld;

import jv.framework.model.JVModel;

import org.json.JSONObject;

import service.garrira.model.LuJson;

public class ScratchDataModel extends LuJson
{
    public LastAddress lastAddress;
    
    /**
     * 最近的收货地址
     *
     */
    public static class LastAddress extends JVModel
    {
        public String address;
        public String city;
        public String country;
        public String mobile;
        public String name;
        public String postCode;
        public String province;
        public String result;

        @Override
        public void setDefaultValue()
        {
            
        }
    }
    
    public static class UserInfo extends JVModel
    {
        public long availablePoints;
        public String result;

        @Override
        public void setDefaultValue()
        {
            
        }
    }

    /**
     * showStatus values "FINISHED" and "NOT_STARTED" pick the finished and waiting screens in
     * refreshView. scratchCountPerDay minus userScratchTimes gives the remaining count when no
     * scratch result is present.
     */
    public static class ResultObject extends JVModel
    {
        public boolean isValid;
        public boolean isValidClientType;
        public String productCode;
        public String productName;
        public String productType;
        public long salesCount;
        public long scratchCashPrice;
        public long scratchCountPerDay;
        public long scratchPrice;
        public String showStatus;
        public long totalScratchTimes;
        public String tradeEndTime;
        public String tradeStartTime;
        public String tradeType;
        public long userScratchTimes;

        @Override
        public void setDefaultValue()
        {
            
        }
    }

    public static class ProductInfo extends JVModel
    {
        public String resultId;
        public ResultObject resultObject = new ResultObject();

        @Override
        public void setDefaultValue()
        {
            
        }
    }

    /**
     * result selects the screen in showScratchResult and drives resends in shouldRetry. When
     * present, scratchLeftCount replaces the derived remaining count.
     */
    public static class ScratchResult extends JVModel
    {
        public String orderId;
        public String result;
        public long scratchLeftCount;

        @Override
        public void setDefaultValue()
        {
            
        }
    }

    public ProductInfo productInfo = new ProductInfo();
    public UserInfo userInfo;
    public ScratchResult scratchResult;

    @Override
    public void modelFromJsonObject(JSONObject json)
    {
        super.modelFromJsonObject(json);
    }

    @Override
    public void setDefaultValue()
    {
        
    }
}
