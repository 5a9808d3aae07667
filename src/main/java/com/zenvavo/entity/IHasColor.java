/*
 * Lets an entity expose an int color that can be read and replaced.
 */
package com.zenvavo.entity;

/**
 * 有颜色的接口
 *
 */
public interface IHasColor {
    int getColor();

    void setColor(int color);
}
