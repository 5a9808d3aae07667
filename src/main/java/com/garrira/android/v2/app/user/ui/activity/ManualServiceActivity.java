package com.garrira.android.v2.app.user.ui.activity;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

/**
 * Declares no members, so all behavior comes from GarriraBaseActivityV2.
 */
public class ManualServiceActivity extends GarriraBaseActivityV2 {
}
