/*
 * Declares lookups for a tree list: a node for a given level, plus parent, child and item lists
 * for a node.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import java.util.List;

public interface IDataProvider<T> {

    T getZeroNode(int level);

    List<T> getParents(T parentItem);

    List<T> getChildren(T item);

    List<T> getItems(T item);

}
