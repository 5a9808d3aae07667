/*
 * Holds one bank card's name, number, icon URL and a long update time. setTimeOffset and
 * storeTimeSpan are aliases that write that same update time, and the bank name has a setter but
 * no getter.
 */
package com.garrira.android.account;

public class CardInfo2 {

    private String bankName = "";
    private String cardNumber = "";
    private String iconUrl = "";
    private long updateTime = 0;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTimeOffset(long timeOffset) {
        setUpdateTime(timeOffset);
    }

    public void storeTimeSpan(long timeSpan) {
        setUpdateTime(timeSpan);
    }
}
