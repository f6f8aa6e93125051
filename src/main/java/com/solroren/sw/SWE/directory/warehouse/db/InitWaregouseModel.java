/*
 * Extends the list item value model with one boolean field, mapped by annotation to the
 * CanCopyInitStocks column.
 */
package com.solroren.sw.SWE.directory.warehouse.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

public class InitWaregouseModel extends ListItemValueModel {
    @Column(name = "CanCopyInitStocks")
    public boolean mCanCopyInitStocks;
}
