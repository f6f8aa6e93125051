/*
 * Entry point for subject-type and subject queries; each get() call builds a fresh SyncDao_Impl
 * that runs caller-supplied SQL.
 */
package com.solroren.dbProviders.mainDb.synchronization;

import java.util.List;

public abstract class SyncDao
{
    public static SyncDao get()
    {
        return new SyncDao_Impl();
    }

    public abstract List<SubjectTypeModel> getSubjectTypeModels(String query);

    public abstract List<SubjectModel> getSubjectModels(String query);
}
