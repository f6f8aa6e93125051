package com.solroren.dbProviders.mainDb.outlets_task.edit;

import java.util.List;

public abstract class ObjectsGroupDao {

    /**
     * Returns a new ObjectsGroupDao_Impl on every call; it holds no state.
     */
    public static ObjectsGroupDao get() {
        return new ObjectsGroupDao_Impl();
    }

    // Runs the given SELECT statement and maps its GroupId/GroupName/hasParent columns
    public abstract List<ObjectsGroupModel> getObjectGroupList(String query);
}
