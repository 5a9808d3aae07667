/*
 * Declares an activity whose whole behaviour comes from RootControllerActivity.
 */
package com.garrira.android.v2.app.finance.ui.activity;

import service.garrira.common.RootControllerActivity;

public class FinanceListActivity extends RootControllerActivity {
}
