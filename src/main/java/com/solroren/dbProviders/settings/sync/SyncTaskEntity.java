/*
 * Plain holder for one row of the sync queries, filled field by field by SyncDao_Impl.
 */
package com.solroren.dbProviders.settings.sync;

public class SyncTaskEntity {
	public int sessNo;
	public int Status;
	public String errorTag;
	public byte[] error;
	public boolean inPause;
	public boolean showAllTask;
	public String taskId;
	public int priority;
}
