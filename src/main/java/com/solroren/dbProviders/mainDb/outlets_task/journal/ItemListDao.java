package com.solroren.dbProviders.mainDb.outlets_task.journal;

import java.util.List;

public abstract class ItemListDao {

    /**
     * Returns a new ItemListDao_Impl on every call; it holds no state.
     */
    public static ItemListDao get() {
        return new ItemListDao_Impl();
    }

    // Runs the given SELECT statement and maps its rows to ItemModel
    public abstract List<ItemModel> getItemsList(String query);
}
