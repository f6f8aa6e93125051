package com.solroren.sw.SWE.directory.warehouse.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.toolbar.filter.list.ListItemModel;

public class InitWaregouseModel extends ListItemModel {
    /**
     * Filled from the CanCopyInitStocks result column, matched by name.
     */
    @Column(name = "CanCopyInitStocks")
    public boolean mCanCopyInitStocks;
}
