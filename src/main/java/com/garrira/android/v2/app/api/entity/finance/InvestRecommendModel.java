/*
 * Carries two ProductInfo lists as public fields. Each getter returns the stored list reference
 * itself, so an edit through a getter changes the model.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 *
 * 投资推荐
 */

public class InvestRecommendModel extends JsonModel{

    public List<ProductInfo> similarProducts;
    public List<ProductInfo> guessProducts;

    public List<ProductInfo> getSimilarProducts() {
        return similarProducts;
    }


    public List<ProductInfo> getGuessProducts() {
        return guessProducts;
    }
}
