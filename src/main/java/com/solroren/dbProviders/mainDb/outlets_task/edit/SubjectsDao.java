package com.solroren.dbProviders.mainDb.outlets_task.edit;

import java.util.List;

public abstract class SubjectsDao {

    /**
     * Returns a new SubjectsDao_Impl on every call; it holds no state.
     */
    public static SubjectsDao get() {
        return new SubjectsDao_Impl();
    }

    // Runs the given SELECT statement and maps its Id/Name/IsChecked columns
    public abstract List<SubjectsModel> getSubjectsModelList(String query);
}
