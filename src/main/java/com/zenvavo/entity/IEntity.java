package com.zenvavo.entity;

/**
 * 标记数据对象
 *
 */
public interface IEntity {
}
