/*
 * One consultant row: its detail model plus the live wait count, busy flag and state that
 * ConsultantHelper.updateAgentState refreshes.
 */
package com.garrira.android.v2.app.consultant.model;

import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;

public class ConsultantItem {
    public ConsultantDetailModel  detail;
    public int waitCount;
    public boolean busy = false;
    // 1 offline, 2 busy, 3 idle
    public int state = 1;
}
