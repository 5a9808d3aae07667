package com.garrira.android.v2.app.finance.qingtougu.ui.activity;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * All behaviour comes from GarriraBaseActivityV2; this class adds nothing.
 */
public class QingTouGuActivity extends GarriraBaseActivityV2 {
}
