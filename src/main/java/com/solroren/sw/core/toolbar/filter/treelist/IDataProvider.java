package com.solroren.sw.core.toolbar.filter.treelist;

import android.database.Cursor;

import java.util.List;

/**
 * Interface that presents data required for tree list view
 *
 * @param <T> type of node data it returns
 */
public interface IDataProvider<T> {
    /**
     * Get all things required for query to db. Method should prepare all parametrs and request to db
     * @param firstNode is next data required for
     * @return {@link Cursor} pointed at required records
     */
    Cursor getQuery(T firstNode);

    /**
     * Get list of all parents for firstNode
     * @param firstNode child of parents
     * @return           list of parent nodes
     */
    List<T> getParents(T firstNode);

    /**
     * Get children of specified parent
     * @param parent    node which is parent
     * @return          associated children
     */
    List<T> getChildren(T parent);

    /**
     * Construct zero node
     * @return new zero node
     */
    T getZeroNode(int keyObject);
}
