/*
 * Maps the financetab query value to an investment list category and opens that list through
 * FinanceAppFacade.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;

import java.util.HashMap;

/**
 * 按financetab参数跳转到对应的投资列表
 */
public class FinanceTabJumpHandler extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl uri)
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = uri.params;
        // A missing key stores null, which open treats like any unknown value.
        bundle.putString("financetab", params.get("financetab"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {
        String tab = bundle.getString("financetab");
        // Tabs "2" to "5" pick FUND, INSURANCE, STOCK and P2P. Anything else, including null,
        // falls back to FINANCE. Comparing from the literal side keeps a null tab from throwing.
        // Example: financetab=4 opens the STOCK list.
        if("2".equals(tab)){
            FinanceAppFacade.goInvestList(context,FinanceHomeFragment.ProductCategory.FUND);
        }else if("3".equals(tab)){
            FinanceAppFacade.goInvestList(context,FinanceHomeFragment.ProductCategory.INSURANCE);
        }else if("4".equals(tab)){
            FinanceAppFacade.goInvestList(context,FinanceHomeFragment.ProductCategory.STOCK);
        }else if("5".equals(tab)){
            FinanceAppFacade.goInvestList(context,FinanceHomeFragment.ProductCategory.P2P);
        }else{
            FinanceAppFacade.goInvestList(context,FinanceHomeFragment.ProductCategory.FINANCE);
        }
    }
}
