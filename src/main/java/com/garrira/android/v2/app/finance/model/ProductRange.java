/*
 * Plain holder for a labeled numeric range with min, max, step and unit.
 */
package com.garrira.android.v2.app.finance.model;

public class ProductRange {
    public String label;
    public int min;
    public int max;
    public int step;
    public String unit;
}
