package com.solroren.dbProviders.mainDb.outlets_task.journal;

import java.util.List;

public abstract class GroupListDao {
    /**
     * Returns a new GroupListDao_Impl on every call; it holds no state.
     */
    public static GroupListDao get() {
        return new GroupListDao_Impl();
    }

    // Runs the given SELECT statement and maps its rows to GroupModel
    public abstract List<GroupModel> getGroupsList(String query);
}
