/*
 * One recommendation section made of menu items and WaveItem widgets, plus title texts, a key and
 * a type.
 */
package com.garrira.android.myaccount.model;

import com.garrira.android.myaccount.widget.WaveItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendSection {
    public String title = "";
    public String subtitle = "";
    public String footer = "";
    public List<MenuItem> menuItems = new ArrayList<>();
    public List<WaveItem> widgetItems = new ArrayList<>();
    public CharSequence badge = "";
    public String sectionKey;
    public String sectionType;

    /**
     * Empties the existing lists in place instead of replacing them, so anyone holding those list
     * references sees them empty. sectionKey and sectionType become empty strings, not null.
     */
    public void clear() {
        title = "";
        subtitle = "";
        footer = "";
        menuItems.clear();
        widgetItems.clear();
        badge = "";
        sectionKey = "";
        sectionType = "";
    }
}
