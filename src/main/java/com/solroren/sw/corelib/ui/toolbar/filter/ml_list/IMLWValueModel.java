package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * A node shown by MLAdapter, either as a list row or as a header.
 */
public interface IMLWValueModel extends FilterValueModel {
    /**
     * For get value name
     * @return value name
     */
    String getName();

    /**
     * Get sql code by item
     * @return sql
     */
    String getSQL();

    /**
     * Get number of children (nodes for now)
     *
     * @return number of children
     */
    int getChildCount();

    /**
     * Check is this cell has parent
     *
     * @return parent or not
     */
    boolean hasParent();

    /**
     * Get item ID
     *
     * @return item ID
     */
    String getId();

    /**
     * Rows and headers that return true use the emphasis color; all others are drawn in black.
     */
    default boolean isColored(){
        return false;
    }
}
