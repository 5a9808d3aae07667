/*
 * Lets an entity expose an int date that can be read and replaced.
 */
package com.zenvavo.entity;

/**
 * 标记，有日期
 *
 */
public interface IHasDate {
    int getDate();

    void setDate(int date);
}
