package com.garrira.android.v2.app.finance.ui.activity;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * Adds nothing; all behaviour comes from GarriraBaseActivityV2.
 */
public class AutoInvestActivity extends GarriraBaseActivityV2 {
}
