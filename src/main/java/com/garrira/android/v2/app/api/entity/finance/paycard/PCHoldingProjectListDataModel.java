/*
 * Holds a tip and a list of held products, each with names, codes and ids, balance, frozen and
 * held amounts as raw and display strings, and a version control entry.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class PCHoldingProjectListDataModel extends JsonModel {
    public List<PCHoldingProductsEntity> holdingProducts;
    public String tip;


    /**
     * Java serialization walks into versionControl, which works because PCVersionControlEntity is
     * Serializable too. No serialVersionUID is declared, so changing the fields changes the
     * computed id and earlier serialized data will not load.
     */
    public static class PCHoldingProductsEntity implements Serializable{
        public String subProductCategory;
        public String productName;
        public String productCode;
        public String productId;
        public String balanceDisplay;
        public String frozenAmountDisplay;
        public String holdenAmountDisplay;
        public String extLJBupGradeSchema;
        public String extPromotionDisplay;
        public String productCategory;
        public String investmentId;
        public boolean extLJBupGrade;
        public String balance;
        public String frozenAmount;
        public String holdenAmount;
        public PCVersionControlEntity versionControl;
    }
}
