package com.garrira.android.v2.app.finance.rankinglist;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * Holds no code of its own; all behaviour comes from GarriraBaseActivityV2.
 */
public class RankingListActivity extends GarriraBaseActivityV2 {
}
