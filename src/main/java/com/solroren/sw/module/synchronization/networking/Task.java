/*
 * Defines an abstract unit of sync work that is stored as a row of the syncTasks table. The row
 * holds the task's own parcelled state in the state column and its last exception, serialized, in
 * the error column. save inserts or updates that row. The load factories read rows back in
 * priority order, rebuild the subclass from the parcel and then overwrite the shared fields from
 * the row's columns. execute, cancel and pause log around the subclass hooks, and the static
 * notification methods read rows with an error tag to either post one error notification or open
 * the sync screen directly.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
* This abstraction can store all information needed for execution and can execute itself.
*/
public abstract class Task implements Parcelable {
    private static final String TAG = Task.class.getSimpleName();


    /**
     * The attempt count starts at 0; the placeholders bind taskId, category, priority, the
     * parcelled task, errorTag, the serialized error and the pause flag, in the order save passes
     * them.
     */
    private static final String SQL_NEW_TASK = "INSERT INTO syncTasks(taskId,category,priority,attempt,state,errorTag,error,inPause)" +
            "VALUES(?,?,?,0,?,?,?,?)";

    /**
     * The state column receives the parcelled task bytes; bound values follow save's argument
     * order, ending with the row id.
     */
    private static final String SQL_SAVE_TASK = "UPDATE syncTasks SET state=?,attempt=?,errorTag=?,error=?, inPause=? WHERE rowid=?";

    /**
     * Yields the newest row for a taskId and category; save uses it to learn the rowid it just
     * inserted, and the values are spliced into the text rather than bound.
     */
    private static final String SQL_GET_LAST_TASK = "SELECT max(rowid) FROM syncTasks " +
            "WHERE taskId='[taskId]' AND category='[category]'";

    /**
     * A drawable id reused as the notification id, so there is at most one sync error
     * notification: notify replaces it and cancel removes it.
     */
    private static final int NOTIFICATION_ERROR_ID = R.drawable._ic_notification_error;
    public static final String EXTRA_DB_NAME = Task.class.getName() + ".EXTRA_DB_NAME";
    public static final String EXTRAS_ERROR = Task.class.getName() + ".EXTRAS_ERROR";
    public static final String EXTRAS_TASK = Task.class.getName() + ".EXTRAS_TASK";

    /**
     * Format: {version:int}{...}
     */
    private static final int BINARY_VERSION_MIN = 1;
    /**
     * writeToParcel always writes this version, and the Parcel constructor accepts only versions
     * from the minimum up to this maximum.
     */
    private static final int BINARY_VERSION_MAX = 1;


    /**
     * A lowest priority.
     */
    public static final int PRIORITY_EMPTY = Integer.MIN_VALUE;
    /**
     * It should be used for background tasks.
     */
    public static final int PRIORITY_IDLE = PRIORITY_EMPTY + 1;
    /**
     * Priority for content tasks.
     */
    public static final int PRIORITY_CONTENT = 0;
    /**
     * Priority for automatic update tasks.
     */
    public static final int PRIORITY_UPDATE = -1;
    /**
     * Priority for telemetry tasks.
     */
    public static final int PRIORITY_TELEMETRY = 1;
    /**
     * The priority for synchronization task.
     */
    public static final int PRIORITY_SYNC = 2;
    /**
     * The priority for first synchronization task.
     */
    public static final int PRIORITY_FIRST_SYNC = 3;


    /**
     * A highest priority for old sync type.
     * It should be used only for compatibility with old sync type.
     */
    public static final int PRIORITY_OLD_SYNC = Integer.MAX_VALUE;

    /**
     * Stored in the inPause column; a paused row keeps itself and every later row with the same
     * taskId and category from matching SQL_CAN_EXECUTE.
     */
    private boolean inPause = false;

    /**
     * Misc.
     */
    int attempt;
    private String taskId;
    private String category;
    private int priority;

    /**
     * Zero until the first save inserts the row; save uses zero to choose insert over update, and
     * remove() deletes by this value.
     */
    private long rowId;
    /**
     * Persisted with Java serialization into the error column; a restored non-null error is what
     * getErrors counts as a failed task.
     */
    private Exception error;
    private String errorTag;

