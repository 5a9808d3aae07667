/*
 * Holds an id and a list of host entries; each entry maps codes to hosts through a list of code
 * and host pairs and carries a filter list of listType strings.
 */
package com.garrira.android.v2.app.api.entity.finance.financelist;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FinanceListConfigHostModel extends JsonModel {
    public long id;
    public List<FinanceListConfigHostEntity> hosts;

    public static class FinanceListConfigHostEntity {
        public List<FinanceListConfigCodeRouterEntity> codeRouter;
        public List<FinanceListConfigListTypeEntity> filter;
    }

    /**
     * The pairs sit in a list, so a code may appear more than once and a lookup has to scan the
     * whole list.
     */
    public static class FinanceListConfigCodeRouterEntity {
        public String code;
        public String host;
    }

    public static class FinanceListConfigListTypeEntity {
        public String listType;
    }
}
