/*
 * Holds a tag's main and secondary text, both empty strings by default. The two-argument
 * constructor can overwrite them with null.
 */
package com.garrira.android.v2.app.finance.ui.tag;

public class TagItem {

    String text = "";
    String subText = "";

    public TagItem() {
    }

    public TagItem(String text, String subText) {
        this.text = text;
        this.subText = subText;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

}