    /**************************
     * Internal
     **************************/
    protected Task(Parcel in)
            throws BadParcelableException
    {
        // The version int that writeToParcel puts first is consumed here before any subclass
        // fields; taskId, category and priority stay unset, and load fills them from the row
        // afterwards.
        int version = in.readInt();
        if (version >= BINARY_VERSION_MIN && version <= BINARY_VERSION_MAX) {
            // Check input version
        } else {
            throw new BadParcelableException("Incorrect version of " + this.getClass().getName() + ": " + version);
        }
    }

    protected Task(String taskId, String category, int priority){
        this.taskId = taskId;
        this.category = category;
        this.priority = priority;
    }

    /**
     * Returns the subclass result, logged as stop for true and paused for false; if onExecute
     * throws, the exception is logged as crash and failed, and res keeps its initial true value.
     */
    final boolean execute(Context ctx) {
        SyncLogHelper.addLog(TAG, "execute", "start");
        Logger.log(Event.SyncTask, Activity.Start, taskId);
        boolean res = true;

        try {
            res = onExecute(ctx);
            SyncLogHelper.addLog(TAG, "execute", "res = "+(res? "stop" : "paused"));
            Logger.log(Event.SyncTask, res ? Activity.Stop : Activity.Paused);
        } catch (Exception e) {
            SyncLogHelper.addLog(TAG, "execute", null, e.getMessage());
            Logger.log(Event.SyncTask, Activity.Crash, e);
            Logger.log(Event.SyncTask, Activity.Failed);
        }

        return res;
    }

    final void cancel(Context ctx) {
        SyncLogHelper.addLog(TAG, "cancel");
        Logger.log(Event.SyncTask, Activity.Cancel);
        onCancel(ctx);
    }

    final void pause(Context ctx) {
        SyncLogHelper.addLog(TAG, "pause");
        Logger.log(Event.SyncTask, Activity.Pause);
        onPause(ctx);
    }

    protected abstract boolean onExecute(Context ctx);

    protected abstract void onCancel(Context ctx);

    protected abstract void onPause(Context ctx);

