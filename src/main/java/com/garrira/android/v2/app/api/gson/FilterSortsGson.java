/*
 * Holds the filter and sort options of a list page: groups of choices, each with its items and
 * extra items, plus a default sort, a preselected index and a list type. Items nest through
 * childItems, so the choices can form a tree of any depth. Every nested class is Serializable
 * because serializing the outer object walks all of them.
 */
package com.garrira.android.v2.app.api.gson;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * Filter and sort options of a list page. Serializable: handed to the list fragments in their
 * arguments.
 */
public class FilterSortsGson extends JsonModel implements Serializable {

    public List<FilterSorts> filterSorts;
    public DefaultSort defaultSort;
    /**
     * An int, so an absent key gives 0.
     */
    public int defcheckedIndex;
    public String realListType;

    public static class FilterSorts implements Serializable {
        public String filterSortName;
        public String filterSortStyle;
        public String sortRule;
        public List<Items> items;
        public List<ExtraItem> extra;

        public static class Items implements Serializable {
            public int filterValueId;
            public String filterKey;
            public String filterValue;
            public String filterSortValueName;
            public String filterSortDisplayName;
            public String childItemName;
            /**
             * An absent key gives 0.
             */
            public int numberInRow;
            public boolean needShowOnTab;
            /**
             * This is the same Items type, so children can have children of their own. An item
             * with no children leaves this null.
             */
            public List<Items> childItems;
        }
    }

    /**
     * Declared at the top level, but it is reached only through FilterSorts.extra.
     */
    public static class ExtraItem implements Serializable {
        public int filterValueId;
        public String type;
        public String filterKey;
        public String filterValue;
        public String filterKeyBegin;
        public String filterKeyEnd;
        public String filterSortValueName;
    }

    public static class DefaultSort implements Serializable {
        public String filterValueIdDesc;
        public String filterSortValueNameDesc;
    }
}
