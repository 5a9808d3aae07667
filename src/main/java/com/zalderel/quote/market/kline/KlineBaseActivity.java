/*
 * Base activity that gives subclasses a title text and two text colour resource ids; setStyle is
 * left empty.
 */
package com.zalderel.quote.market.kline;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;

public class KlineBaseActivity extends BaseActivity{
    protected String titleText = "";
    protected int textColorRes = R.color.kwl_textcolor_black;
    protected int secondaryTextColorRes = R.color.kwl_textcolor_black;

    @Override
    protected void setStyle() {

    }
}
