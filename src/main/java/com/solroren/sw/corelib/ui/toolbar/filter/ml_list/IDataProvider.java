package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import java.util.List;

/**
 * Supplies the tree to MLAdapter: one zero node, the children of any node, and the parent chain
 * used to rebuild the header path.
 */
public interface IDataProvider<T> {
    /**
     * Get zero element in multi-level list (zero level)
     *
     * @return - zero element in list
     */
    T getZeroNode();

    /**
     * Get some items for element if T element has some children. Else return {@code null}
     *
     * @param parent - parent element
     * @return - children data for T element
     */
    List<T> getItems(T parent);

    /**
     * Get list with all parents of T element. Excluding zero parent (for example [All] value)
     *
     * @param child - child element
     * @return - list with parents
     */
    List<T> getParents(T child);
}
