/*
 * Filter value for one tree node: id, display name, parent flag, child count and SQL fragment.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

public interface IMLWValueModel extends FilterValueModel {
    String getId();

    String getName();

    boolean hasParent();

    int getChildCount();

    String getSQL();
}
