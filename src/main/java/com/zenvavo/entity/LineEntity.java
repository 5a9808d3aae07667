/*
 * Holds one series for a line chart: a title, a colour, the list of points, and two flags that
 * start true, one for drawing the line and one for filling the area below it. The point list is
 * stored as given and stays null until it is set.
 */
package com.zenvavo.entity;

import java.util.List;

/**
 * A titled, coloured line of points. A line is shown, and filled below, unless told otherwise.
 */
public class LineEntity<T> {

    private String title;
    private int lineColor;
    private List<T> lineData;
    private boolean display = true;
    private boolean displayArea = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public List<T> getLineData() {
        return lineData;
    }

    public void setLineData(List<T> lineData) {
        this.lineData = lineData;
    }

    public boolean isDisplay() {
        return display;
    }

    public boolean isDisplayArea() {
        return displayArea;
    }

    public void setDisplayArea(boolean displayArea) {
        this.displayArea = displayArea;
    }
}
