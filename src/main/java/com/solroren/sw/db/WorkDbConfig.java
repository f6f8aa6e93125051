/*
 * Configures the active work database and upgrades its schema. getDbName resolves the active name
 * from DbManager to an existing file path, and onBeforeConnect sets that database's key from
 * SecureStorage. prepareDb re-creates triggers kept in a holding table and, in schema-debug mode,
 * takes the file's own version as the expected one. upgradeDb runs Client.upgradeDb on a new
 * thread and can wait for it, posting dialog progress and dismissal to the main looper whenever a
 * dialog is held.
 */
package com.solroren.sw.db;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.DbEngineConfig;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.Client;

import java.io.File;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

public class WorkDbConfig extends DbEngineConfig {
    private static final Logger LOG = Logger.getLogger(DbProvider.class);
    /**
     * True when the config value "sync-schema-version" equals "0"; it is read once, when the class
     * loads.
     */
    private static boolean mDebugDBScheme = SWEConfigUtil.instance().getConfig("sync-schema-version").equals("0");
    private static int mExpectedDbVersion = 1008456038;
    
    /**
     * Starts from the static value and is replaced in prepareDb by the file's own version when
     * mDebugDBScheme is set.
     */
    private int expectedDbVersion = mExpectedDbVersion;

    public WorkDbConfig(Class<? extends DbProvider<?>> dbProviderClass,
                        Class<? extends QProcessorProvider> qProcessorProviderClass,
                        Context context,
                        ChangeListener changeListener) {
        super(dbProviderClass, qProcessorProviderClass, context, "uk_UA", changeListener);
        SWEConfigUtil.init(context);
    }

    @Override
    public String getDbName() {
        DbManager dbManager = DbDispatcher.getDbManager();
        String activeDatabaseName = dbManager.getActiveDb();
        File fullPathToDatabase = null;
        // A null or empty active name leaves the path null, which is then logged and returned as
        // null.
        if (activeDatabaseName != null && activeDatabaseName.length() != 0){
            fullPathToDatabase = SettingsDbProvider.getDbFullPath(activeDatabaseName);
        }
        // A path whose file does not exist is handled the same as having no active database.
        if (fullPathToDatabase == null || !fullPathToDatabase.exists()) {
            LOG.error("Database not exist: " + activeDatabaseName);
            fullPathToDatabase = null;
        }
        return fullPathToDatabase != null ? fullPathToDatabase.getAbsolutePath() : null;
    }

    @Override
    public int getDbVersion() {
        return expectedDbVersion;
    }

    @Override
    public void prepareDb(ISQLDatabase db) {
        restoreTriggers(db);

        // From here on, getDbVersion reports the opened file's own version.
        if (mDebugDBScheme) {
            expectedDbVersion = db.getVersion();
            LOG.info("Application is in a development mode. Database successfully opened. Database version ignored");
        }
    }

    private static void restoreTriggers(ISQLDatabase db) {
		LOG.debug("restoreTriggers start");
        Cursor cursor;
        // Running the trigger statements and the table drop in one transaction makes them commit
        // together or not at all.
        db.beginTransaction();
        try {
            final String TABLE_TRIGGERS_TO_RESTORE = "__tmpTriggersToRestore";
            final String FIELD_SQL = "sql";
            
            // If the holding table is absent, the method returns without setTransactionSuccessful,
            // and the finally block ends the empty transaction.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] { TABLE_TRIGGERS_TO_RESTORE });
            if (cursor == null) {
                return;
            }
            
            if (!cursor.moveToNext()) {
                cursor.close();
                return;
            }
                    
            cursor.close();
            
            // Each row's sql column holds a complete statement, and the rows are executed in
            // cursor order.
            cursor = db.rawQuery("SELECT " + FIELD_SQL + " FROM " + TABLE_TRIGGERS_TO_RESTORE, new String[0]);
            
            while (cursor.moveToNext()) {
                String sql = cursor.getString(cursor.getColumnIndex(FIELD_SQL));
                db.execSQL(sql);
            }
            cursor.close();

            // Dropping the table stops the same triggers from being restored again on the next
            // open.
            db.execSQL("drop table if exists " + TABLE_TRIGGERS_TO_RESTORE);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        
        if (cursor != null && !cursor.isClosed()) {
        	cursor.close();
        }
        LOG.debug("restoreTriggers end");
    }

    @Override
    protected void onBeforeConnect() {
        DbDescr activeDb = SettingsDb.getDbList().getActive();
        // No key is set when the settings list has no active entry.
        if (activeDb != null)
            setDatabaseKey(SecureStorage.getDbPassword(activeDb.name));
    }

    @Override
    protected void onBeforeDisconnect() {
    }

    @Override
    protected void onAfterConnect() {
    }

    @Override
    protected void onAfterDisconnect() {
    }

	public static void upgradeDb(Context ctx, final ISQLiteDatabase db, boolean isQueued) {
		// A one-slot array lets the lambdas and the anonymous listener see a dialog assigned
		// later; every use checks it for null.
		final UpgradeDlg[] dlg = new UpgradeDlg[1]; // holder for a progress dialog, may stay empty
		final Context context = ctx.getApplicationContext();
		// A handler on the main looper lets the worker thread pass dialog work to the UI thread.
		final Handler uiThreadHandler = new Handler(context.getMainLooper());
		
		// form progress dialog name using db name
		final String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));
		
