/*
 * An activity that inherits everything from GarriraBaseActivityV2 except finish, which adds a
 * slide-out-to-bottom exit animation.
 */
package com.garrira.android.v2.app.finance.ui.activity;

import com.garrira.android.finance.R;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class JuheFinanceListActivity extends GarriraBaseActivityV2{

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
