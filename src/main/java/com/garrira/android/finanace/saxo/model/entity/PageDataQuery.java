/*
 * Checks whether one entry of a SaxoPageData is blank, reading from either the values or the
 * extras. Build it with of(), then choose the source and key with withValueKey or withExtraKey.
 */
package com.garrira.android.finanace.saxo.model.entity;

import com.garrira.android.util.helper.StringUtils;

public class PageDataQuery {
    int key;
    /**
     * Defaults to false, so a query with no with-call checks the extra at key 0.
     */
    boolean fromValues;
    SaxoPageData data;

    private PageDataQuery(SaxoPageData data) {
        this.data = data;
    }

    public static PageDataQuery of(SaxoPageData data) {
        return new PageDataQuery(data);
    }

    public PageDataQuery withValueKey(int key) {
        this.key = key;
        this.fromValues = true;
        return this;
    }

    public PageDataQuery withExtraKey(int key) {
        this.key = key;
        this.fromValues = false;
        return this;
    }

    /**
     * A missing entry counts as empty, as well as a blank one.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(fromValues ? data.getValue(key) : data.getExtra(key));
    }
}
