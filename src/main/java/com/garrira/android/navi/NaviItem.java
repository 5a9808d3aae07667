/*
 * Plain holder for one bottom-bar tab: the text BottomBar shows in the normal and selected states,
 * and the TabClickListener that the tab's clicks are forwarded to.
 */
package com.garrira.android.navi;

public class NaviItem {

    /**
     * Passed to TextView.setText(int), so it must be a string resource id, as must selectedText.
     */
    private int normalText;
    private int selectedText;
    private int index;
    private TabClickListener tabClickListener;

    public int getNormalText() {
        return normalText;
    }

    public void setNormalText(int normalText) {
        this.normalText = normalText;
    }

    public int getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(int selectedText) {
        this.selectedText = selectedText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }


    public TabClickListener getTabClickListener() {
        return this.tabClickListener;
    }
}
