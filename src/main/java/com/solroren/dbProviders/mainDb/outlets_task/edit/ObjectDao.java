package com.solroren.dbProviders.mainDb.outlets_task.edit;

import java.util.List;

public abstract class ObjectDao {

    /**
     * Returns a new ObjectDao_Impl on every call; it holds no state.
     */
    public static ObjectDao get() {
        return new ObjectDao_Impl();
    }

    // Runs the given SELECT statement and maps its Name/ParentName columns
    public abstract List<ObjectModel> getObjectsList(String query);
}
