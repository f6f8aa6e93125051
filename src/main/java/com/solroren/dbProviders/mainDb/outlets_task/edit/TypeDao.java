package com.solroren.dbProviders.mainDb.outlets_task.edit;

import java.util.List;

public abstract class TypeDao {

    /**
     * Returns a new TypeDao_Impl on every call; it holds no state.
     */
    public static TypeDao get() {
        return new TypeDao_Impl();
    }

    // Runs the given SELECT statement and maps its TypeId/TypeName columns
    public abstract List<TypeModel> getTypeModelList(String query);
}
