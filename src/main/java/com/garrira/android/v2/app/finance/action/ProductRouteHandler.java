/*
 * Routes a product whose category code starts with "E" to an insurance page built from its
 * category, name and the request channel. FinanceUtils decides between the car-insurance page and
 * the general insurance detail. Any other product goes unchanged to the next handler in the
 * ActionTag chain, and the request ends quietly when there is none.
 */
package com.garrira.android.v2.app.finance.action;

import android.app.Activity;

import com.garrira.android.v2.app.action.ActionTag;
import com.garrira.android.v2.app.action.ProductDetail;
import com.garrira.android.v2.app.action.ProductParams;
import com.garrira.android.v2.app.finance.model.InsuranceListItem;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.InsuranceListFragment;
import com.garrira.android.v2.app.finance.util.FinanceUtils;

/**
 * 保险产品（代码以E开头）的路由处理，其余产品交给下一个处理器
 */
public class ProductRouteHandler extends ActionTag {

    /** 保险产品 **/
    @Override
    public void handle(Activity activity, ProductDetail productDetail, ProductParams productParams, Object handleParams) {
        // productCategory must not be null, since startsWith is called on it directly.
        if (productDetail.productCategory.startsWith("E")) {
            InsuranceListItem insuranceListItem = new InsuranceListItem();
            insuranceListItem.productCategory = productDetail.productCategory;
            insuranceListItem.name = productDetail.name;
            insuranceListItem.channel = productParams.channel;
            // Only the category is checked here; both pages get the same item, which carries
            // productCategory, name and channel.
            if (FinanceUtils.isCarInsurance(productDetail.productCategory)) {
                InsuranceListFragment.openCarInsurancePage(activity, insuranceListItem);
            } else {
                InsuranceListFragment.loadProductDetailStatic(activity, insuranceListItem);
            }
        } else {
            if (getNext() != null) {
                getNext().handle(activity, productDetail, productParams, handleParams);
            }

        }
    }
}
