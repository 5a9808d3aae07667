/*
 * Display state of one list row. Its text fields start empty rather than null, and selected starts
 * false.
 */
package com.garrira.android.myaccount.model;

public class ListItemState {
    public boolean selected = false;
    public String text = "";
    public CharSequence hint = "";
    public CharSequence subHint = "";
    public CharSequence tip = "";
}
