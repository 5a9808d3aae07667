package com.zenvavo.entity;

/**
 * K线实体
 *
 */
public interface IStickEntity extends IHasDate, IMeasurable {
}
