/*
 * Runs queued sync tasks for several databases on a background thread and relays progress to an
 * optional listener on the UI thread. The caller passes a map from database name to an ordered
 * task list. For each database the background pass connects one SyncClient, runs its tasks in
 * order until one returns false or throws, and then closes the client. Tasks reach the listener
 * only through the controller bound to them while they run, and after all databases onEndWork is
 * posted once.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncClient;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Sync {
	private Context              mContext;
	private IProgressListener    mTaskListener;
	
	public Sync(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The listener field is read each time a callback is built, so a listener set after execute
	 * still receives the callbacks that follow.
	 */
	public void execute(HashMap<String, List<ServerTask>> map) {
		new SyncController().execute(map);
	}
	
	
	public void setTaskListener(IProgressListener listener) {
		mTaskListener = listener;
	}
	
	private class SyncController extends AsyncTask<HashMap<String, List<ServerTask>>, Runnable, Void> {
		
		/**
		 * Wraps the runnable as a progress value so that onProgressUpdate runs it on the UI
		 * thread; every listener callback in this file is delivered this way.
		 */
		public final void invokeInUiThread(Runnable r) {
			publishProgress(r);
		}

		/**
		 * invokeInUiThread publishes exactly one runnable per call, so only the first value needs
		 * running.
		 */
		@Override
		protected void onProgressUpdate(Runnable... values) {
			values[0].run();
		}
		
		public final IProgressListener getListener() {
			return mTaskListener;
		}
		
		public final Context getContext() {
			return mContext;
		}
		
		@Override
		protected Void doInBackground(HashMap<String, List<ServerTask>>... params) {
			HashMap<String, List<ServerTask>> map = params[0]; 
			
			SLClient.init(getContext());
			for(String dbName : map.keySet()) {
				List<ServerTask> lst = map.get(dbName);
				boolean res = true;
				SyncClient syncClient = null;
				
				try {
					// If connect throws, taskIndex is still 0 and the error is charged to the
					// first task; if a task throws, the increment is skipped, so taskIndex points
					// at the failing task.
					int taskIndex = 0;
					try {
						syncClient = connect(getContext(), dbName);
						// stop at the first task that reports failure
						while(res && taskIndex < lst.size()) {
							res = lst.get(taskIndex).execute(this, syncClient);
							taskIndex++;
						}
					} catch(Exception  e) {
						// The error is recorded on the row and reported only when a listener is
						// set and the task is a SyncTask.Task. Either way this database's loop
						// ends and the pass moves on to the next database.
						final ServerTask st = lst.get(taskIndex);
						if(getListener() != null  && st instanceof SyncTask.Task) {
							((SyncTask.Task) st).setError(e);
							invokeInUiThread(new Runnable() {
								@Override
								public void run() {
									getListener().onEndTask(st, false, false, e.getMessage(), e);
								}
							});
						}
					}
				} finally {
					// Close failures are swallowed so that one database's cleanup cannot stop the
					// remaining databases.
					try {
						if(syncClient != null)
							syncClient.close();
					} catch (Exception e) {}
				}
			}
			
			// Posted after every database, so it reaches the UI thread after all onEndTask
			// callbacks of this pass.
			if(getListener() != null) {
				invokeInUiThread(new Runnable() {
					@Override
					public void run() {
						getListener().onEndWork();
					}
				});
			}
			return null;
		}

		@NonNull
		private SyncClient connect(Context context, String dbName) throws Exception {
			DbSyncSettings st = DbSyncSettings.get(dbName);
			String[] addrPref = Protocols.splitAddr(st.host);
			Protocols protocol = Protocols.values()[0];
			if(addrPref.length > 1) {
				protocol = Protocols.fromStr(addrPref[1]);
			}
			SyncClient.ServerParams sp = new SyncClient.ServerParams(new Url(protocol.name().toLowerCase(Locale.ROOT) + "://" + addrPref[0] + ":" + st.port));
			SecurityManager secManager = new SecurityManager(context, protocol == Protocols.HTTPS ? false : true);
			SyncClient.SyncParams sparam = new SyncClient.SyncParams(sp, secManager, dbName, ClientGenerated.mAppVersion);
			SyncClient syncClient = SyncClient.getInstance(context, sparam);
			syncClient.connect();
			return syncClient;
		}
	}
	
	public interface IProgressListener {
		void onBeginUploadTask(final String dbName);
		void onBeginDownloadTask(final String dbName);
		void onEndTask(final ServerTask task, final boolean successful, final boolean isSending, final String message, Exception e);
		void onEndWork();
	}
	
	public static abstract class ServerTask {
		SyncController    controller;
		SyncClient        client;
		
		/**
		 * Binds controller and client only while run executes; the progress and done helpers read
		 * controller, so they work only during run.
		 */
		boolean execute(SyncController syncController, SyncClient syncClient) {
			controller = syncController;
			client = syncClient;
			boolean res = run(controller.getContext(), syncClient);
			controller = null;
			client = null;
			return res;
		}
		
		protected abstract boolean run(Context c,  SyncClient syncClient);
		
		public ClientDbParams getClientDbParams(Context ctx) {
			return new ClientDbParams(ctx, getDbName());
		}
		
		public abstract String getDbName();
		
		protected final void setProgressToUpload() {
			final SyncController ctl = controller;
			if(ctl.getListener() != null) {
				ctl.invokeInUiThread(new Runnable() {
					@Override
					public void run() {
						ctl.getListener().onBeginUploadTask(getDbName());						
					}
				});
			}
		}

		protected final void setProgressToDownload() {
			final SyncController ctl = controller;
			if(ctl.getListener() != null) {
				ctl.invokeInUiThread(new Runnable() {
					@Override
					public void run() {
						ctl.getListener().onBeginDownloadTask(getDbName());
					}
				});
			}
		}
		
		protected final void done(final boolean isSuccessful, final boolean isSending, final String message, final Exception e) {
			final SyncController ctl = controller;
			if(ctl.getListener() != null) {
				ctl.invokeInUiThread(new Runnable() {
					@Override
					public void run() {
						ctl.getListener().onEndTask(ServerTask.this, isSuccessful, isSending, message, e);
					}
				});
			}
		}
	}
}
