/*
 * A list item value model that adds one boolean flag, filled from the CanCopyInitStocks column
 * through the Column annotation.
 */
package com.solroren.sw.SWE.directory.warehouse.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

public class InitWaregouseValueModel extends ListItemValueModel {

    @Column(name = "CanCopyInitStocks")
    public boolean mCanCopyInitStocks;
}
