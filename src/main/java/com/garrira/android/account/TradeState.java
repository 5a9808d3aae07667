/*
 * Holds the state of one trade order as strings. reset puts every field back to its initial value:
 * status starts at "1" and the other fields start empty.
 */
package com.garrira.android.account;

public class TradeState {

    private String orderId = "";
    private String status = "1";
    private String remark = "";
    private String payType = "";
    private String channel = "";

    /**
     * reset has to stay in step with the field initializers, since both define the starting state.
     */
    public void reset() {
        orderId = "";
        status = "1";
        remark = "";
        payType = "";
        channel = "";
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isChanged() {
        return ! status.equals(orderId);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
