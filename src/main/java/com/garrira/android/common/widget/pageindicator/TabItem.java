/*
 * Tab data: the displayed title and the index that addTab assigns.
 */
package com.garrira.android.common.widget.pageindicator;

/**
 * 标签选项卡数据模型类
 */
public abstract class TabItem {
    public int position;
    public CharSequence title = "";

}
