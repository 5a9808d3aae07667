/*
 * Consultant list state. keyword starts empty, status at 0, pageIndex at 1, and items as an empty
 * list, so none of them start null.
 */
package com.garrira.android.v2.app.consultant.model;

import com.garrira.android.v2.app.common.base.CommonBase;

import java.util.ArrayList;
import java.util.List;

public class ConsultantListModel extends CommonBase {
    public String keyword = "" ;
    public int status = 0;
    public int pageIndex = 1;
    public String agentId;
    public int total;
    public List<ConsultantItem> items = new ArrayList<>();
}