		// Sync tasks for this database name are cancelled only after Client.upgradeDb returns
		// normally.
		final Thread updatingThread = new Thread(() -> {
			// start upgrade procedure immediately
			try {
				Client.upgradeDb(context, db, new Client.IUpgradeProgress() {
					@Override
					public void setMax(int val) {
						if (dlg[0] == null)
							return; // dialog not yet created
						dlg[0].setProgress(0);
						dlg[0].setMax(val);
					}
					@Override
					public void setCurrentStep(int val) {
						if (dlg[0] == null)
							return; // dialog not yet created
						dlg[0].setProgress(val);
					}
				});
				// cancel db sync tasks after db upgraded
                SyncTask.cancelDbTasks(context, dbName);
			} catch (RuntimeException e) {
				// The RuntimeException is logged and not rethrown, so the caller sees no failure,
				// and a joined wait still ends normally.
				LOG.error("Error during starting db upgrade: " + e.getMessage());
				e.printStackTrace();
			} finally {
				// This finally block runs on the worker thread, so dismissal is posted to the UI
				// thread.
				if (dlg[0] != null) {
					uiThreadHandler.post(() -> {
						// close dialog if its exists
						dlg[0].dismiss();
					});
				}
			}
		});

		updatingThread.start();

        // wait until db upgrade finished, if needed
        if (isQueued) {
            // With isQueued the caller blocks until the upgrade thread ends; otherwise it returns
            // at once. An interrupt only prints the stack trace and stops the wait.
            try {
                updatingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

	private static void createUpgradeDlg(WorkDbConfig.UpgradeDlg[] dlg, Context ctx, String dbName) {
	    dlg[0] = new UpgradeDlg(ctx, dbName);
		dlg[0].show();
	}

	/**
	 * Non-cancelable progress dialog showing the database name, a percent label and a horizontal
	 * bar. setProgress posts its view updates to the main looper, while setMax changes the bar
	 * directly.
	 */
	static class UpgradeDlg {
		final AlertDialog dlg;
		final ProgressBar progressBar;
		TextView progressPercent;
		TextView dbName;
		int progressMax = 100;
		int progressCur = 0;
		final Handler uiThreadHandler;

		public UpgradeDlg(Context ctx, String dbName) {
			uiThreadHandler = new Handler(ctx.getMainLooper());

			View view = LayoutInflater.from(ctx).inflate(R.layout.svm_dlg_db_upgrade_progress, null);

			progressPercent = view.findViewById(R.id.svm_dlg_db_upgrade_progress_percent);
			this.dbName = view.findViewById(R.id.svm_dlg_db_upgrade_progress_db_name);

			// The bar is built in code and added to the layout's frame at full width and 8 pixels
			// high.
			progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			progressBar.setMax(progressMax);
			progressBar.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 8));
			((FrameLayout) view.findViewById(R.id.svm_dlg_db_upgrade_progress_bar)).addView(progressBar);

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setView(view)
					.setCancelable(false);

			this.dbName.setText(dbName);
			dlg = builder.create();

		}

		public void setMax(int max) {
			// Also stores the value in progressMax, which setProgress uses for clamping and for
			// the percent.
			progressBar.setMax(progressMax = max);
		}

		public void setProgress(int val) {
			// Example: with max 200, setProgress(250) is clamped to 200 and shows 100%, and
			// setProgress(50) shows 25%. The posted update reads progressCur when it runs, so it
			// shows the latest value.
			progressCur = val > progressMax ? progressMax : val;

			uiThreadHandler.post(() -> {
				progressBar.setProgress(progressCur);

				progressPercent.setText(NumberFormat.getPercentInstance().format((double)progressCur / progressMax));
			});
		}

		public void show() {
			dlg.show();
		}

		public void dismiss() {
			dlg.dismiss();
		}
	}
}
