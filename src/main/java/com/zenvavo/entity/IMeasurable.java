/*
 * Exposes an entity's high and low values as doubles.
 */
package com.zenvavo.entity;

/**
 * 有最大最小值
 *
 */
public interface IMeasurable {

    double getHigh();

    double getLow();
}
