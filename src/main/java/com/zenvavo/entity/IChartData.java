package com.zenvavo.entity;

/**
 * 抽象的图表数据对象
 *
 * @param <T>
 */
public interface IChartData<T> {
    /**
     * 拿到总条数
     *
     * @return
     */
    int size();

    /**
     * 拿到数据
     *
     * @param pos
     * @return
     */
    T get(int pos);

    /**
     * 是否有数据
     *
     * @return
     */
    boolean hasData();


    /**
     * 是否没有数据
     *
     * @return
     */
    boolean hasNoData();

    /**
     * 添加一条数据
     *
     * @param entity
     */
    void add(T entity);

}
