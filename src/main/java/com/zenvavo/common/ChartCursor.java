package com.zenvavo.common;

/**
 * The window of data that a chart shows: the first index and the number of entries.
 */
public interface ChartCursor {

    int getDisplayFrom();

    int getDisplayNumber();
}
