/*
 * Declares the queries that read sync state for one database name, joined with rows from
 * syncTasks, and a factory that returns the hand-written SyncDao_Impl. The single-task queries
 * start from sync rows and attach at most one matching task. The all-task query starts from task
 * rows instead.
 */
package com.solroren.dbProviders.settings.sync;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class SyncDao {

    /**
     * showAllTask is the fixed value 0 here, and taskId is returned as null even when a task
     * matches.
     */
    private final static String SQL_GET_SYNC_TASK = "SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 0 showAllTask, null taskId, st.priority priority FROM sync s LEFT JOIN (SELECT errorTag, error, inPause, category, taskId, priority FROM syncTasks WHERE taskId = :taskId: AND category = :dbName: LIMIT 1) st ON st.taskId = :taskId: AND st.category = s.db WHERE s.db = :dbName: ORDER BY s.sessNo ";

    /**
     * Every task row of the category is returned even when it has no sync row; its sync columns
     * are then null. showAllTask is the fixed value 1.
     */
    private final static String SQL_GET_ALL_SYNC_TASK = "SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 1 showAllTask, st.taskId taskId, st.priority FROM syncTasks st LEFT JOIN sync s ON s.db = st.category WHERE st.category = :dbName: ORDER BY st.priority";
    /**
     * Each call creates a new instance without any Room database argument.
     */
    @NonNull
    public static SyncDao get() {
        return new SyncDao_Impl();
    }

	@Query(SQL_GET_SYNC_TASK)
	public abstract SyncTaskEntity getSyncTaskEntity(String taskId, String dbName);
	
	@Query(SQL_GET_SYNC_TASK)
	public abstract List<SyncTaskEntity> getSyncTaskEntities(String taskId, String dbName);
	
	@Query(SQL_GET_ALL_SYNC_TASK)
	public abstract List<SyncTaskEntity> getSyncAllTaskEntities(String dbName);
}
