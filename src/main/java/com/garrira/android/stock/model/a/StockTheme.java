/*
 * Mutable holder for one stock theme's name, code, label, market id, sort index and int flag, each
 * with a getter and a setter. The flag starts at 0, and the market id and sort index default to 0.
 */
package com.garrira.android.stock.model.a;

public class StockTheme {
    private String name;
    private String code;
    private String label;
    /**
     * Both colors are opaque ARGB defaults that have getters but no setters, so every instance
     * reports these same two values.
     */
    private int normalColor = 0xff55acee;
    private int highlightColor = 0xff0000ff;
    private int marketId;
    private int sortIndex;
    private int flag = 0;

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
