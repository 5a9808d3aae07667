package com.garrira.android.v2.app.finance.dreamfinance.ui.activity;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * Adds nothing of its own; all behaviour comes from GarriraBaseActivityV2.
 */
public class DreamFinanceResultActivity extends GarriraBaseActivityV2 { }
