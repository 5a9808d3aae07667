/*
 * Implements IChartData over a List that it creates itself but also hands out through getDatas and
 * accepts through setDatas, so callers can share or replace the backing list. Each add method
 * first swaps in a fresh ArrayList when the current list is null or empty, and hasData treats a
 * null list as empty.
 */
package com.zenvavo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用List保存数据的图表数据类
 *
 * @param <T>
 */
public class ListChartData<T> implements IChartData<T> {
    /**
     * 数据集合
     */
    private List<T> datas = new ArrayList<T>();

    @Override
    public int size() {
        return datas.size();
    }

    @Override
    public T get(int pos) {
        return datas.get(pos);
    }

    @Override
    public boolean hasData() {
        return null != datas && !datas.isEmpty();
    }

    @Override
    public boolean hasNoData() {
        return !hasData();
    }

    /**
     * 添加一个元素到指定索引
     *
     * @param pos
     * @param entity
     */
    public void add(int pos, T entity) {
        if (null == datas || datas.isEmpty()) {
            // Replacing an empty list drops one given to setDatas, so a caller still holding that
            // reference does not see this or later additions; with an empty list pos must be 0.
            datas = new ArrayList<T>();
        }
        datas.add(pos, entity);
    }

    /**
     * 添加一个元素到末尾
     *
     * @param entity
     */
    @Override
    public void add(T entity) {
        if (null == datas || datas.isEmpty()) {
            datas = new ArrayList<T>();
        }
        datas.add(entity);
    }

    /**
     * 添加一个集合
     *
     * @param entities
     */
    public void addAll(List<T> entities) {
        if (null == this.datas || datas.isEmpty()) {
            datas = new ArrayList<T>();
        }
        datas.addAll(entities);
    }

    /**
     * 删除某一条
     *
     * @param pos
     */
    public void remove(int pos) {
        datas.remove(pos);
    }

    /**
     * 删除集合
     *
     * @param entities
     */
    public void removeAll(List<T> entities) {
        this.datas.removeAll(entities);
    }

    /**
     * 空参构造函数
     */
    public ListChartData() {
    }

    /**
     * 使用一个List对象来构造
     *
     * @param dataEntities
     */
    public ListChartData(List<T> dataEntities) {
        // Copies the given elements into the object's own list, so later changes to dataEntities
        // do not show here; a null argument throws.
        this.datas.addAll(dataEntities);
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
