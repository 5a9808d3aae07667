/*
 * Groups insurance items with the page index and page count they belong to.
 */
package com.garrira.android.v2.app.finance.model;

import java.util.ArrayList;
import java.util.List;

public class ProductSection {
    public List<InsuranceItem> items = new ArrayList<>();
    public int pageIndex;
    public int pageCount;
}
