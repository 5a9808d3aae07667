/*
 * Holds an account curve entry as public mutable fields: title, label, amount, three text pairs
 * and a note. hasAllParts reports whether the entry is complete, and parseAmount turns the amount
 * string into a number.
 */
package com.garrira.android.myaccount.curve;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;

public class AccountCurveInfo {

    public AccountCurveInfo(String title, String label, String amount) {
        this.title = title;
        this.label = label;
        this.amount = amount;
    }

    public LimitAmountModel.TextPair firstPair;
    public LimitAmountModel.TextPair secondPair;
    public LimitAmountModel.TextPair thirdPair;
    
    public String note;

    public String title;
    public String label;
    public String amount;

    public void setPairs(LimitAmountModel.TextPair firstPair, LimitAmountModel.TextPair secondPair, LimitAmountModel.TextPair thirdPair) {
        this.firstPair = firstPair;
        this.secondPair = secondPair;
        this.thirdPair = thirdPair;
    }
    
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The amount string and fallback are both passed to NumberUtils.parseFloat.
     */
    public float parseAmount(float fallback) {
        return NumberUtils.parseFloat(amount, fallback);
    }

    /**
     * title and note are not checked. A blank label or amount, or any null pair, gives false.
     */
    public boolean hasAllParts() {
        return !StringUtils.isBlank(label)
                && !StringUtils.isBlank(amount)
                && firstPair != null
                && secondPair != null
                && thirdPair != null;
    }

}