    /**************************
     * GETTERS
     **************************/
    public final long getRowId() {
        return rowId;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getTaskId() {
        return taskId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getErrorTag() {
        return errorTag;
    }

    public final Exception getError() {
        return error;
    }

    public final boolean isInPause() {
        return inPause;
    }

    /**
     * Returns false when there is no active network, otherwise whether that network is connected.
     */
    public static boolean checkNetworkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * True when the newest matching row has a positive rowid; taskId and category are pasted into
     * the SQL text as they are.
     */
    public static boolean isTaskExists(String taskId, String category) {
        long taskRowId = SettingsDbProvider.queryForLong(SQL_GET_LAST_TASK
                .replace("[taskId]", taskId)
                .replace("[category]", category)
        );
        return taskRowId > 0;
    }

    public void setInPause(boolean value) {
        inPause = value;
    }
    /**************************
     * SETTERS
     **************************/
    protected void setError(String errorTag, Exception error) {
        this.errorTag = errorTag;
        this.error = error;
    }

    /**
     * Deletes only this task's row, so it affects the table only once save has assigned rowId.
     */
    protected final void remove() {
        final String strQuery = "DELETE FROM syncTasks WHERE [cond]".replace("[cond]", "rowid=" + rowId);
        SettingsDbProvider.execSQL(strQuery);
    }

    protected final void remove(String aQuery) {
        // aQuery is used verbatim as the WHERE condition, so a single call can delete several
        // rows.
        final String strQuery = "DELETE FROM syncTasks WHERE [cond]".replace("[cond]", aQuery);
        SettingsDbProvider.execSQL(strQuery);
    }
    /**
     * DataBase
     **************************/
    public void save(Context ctx) {
        // The task is written with writeValue, which records its class along with the data so load
        // can rebuild the right subclass; the same variable then takes a fresh parcel for the
        // error.
        Parcel p = Parcel.obtain();
        byte[] taskData;
        byte[] errData = null;
        try {
            p.writeValue(this);
            taskData = p.marshall();

            if (error != null) {
                p.recycle();
                p = Parcel.obtain();
                p.writeSerializable(error);
                errData = p.marshall();
            }
        } finally {
            // Recycles whichever parcel is current, including the second one when an error was
            // written.
            p.recycle();
        }
        // The first save inserts with attempt 0 and then looks up the newest rowid for the same
        // taskId and category; later saves update state, attempt, error and pause by rowid,
        // leaving taskId, category and priority as first stored.
        if (rowId == 0) {
            SyncLogHelper.addLog(TAG, "save", "SQL_NEW_TASK = "+SQL_NEW_TASK+
                    ", taskId = " + taskId +
                    ", category = " + category +
                    ", priority = " + priority+
                    ", errorTag = " + errorTag+
                    ", inPause = " + inPause
            );
            SettingsDbProvider.execSQL(SQL_NEW_TASK, taskId, category, priority, taskData, errorTag, errData, inPause);
            rowId = SettingsDbProvider.queryForLong(SQL_GET_LAST_TASK
                    .replace("[taskId]", taskId)
                    .replace("[category]", category)
            );
        } else {
            SyncLogHelper.addLog(TAG, "save", "SQL_SAVE_TASK = "+SQL_SAVE_TASK+
                    ", attempt = " + attempt +
                    ", errorTag = " + errorTag +
                    ", inPause = " + inPause+
                    ", rowId = " + rowId
            );
            SettingsDbProvider.execSQL(SQL_SAVE_TASK, taskData, attempt, errorTag, errData, inPause, rowId);
        }
    }

    public final void saveAndRun(Context ctx) {
        // Saving first means the row exists by the time TaskMgr.resume runs.
        save(ctx);
        TaskMgr.resume(ctx);
    }

    /**************************
     * FACTORIES
     **************************/
    public static Task load(Context ctx, long rowId) {
        return load(ctx, "rowid=" + rowId);
    }

    static Task load(Context ctx, int maxAttempt) {
        /*** Long part of SQL query checks that no task up to this one with the same taskId and category is paused. */
        return load(ctx, Task.SQL_CAN_EXECUTE +
                " AND attempt<=" + maxAttempt);
    }


    public static Task load(Context ctx, String taskId, String category) {
        // Returns the highest-priority, oldest row for the pair, or null when none matches.
        return load(ctx, "taskId='" + taskId + "' AND category='" + category + "'");
    }
    /**************************
     * Notifications
     **************************/
    public static void checkErrorsAndNotify(Context ctx) {
        // Only the first error row decides; with none, any shown error notification is cleared.
        Task task = getFirstError(ctx);
        if (task != null) {
            showErrorNotification(ctx, task, false);
        } else {
            hideErrorNotifications(ctx);
        }
    }

    public static void hideErrorNotifications(Context ctx){
        NotificationManager manager=(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ERROR_ID);
    }

    protected static void showErrorNotification(Context ctx, Task task, boolean silent) {
        // A certificate error re-enables certificate checking and is then reported like any other
        // error, so the server certificate is never trusted without the user.
        SyncException syncException = SyncException.fromException(CoreApplication.getContext(), task.getError());
        if (syncException.code.equals(ErrorCode.CertificateError)) {
            SyncSettingsUtils.setIgnoreCertificate(false);
        }
        {
            // A timeout above zero delays the pin code warning for AuthenticationRequired errors:
            // it is allowed once now is past the last stored warning time plus that many minutes.
            // For example, with a timeout of 10 and a warning stored at 12:00, an error at 12:05
            // gives false and one at 12:11 gives true.
            int timeoutQuestionOPM = Preferences.getObj().I_PIN_CODE_REQUEST_DELAY_TIMEOUT.get();
            boolean isLsdAndPincodeWarningAllowed = false;
            if (syncException.code.equals(ErrorCode.AuthenticationRequired) && timeoutQuestionOPM > 0) {
                SharedPreferences p = ctx.getSharedPreferences("shard_pref_pincode_warning", Context.MODE_PRIVATE);
                Calendar c1 = new GregorianCalendar();
                // The last warning time is kept as a Julian day string in private shared
                // preferences, with a fixed default when none was saved.
                c1.setTime(JulianDay.julianDayToDate(Double.parseDouble(p.getString("pincode_warning_lsd", "2451544.5"))));
                c1.add(Calendar.MINUTE, timeoutQuestionOPM);
                Calendar c2 = new GregorianCalendar();
                isLsdAndPincodeWarningAllowed = c2.after(c1);
            }

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_DB_NAME, task.getCategory());
            intent.putExtra(EXTRAS_ERROR, task.getError());
            intent.putExtra(EXTRAS_TASK, task.getRowId());
            // 2 - pin code warning, 1 - error dialog
            int intentCode = isLsdAndPincodeWarningAllowed ? 2 : 1;
            intent = SyncActivity.getSyncActivityIntent(ctx, intent, false, intentCode);

            android.app.Activity currentActivity = CoreApplication.currentActivity();
            // The screen is opened directly instead of notifying only for AuthenticationRequired
            // while CoreApplication reports a current activity, and only when the delay is off (0)
            // or has passed. For example, timeout 0 with a current activity opens the screen,
            // while timeout 10 still inside the delay posts a notification.
            boolean shouldHideNotification = (timeoutQuestionOPM == 0 || isLsdAndPincodeWarningAllowed)
                    && syncException.code.equals(ErrorCode.AuthenticationRequired)
                    && currentActivity != null;
            if (!shouldHideNotification) {
                // The flags make the intent fire once, replace the extras of an earlier pending
                // intent with request code 0, and keep it immutable.
                PendingIntent pi = PendingIntent.getActivity(
                        ctx,
                        0,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                // getError is dereferenced here, so this path needs a task that carries an error,
                // as tasks from getFirstError do.
                showErrorNotification(ctx, task.getError().getLocalizedMessage(), pi, silent);
            } else {
                hideErrorNotifications(ctx);
                // The screen is not started over the splash screen, though the notification is
                // still cleared in that case.
                if (!currentActivity.getClass().getSimpleName().equals("SplashScreenActivity"))
                    currentActivity.startActivity(intent);
            }
        }
    }


    private static void showErrorNotification(Context ctx, String message, PendingIntent pi, boolean silent) {
        // silent selects the error channel id and otherwise the general sync channel id; the
        // notification is ongoing, yet auto-cancels when tapped and opens pi.
        NotificationCompat.Builder noti = new NotificationCompat.Builder(ctx, silent?  "SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID" : "SYNC_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(NOTIFICATION_ERROR_ID)
                .setContentTitle(ctx.getResources().getString(com.solroren.sw.module.synchronization.R.string.label_sync_service_error))
                .setContentText(message)
                .setTicker(message)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pi);


        NotificationManager manager=(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ERROR_ID, noti.build());
    }

    public static Task[] getErrors(Context ctx) {
        return getErrors(ctx, false);
    }

    public static Task getFirstError(Context ctx) {
        Task[] errTasks = getErrors(ctx, true);
        return errTasks.length > 0 ? errTasks[0] : null;
    }

    /**
     * Reads rows with an error tag in priority order and keeps those whose error could be
     * deserialized. With once set only the first row is examined, so if its error failed to load
     * the result is empty even when later rows have errors.
     */
    private static Task[] getErrors(Context ctx, boolean once) {
        ArrayList<Task> tasks = new ArrayList<Task>();
        final String strQuery = SQL_LOAD_TASK.replace("[cond]", "errorTag IS NOT NULL");
        try (Cursor cur = SettingsDbProvider.query(strQuery)) {
            if (once) {
                if (cur.moveToNext()) {
                    Task task = load(ctx, cur);
                    if (task.getError() != null) {
                        tasks.add(task);
                    }
                }
            } else {
                while (cur.moveToNext()) {
                    Task task = load(ctx, cur);
                    if (task.getError() != null) {
                        tasks.add(task);
                    }
                }
            }
        }

        return tasks.toArray(new Task[tasks.size()]);
    }

    /**
     * Builds the full SELECT from the condition and returns only the first row by priority then
     * rowid, or null when no row matches.
     */
    private static Task load(Context ctx, String query) {
        Log.d(TAG, "load() query = "+SQL_LOAD_TASK.replace("[cond]", query));
        final String strQuery = SQL_LOAD_TASK.replace("[cond]", query);
        try (Cursor cur = SettingsDbProvider.query(strQuery)) {
            if (cur.moveToFirst()) {
                Task loadedTask = load(ctx, cur);
                SyncLogHelper.addLog(TAG, "load", "loaded task = "+loadedTask);
                return loadedTask;
            }
        }
        return null;
    }

    /**
     * Rows come highest priority first and, within a priority, oldest first. For example, a
     * PRIORITY_FIRST_SYNC (3) task comes before a PRIORITY_SYNC (2) one, and PRIORITY_CONTENT (0)
     * comes before PRIORITY_UPDATE (-1). The column order here is the index order that
     * load(Context, Cursor) reads.
     */
    private static final String SQL_LOAD_TASK = "SELECT rowid,taskId,category,priority,attempt,state,errorTag,error, " +
            "inPause FROM syncTasks s WHERE [cond] ORDER BY priority DESC,rowid ";

    /**
     * Relies on the outer query's alias s; true when neither this row nor any earlier row with the
     * same taskId and category is paused.
     */
    static final String SQL_CAN_EXECUTE = "NOT EXISTS(SELECT 1 FROM syncTasks t WHERE t.rowid<=s.rowid AND t" +
            ".taskId=s.taskId AND t.category=s.category AND t.inPause <> 0)";
    /**
     * Restores a task from a row in SQL_LOAD_TASK column order. The parcelled bytes rebuild the
     * subclass through TaskLoader; if its class cannot be found, the row becomes a TaskStub that
     * keeps the raw bytes.
     */
    public static Task load(Context ctx, Cursor cur) {
        long rowId = cur.getLong(0);
        String taskId = cur.getString(1);
        String category = cur.getString(2);

        int priority = cur.getInt(3);
        int attempt = cur.getInt(4);

        byte[] taskData = cur.getBlob(5);
        String errTag = cur.getString(6);
        byte[] errData = cur.getBlob(7);
        // Any positive stored value counts as paused.
        boolean inPause = cur.getInt(8) > 0 ? true : false;

        Task task = null;
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(taskData, 0, taskData.length);
            p.setDataPosition(0);

            Log.d(TAG, "loading task taskId: " + taskId);
            task = (Task) p.readValue(Task.getClassLoader(ctx));
            Log.d(TAG, "loading task done: " + task.getClass().getCanonicalName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SyncLogHelper.addLog(TAG, "load", null, e.getMessage());
            Logger.log(Event.SyncTask, Activity.Crash, e);
            task = new TaskStub(taskId, category, priority, taskData);
        } finally {
            p.recycle();
        }

        // A failure while reading the error leaves error and errorTag unset, so getErrors no
        // longer treats the task as failed.
        if (errData != null) {
            p = Parcel.obtain();
            try {
                p.unmarshall(errData, 0, errData.length);
                p.setDataPosition(0);
                task.error = (Exception) p.readSerializable();
                // errorTag is set only after the error itself was restored.
                task.errorTag = errTag;
            } catch (Exception e) {
                e.printStackTrace();
                SyncLogHelper.addLog(TAG, "load", null, e.getMessage());
                Logger.log(Event.SyncTask, Activity.Crash, e);
            } finally {
                p.recycle();
            }
        }

        // Update common fields stored in DB regardless the Task's state
        task.rowId = rowId;
        task.taskId = taskId;
        task.category = category;
        task.priority = priority;
        task.attempt = attempt;
        task.inPause = inPause;

        return task;
    }
    /**************************
     * MISC
     **************************/
    @Override
    public String toString() {
        return "Task{" +
                "rowId=" + rowId +
                ", attempt=" + attempt +
                ", priority=" + priority +
                ", taskId='" + taskId + '\'' +
                ", category='" + category + '\'' +
                ", error=" + error +
                ", errorTag='" + errorTag + '\'' +
                ", inPause=" + inPause +
                '}';
    }

    /**************************
     * Parcel support
     **************************/
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes just the version that the Parcel constructor checks; any subclass state has to
        // follow it in the same order its constructor reads.
        out.writeInt(BINARY_VERSION_MAX);
    }

    protected ClassLoader getClassLoader(ClassLoader classLoader) {
        return new TaskLoader(classLoader);
    }

    /**
     * Used by load to resolve the task class from the parcel; its throws clause is what lets load
     * catch ClassNotFoundException.
     */
    private static ClassLoader getClassLoader(Context ctx) throws ClassNotFoundException {
        return new TaskLoader(ctx.getClassLoader());
    }
}
