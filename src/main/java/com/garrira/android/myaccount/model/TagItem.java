/*
 * Plain record of a code, a name and a count, with count starting at zero.
 */
package com.garrira.android.myaccount.model;

public class TagItem {
    public String code;
    public String name;
    public int count = 0;
}
