package com.zalderel.quote.db;

/**
 * Base type for data access objects of entity type T.
 *
 * @param <T>
 */
public abstract class BaseDao<T> {

}
