/*
 * Describes one menu row. Texts default to empty, visible and hasArrow default to true, and icon,
 * tag, viewTag and clickListener start null. labels starts as an empty list, so entries can be
 * added without creating one.
 */
package com.garrira.android.myaccount.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
    public CharSequence title = "";
    public CharSequence icon;
    public Object tag = null;
    public int badgeCount;
    public CharSequence subtitle = "";
    public CharSequence hint = "";
    public CharSequence value = "";
    public CharSequence extra = "";
    public boolean visible = true;
    public View.OnClickListener clickListener;
    public String route = "";
    public List<String> labels = new ArrayList<>();
    public boolean hasArrow = true;
    public Object viewTag;
    public int lineSpace;
}
