/*
 * Keeps a persistent queue of sync sessions in the syncTasks table and turns its rows into tasks
 * that Sync runs against the server. addTask prepares local export data for a session, inserts a
 * NEW row and starts QueueSyncService. getTask reads the runnable rows into per-database lists,
 * and Task.run advances each row through upload, download and done, updating the table at each
 * step. A row with a non-default error code blocks its whole database from getTask until fixError
 * clears it. Server task numbers live only in a static map shared by all Task instances.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.transport.SyncClient;
import com.solroren.swe.sync.transport.enums.RequestType;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.IProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public class SyncTask {

	/**
	 * Row lifecycle: NEW (0), then TO_UPLOAD (1), then TO_DOWNLOAD (2), then DONE (3). DONE rows
	 * are skipped by the task query and counted by isImportRequired.
	 */
	public static final int STATUS_NEW         = 0;
	public static final int STATUS_TO_UPLOAD   = 1;
	public static final int STATUS_TO_DOWNLOAD = 2;
	public static final int STATUS_DONE        = 3;
	
	/**
	 * Returns one row per database and status, using the lowest sessNo in that group. The LEFT
	 * JOIN with "error.DbName ISNULL" drops every database that has any row with an error code, so
	 * one failed session holds back all later sessions of that database. Rows are ordered by
	 * priority first, then by whether the database is marked active in the databases table, then
	 * by lower status, then by older createDate.
	 */
	static final private String SQL_GET_TASKS_TO_DO = "SELECT"
			                                            + " st.dbName DbName,"
			                                            + " min(st.sessNo) sessNo,"
			                                            + " st.requestType,"
			                                            + " st.taskStatus taskStatus,"
			                                            + " st.priority priority,"
			                                            + " st.createDate createDate,"
			                                            + " ("
			                                            + " SELECT EXISTS "
			                                            + " (SELECT 1 from databases db WHERE st.DbName = db.name AND db.active <> 0)"
			                                            + " ) isActive"
			                                            + ""
			                                            + " FROM syncTasks st"
			                                            + " LEFT JOIN ("
			                                            + " select min(inSt.sessNo) sessNo, inSt.DbName"
			                                            + " FROM syncTasks inSt"
			                                            + " WHERE inSt.errorCode <> [notError]"
			                                            + " group by inSt.DbName"
			                                            + " ) error ON error.DbName = st.DbName"
			                                            + " WHERE error.DbName ISNULL"
			                                            + " AND st.taskStatus <> " + STATUS_DONE
			                                            + " GROUP BY st.dbName, st.taskStatus"
			                                            + " ORDER BY st.priority DESC,isActive DESC, st.taskStatus,  createDate ";
	
	/**
	 * REPLACE INTO overwrites an existing row only when a unique key on syncTasks collides.
	 * createDate is set to local time as a Julian day.
	 */
	final static private String SQL_ADD_TASK =          "REPLACE INTO syncTasks (dbName, sessNo, requestType, taskStatus, priority, errorCode, createDate)"
			                                            + " VALUES (?, ?, ?, ?, ?, ?, julianday('now', 'localtime'))";
	
	final static private String SQL_SET_ERROR     	    = "UPDATE syncTasks SET errorCode = ? WHERE dbName = ? AND sessNo = ? ";
	final static private String SQL_SET_STATUS  	    = "UPDATE syncTasks SET taskStatus = ?, dateChangeTask = julianday('now', 'localtime') WHERE dbName = ? AND sessNo = ? ";
	/**
	 * The literal '_ALL_' makes the dbName test true for every row; this is how the one-argument
	 * fixError clears a code across all databases.
	 */
	final static private String SQL_FIX_ERROR 		    = "UPDATE syncTasks SET errorCode = [toCode] WHERE (dbName = '[dbName]' OR '[dbName]' = '_ALL_') AND errorCode = [errorCode] ";
	final static private String SQL_HAVE_TASK           = "SELECT EXISTS (SELECT 1 FROM syncTasks WHERE taskStatus <> " + Integer.toString(STATUS_DONE) + " )";
	final static private String SQL_IS_IMPORT_REQUIRED  = "SELECT 1 FROM syncTasks WHERE taskStatus = " + Integer.toString(STATUS_DONE);
	final static private String SQL_DELETE_IMPORTED_TASK = "DELETE FROM syncTasks WHERE dbName = '[dbName]' AND sessNo = [sessNo] ";
	final static private String SQL_GET_ALL_DB_SESS_NO = "SELECT sessNo FROM syncTasks WHERE dbName = '[dbName]' GROUP BY sessNo ";
	final static private String SQL_GET_ERROR_TASK     = "SELECT errorCode FROM syncTasks WHERE errorCode <> [noError] AND dbName = '[dbName]' ORDER BY sessNo LIMIT 1 ";
	
	/**
	 * The priority is stored in the priority column, so FirstSync (100) sorts ahead of Sync and
	 * FastSync (both 1) in the task query.
	 */
	public enum SyncTasks {
		FirstSync(100),
		Sync(1),
		FastSync(1);
			
		private int mPriory;
		
		SyncTasks(int priory) {
			mPriory = priory;
		}
		
		public int priority() {
			return mPriory;
		}
	}
	
	static public void cleanDbTasks(Context context, String dbName) {
		// Single quotes in dbName are doubled so the name stays a valid SQL string literal.
		Cursor dbCursor = DbSettingBase.open(SQL_GET_ALL_DB_SESS_NO.replace("[dbName]", dbName.replace("'", "''")));
		try {
			if (dbCursor.moveToFirst()) {
				ClientDbParams clientDbParams = new ClientDbParams(context, dbName);
				// For each session of the database, the import and export files are deleted before
				// the queue row. The delete results are ignored.
				do {
					int sessNo = dbCursor.getInt(0);
					clientDbParams.setSessNo(sessNo);	
					File impDb = clientDbParams.getImpDb();
					impDb.delete();
					
					File expDb = clientDbParams.getExpDb();
					expDb.delete();
					
					deleteFromTaskList(dbName, sessNo);
				} while (dbCursor.moveToNext());
			}
		} finally {
			if (dbCursor != null) 
				dbCursor.close();
		}
	}
	
	public static void deleteFromTaskList(String dbName, int sessNo) {
		String sql = SQL_DELETE_IMPORTED_TASK.replace("[dbName]", dbName.replace("'", "''")).replace("[sessNo]", Integer.toString(sessNo));
		DbSettingBase.execute(sql);
	}
	
	static public class Task extends Sync.ServerTask {
		@Column(name="DbName")
		public String mDbName;
		
		@Column(name="sessNo")
		public int mSessNo;
		
		@Column(name="requestType")
		public int mRequestType;
		
		@Column(name="taskStatus")
		public int mTaskStatus;
		
		@Column(name="priority")
		public int mPrioryti;
		
		@Column(name="createDate")
		public double mCreateDate;

		/**
		 * Server task numbers by "dbName/sessNo"; the syncTasks row has no column for them, so they
		 * are kept for the life of the process.
		 */
		private static final HashMap<String, Long> sTaskNos = new HashMap<>();

		private long getTaskNo() {
			// Key example: database "main" with session 5 gives "main/5". The method returns 0
			// when nothing is stored, which is also the value a new session starts from.
			Long taskNo = sTaskNos.get(mDbName + "/" + mSessNo);
			return taskNo == null ? 0 : taskNo;
		}

		private void setTaskNo(long taskNo) {
			sTaskNos.put(mDbName + "/" + mSessNo, taskNo);
		}
		
		
		/**
		 * Each status setter updates the field and the table row together and stamps
		 * dateChangeTask.
		 */
		public void setToUpload() {
			mTaskStatus = STATUS_TO_UPLOAD;
			DbSettingBase.executeBind(SQL_SET_STATUS, new Object[] {mTaskStatus, mDbName, mSessNo});
		}
		
		public void setToDownload() {
			mTaskStatus = STATUS_TO_DOWNLOAD;
			DbSettingBase.executeBind(SQL_SET_STATUS, new Object[] {mTaskStatus, mDbName, mSessNo});
		}
		
		public void setDone() {
			mTaskStatus = STATUS_DONE;
			DbSettingBase.executeBind(SQL_SET_STATUS, new Object[] {mTaskStatus, mDbName, mSessNo});			
		}
	
		public void setError(ErrorCode errCode) {
			DbSettingBase.executeBind(SQL_SET_ERROR, new Object[] {errCode.id, mDbName, mSessNo});
		}
		
		/**
		 * Only CertificateError and AuthenticationRequired are written to the row. Any other
		 * exception, including non-SyncException ones mapped to Other, leaves the row free of
		 * errors, so getTask offers it again on a later pass.
		 */
		public void setError(Exception e) {
			ErrorCode errCode = e instanceof SyncException ? ((SyncException) e).code : ErrorCode.Other;
			if (errCode == ErrorCode.CertificateError || errCode == ErrorCode.AuthenticationRequired)
				setError(errCode);
		}
		
		@Override
		public String getDbName() {
			return mDbName;
		}

		@Override
		public ClientDbParams getClientDbParams(Context ctx) {
			ClientDbParams param = super.getClientDbParams(ctx);
			param.setSessNo(mSessNo);
			return param;
		}
		
		@Override
		protected boolean run(Context context, SyncClient syncClient) {
			boolean isSuccessful = true;
			String message = null;
			Exception exception = null;
			boolean isSending = true;
			boolean isNewSession = false;
			try{
				final ClientDbParams clientDbParams = getClientDbParams(context);
				
				// One call performs at most one stage. A task uploaded now is downloaded in a
				// later pass, when getTask returns it as TO_DOWNLOAD.
				switch (mTaskStatus) {
					case STATUS_NEW:
						isNewSession = true;
						setToUpload();
						// falls through to the upload step
					case STATUS_TO_UPLOAD: {
						setProgressToUpload();
						// The stored task number is reset only for a brand-new session; a
						// TO_UPLOAD row retried in the same process keeps the number from its
						// earlier attempt.
						if (isNewSession)
							setTaskNo(0);
						// The worker gives the server call the session's export file as the
						// request and its import file as the response, and lets it read and store
						// the task number. onError rethrows, so failures land in the catch below.
						syncClient.createTask2(ServerTaskName.OldSync, new SyncClient.TaskWorker() {
							public int getSessNo() { return mSessNo; }
							public long getTaskNo() { return Task.this.getTaskNo(); }
							public void setTaskNo(long taskNo) { Task.this.setTaskNo(taskNo); }
							public File getRequestFile() { return clientDbParams.getExpDb(); }
							public File getResponseFile() { return clientDbParams.getImpDb(); }
							public byte[] getHeaderData() { return null; }
							public void onError(Exception e) throws Exception { throw e; }
						}, null);
						// The status becomes TO_DOWNLOAD only after createTask2 returns without
						// throwing; only then is the export file deleted.
						setToDownload();
						File exp = clientDbParams.getExpDb();
						if(exp.exists())
							exp.delete();
					} break;
					case STATUS_TO_DOWNLOAD: {
						isSending = false;
						ServerTaskStatus status;
						setProgressToDownload();
						// Done moves the row to DONE, and Error builds a ServerError exception to
						// report. Any other status fails with no exception, so no error is stored
						// and the row stays TO_DOWNLOAD for a retry. Returning false still stops
						// the database's remaining tasks in this pass.
						if(ServerTaskStatus.Done == (status = syncClient.getTaskResult2(ServerTaskName.OldSync, getTaskNo(), clientDbParams.getImpDb(), null))) {
							setDone();	
						} else if(ServerTaskStatus.Error == status) {
							exception = new SyncException(ErrorCode.ServerError, "Error on server side: Db: " + mDbName + " sessNo: " + Integer.toString(mSessNo));
							message =  exception.getMessage();
							isSuccessful = false;
						} else {
							isSuccessful = false;
						}						
					} break;
					default:
						exception = new SyncException(ErrorCode.NotImplementedSyncTask, "Not Implemented SyncTask. Task status " + Integer.toString(mTaskStatus));
						message = "Unknown task status " + Integer.toString(mTaskStatus);   
						isSuccessful = false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				message = e.getMessage();
				exception = e;
				isSuccessful = false;
			}
			
			// Reached from the default branch, the Error branch and any caught exception;
			// setError(Exception) then decides whether the row becomes blocked.
			if(exception != null) {
				setError(exception);
			}
			
			// The listener hears about every task, successful or not, before the result goes back
			// to Sync.
			done(isSuccessful, isSending, message, exception);
			return isSuccessful;
		}
	}
	
	static public void addTask(Context context, ClientDbParams dbParam, SyncTasks taskName, IProgressListener progresListener) throws SyncException, IOException, DbIncorrectVersionException, DbOpenErrorException {
		addTask(context, dbParam, taskName, 0, progresListener);
	}
	
	static public void addTask(Context context, ClientDbParams dbParam, SyncTasks taskName, int syncMetaTags, IProgressListener progresListener) throws SyncException, IOException, DbIncorrectVersionException, DbOpenErrorException {
		
		// Data is prepared before the row is inserted, so if preparation throws, no queue row is
		// added and the service is not started.
		RequestType rt;
		switch(taskName) {
		case FirstSync:
			rt = RequestType.CreateTask;
			// FirstSync ORs a fixed tag set into the caller's tags. FastSync sets the lowest tag
			// bit and requests an online task, while Sync passes the tags unchanged.
			prepareDataToFirstSync(context, dbParam, 0x20a04 | syncMetaTags);
			break;
		case Sync: 
			rt = RequestType.CreateTask;
			prepareDataToSync(context, dbParam, syncMetaTags, progresListener);
			break;
		case FastSync: 
			rt = RequestType.CreateOnlineTask;
			prepareDataToSync(context, dbParam, syncMetaTags | 1, progresListener);
			break;
		default: throw new SyncException(ErrorCode.NotImplementedSyncTask, context.getString(ErrorCode.NotImplementedSyncTask.descId, taskName.name()));
		}
		DbSettingBase.executeBind(SQL_ADD_TASK, new Object[] {dbParam.getDbName(), dbParam.getSessNo(), rt.id, SyncTask.STATUS_NEW, taskName.priority(), ErrorCode.NotError.id});
		// Starting QueueSyncService after the insert lets it find the new row.
		context.startService(new Intent(context, QueueSyncService.class));
	}

	/**
	 * Unlike getTask, this also counts rows held back by an error, so it can be true while getTask
	 * returns nothing.
	 */
	public static boolean haveTask() {
		boolean res = false;
		Cursor c = null;
		try {
			c = DbSettingBase.open(SQL_HAVE_TASK);
			if(c.moveToFirst()) {
				res = c.getInt(0) != 0;
			}
		} finally {
			if(c != null)
				c.close();
		}
		return res;
	}
	
	/**
	 * True while any DONE row remains; such rows stay until deleteFromTaskList or cleanDbTasks
	 * removes them.
	 */
	static public boolean isImportRequired() {
		boolean res = false;
		Cursor c = null;
		c = DbSettingBase.open(SQL_IS_IMPORT_REQUIRED);
		
		if(c != null && c.moveToFirst()) {
			res = true;
		}
		if(c != null) {
			c.close();
		}
		return res;
	}	
	
	/**
	 * Appends to the caller's map instead of clearing it. Rows join each database's list in query
	 * order, which is the order Sync runs them in.
	 */
	static public void getTask(HashMap<String, List<Sync.ServerTask>> taskMap) {
		Cursor c = DbSettingBase.open(SQL_GET_TASKS_TO_DO.replace("[done]", Integer.toString(SyncTask.STATUS_DONE)).replace("[notError]", ErrorCode.NotError.toString()));
		List<?> lst = new DbCollection<Task>(Task.class, c).asList();
		for(Object o: lst) {
			Task t = (Task)o;
			List<Sync.ServerTask> st = taskMap.get(t.getDbName());
			if(st == null) {
				st = new ArrayList<Sync.ServerTask>();
				taskMap.put(t.getDbName(), st);
			}
			st.add(t);
		}
	}	
	
	public static ErrorCode hasError(String dbName) {
		ErrorCode err = ErrorCode.NotError;
		Cursor c = DbSettingBase.open(SQL_GET_ERROR_TASK.replace("[noError]", ErrorCode.NotError.toString()).replace("[dbName]", dbName.replace("'", "''")));  
		if(c != null) {
			try {
				if(c.moveToFirst()) {
					// The stored code becomes an ErrorCode by its position in values(). Only the
					// lowest-sessNo error row of the database is read, and NotError is returned
					// when there is none.
					err = ErrorCode.values()[c.getInt(0)];
				}
			}
			finally { 
				c.close();
			}
		} 
		return err;
	}

	static public void fixError(Context context, ErrorCode errorCode) {
		fixError(context, "_ALL_", errorCode);
	}	
	
	static public void fixError(Context context, String dbName, ErrorCode errorCode) {

		// Only rows whose code equals errorCode are reset to NotError. The service is then started
		// so that the unblocked databases are picked up again.
		String sql = SQL_FIX_ERROR.replace("[toCode]", Integer.toString(ErrorCode.NotError.id)).replace("[dbName]", dbName.replace("'", "''")).replace("[errorCode]", Integer.toString(errorCode.id));
		DbSettingBase.execute(sql);
		context.startService(new Intent(context, QueueSyncService.class));
	}
	
	static private void prepareDataToFirstSync(Context context, ClientDbParams dbParam, int tags) throws SyncException, IOException, DbIncorrectVersionException, DbOpenErrorException {
		// Refuses to run when the main database already exists. The parent folder is made with
		// mkdir, which creates only that single level.
		File mainDb = dbParam.getMainDb();
		if(mainDb.exists())
			throw new SyncException(ErrorCode.FirstSyncMainDbExists, context.getString(ErrorCode.FirstSyncMainDbExists.descId, dbParam.getDbName()));
		File front = mainDb.getParentFile();
		front.mkdir();
		// The new database gets its schema, the export database is attached as "exp", and sync
		// meta for this session is written with the given tags. The connection is closed by
		// try-with-resources.
		try (MainDbProvider.IConnection connection = MainDbProvider.createDb(mainDb.getAbsolutePath() + "?rowVersions=0")) {
			Client.createDb(context, connection.getDb());
			Client client = new Client(context, dbParam, new MyDeviceInfo(context), connection.getDb());
			client.attachDb(dbParam.getExpDb(), "exp");
			client.addSyncMeta(tags, 0, dbParam.getSessNo(), null, null);
		}
	}

	static private void prepareDataToSync(Context context, ClientDbParams dbParam, int tags, IProgressListener progresListener) throws IOException {
		// splitBeforeSync runs before the main database is opened, and the callback passed to
		// execExport always returns true.
		DbOrderingSplitter.splitBeforeSync();
		try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbParam.getMainDb().getAbsolutePath() + "?rowVersions=0")) {
			new Client(context, dbParam, new MyDeviceInfo(context), connection.getDb())
					.execExport(tags, 0, null, hasUploadedData -> true, progresListener);
		}
	}
	
}
