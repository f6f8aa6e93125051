/*
 * Finds synced sale-tax orders that still lack tax numbers, asks the server for them in the
 * background, and keeps an ongoing notification in step with the numbers received. start queues
 * the active database in a TAXNumberLoader whose mThread calls star for each queued database every
 * 60 seconds, until star has removed them all. uploadVisitTaxData is a separate path: it sends
 * visit tax data, marks the returned card as synced, and then runs mTaxThread, which repeats star
 * until new numbers arrive. The two static thread fields are shared by every loader, so stop
 * reports idle only when both are null, and startTread will not start while either runs.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.util.ArrayList;

/**
 * Tax numbers monitor support
 */
public class TAXNumbersMonitor {

    /**
     * Template with two %s slots, for the select list and for an extra join; the base filter keeps
     * orders whose card passes the synced-committed check and whose order type has IsSaleTAX=1.
     */
    private final static String QUERY_SYNCED_TAX_ORDERS_FMT = 
            "select %s from tblOutletCardH c inner join tblOutletOrderH oh on oh.OLCard_Id=c.OLCard_Id" +
    		" inner join tblPayForms pf on pf.PayForm_Id=oh.PayForm_Id" +
    		" inner join tblOrderTypes ot on ot.OrderType=pf.OrderType" +
    		" %s" +
    		" where " + SyncStatusFlag.qryIsSyncedCommited("c.SyncStatus") + " and ot.IsSaleTAX=1";

    private final static String QUERY_SYNCED_TAX_ORDERS =
            String.format(QUERY_SYNCED_TAX_ORDERS_FMT, "1", "");
    
    /**
     * Formatting puts a literal "%s" back into the select slot and a new %s after the tax-number
     * join, so the result still takes two arguments. It then keeps only the highest-rowid tax row
     * per OrderNo, and only when that row has Status<=9.
     */
    private final static String QUERY_IF_WE_HAVE_A_NEW_NUMBERS_FMT =
            String.format(QUERY_SYNCED_TAX_ORDERS_FMT, "%s", "inner join tblOutletOrderTAXNumber tn on tn.OrderNo=oh.OrderNo %s") +
            " and tn.Status<=9 and tn.rowid in(select max(rowid) from tblOutletOrderTAXNumber group by OrderNo)";

    /**
     * Column 0 counts latest tax rows that fail the new-synced check and column 1 counts those
     * that pass it; the empty second argument closes the extra join slot.
     */
    private final static String QUERY_IF_WE_HAVE_A_NEW_NUMBERS =
            String.format(QUERY_IF_WE_HAVE_A_NEW_NUMBERS_FMT,
                    "sum(case when not(" + SyncStatusFlag.qryIsNewSynced("tn.SyncStatus") + ") then 1 else 0 end)," +
                    "sum(case when " + SyncStatusFlag.qryIsNewSynced("tn.SyncStatus") + " then 1 else 0 end)", "");

    /**
     * Rows with Status above 9 are already left out of the counting query; this clears the
     * new-synced flag on them.
     */
    private final static String UPDATE_SYNCSTATUS_FOR_PROCESSED_RECORDS =
            "update tblOutletOrderTAXNumber set SyncStatus=0 where Status>9 and " + SyncStatusFlag.qryIsNewSynced("SyncStatus");

    /**
     * Keeps one NotificationManager and one fixed id, so each show replaces the earlier
     * notification and hide removes it.
     */
    private static class Notification {

        private static final int NOTIFICATION_ID = TAXNumbersMonitor.class.hashCode();

        /**
         * Fetched lazily in show, so hide does nothing until show has run once in this process.
         */
        private static NotificationManager mManager = null;

        public static void ShowReady(final Context context) {
            show(context, R.drawable.ic_salesworks_notification, context.getString(R.string.msg_tax_numbers_ready));
        }


        /**
         * Shows the same message string as ShowReady; it is used when new numbers are counted or
         * when an RPC has just imported some.
         */
        public static void ShowNewReady(final Context context) {
            show(context, R.drawable.ic_salesworks_notification, context.getString(R.string.msg_tax_numbers_ready));
        }
        
        public static void hide(final Context context) {
            if (mManager != null) {
                mManager.cancel(NOTIFICATION_ID);
            }
        }
        
        /**
         * Cancels any current notification first, then builds one that opens
         * TaxNumbersNotificationActivity. NEW_TASK is needed because the context here may not be
         * an activity, as on the loader threads.
         */
        private static void show(final Context context, final int iconId, final String message) {
            hide(context);
            Intent notificationIntent = new Intent(context, TaxNumbersNotificationActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent activity = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            android.app.Notification notification;
            String contentTitle = context.getResources().getString(R.string.app_name);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TAX_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(iconId)
                    .setColor(context.getResources().getColor(R.color._color_notification))
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(activity)
                    .setContentTitle(contentTitle)
                    .setContentText(message);
            notification = builder.build();

            // Assigning flags replaces any the builder set, leaving ongoing and no-clear, so the
            // user cannot swipe it away and only hide removes it.
            notification.flags = android.app.Notification.FLAG_ONGOING_EVENT | android.app.Notification.FLAG_NO_CLEAR;

            if (mManager == null) {
                mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns the XML built by the query below, or null. An aggregate over zero rows still yields
     * one row, but group_concat gives NULL and concatenation with NULL stays NULL, so getString
     * returns null.
     */
    public static String getOrdersForWhichNeedTaxNumber(ISQLiteDatabase db) {
        String msi = null;
        try (Cursor cursor = db.query(QUERY_FOR_WHICH_ORDERS_TAX_NUMBER_NEED)) {
            if (cursor.moveToFirst())
                msi = cursor.getString(0);
        }
        return msi;
    }

    /**
     * The LEFT JOIN with n.TAXNumber IS NULL keeps orders that have no tax-number row. For orders
     * 101 and 102 the result is "<orders><orderNo>101</orderNo><orderNo>102</orderNo></orders>".
     */
    private final static String QUERY_FOR_WHICH_ORDERS_TAX_NUMBER_NEED =
            "SELECT '<orders>'||group_concat('<orderNo>'||oh.OrderNo||'</orderNo>','')||'</orders>' " +
                    "FROM tblOutletCardH c, tblOutletOrderH oh, tblPayForms pf, tblOrderTypes ot " +
                    "LEFT JOIN tblOutletOrderTAXNumber n ON n.OrderNo = oh.OrderNo " +
                    "WHERE " + SyncStatusFlag.qryIsSyncedCommited("c.SyncStatus") + " " +
                    "AND oh.OLCard_Id=c.OLCard_Id AND pf.PayForm_Id=oh.PayForm_Id " +
                    "AND ot.OrderType=pf.OrderType AND ot.IsSaleTAX=1 AND n.TAXNumber IS NULL";

    /**
     * Requests the tax numbers of the open database in the background, as the "Get invoice numbers"
     * tile does.
     */
    public static void start(Context context) {
        // The thread fields are static, so if a loader thread is already running, startTread
        // returns at once and this new loader's queued name is never processed.
        TAXNumberLoader loader = new TAXNumberLoader();
        loader.addToDbList(MainDbProvider.getActiveDbName());
        loader.startTread(context);
    }

    /**
     * A running request cannot be cut off, so this is false while one runs (the synchronization
     * has to wait) and true when the monitor is idle.
     */
    public static boolean stop() {
        // Each thread clears its own field as its last step, so this turns true only after both
        // loops have exited.
        return TAXNumberLoader.mThread == null && TAXNumberLoader.mTaxThread == null;
    }

    public static void hideNotification(Context context) {
        Notification.hide(context);
    }

    /**
     * @return true if there are new or not yet processed tax numbers
     */
    public static boolean checkForNewNumbers(Context context) {
        // When the preference is off, the notification is left as it is and false is returned.
        if(Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get()) {
            // Runs before counting so that processed rows no longer carry the new-synced flag.
            MainDbProvider.execSQL(UPDATE_SYNCSTATUS_FOR_PROCESSED_RECORDS);
            try (Cursor cursor = MainDbProvider.query(QUERY_IF_WE_HAVE_A_NEW_NUMBERS)) {

                // The aggregate query normally returns a row even when nothing matches; SUM over
                // no rows is NULL, which getInt reads as 0, so the final else branch hides the
                // notification.
                if (cursor.moveToFirst()) {
                    int notUnProcessedNumbers = cursor.getInt(0);
                    int newNumbers = cursor.getInt(1);

                    // Example: counts 2 and 0 give no new numbers, so ShowReady is chosen and true
                    // is returned; counts 0 and 0 hide the notification and return false.
                    boolean mutableRecordsPresent = notUnProcessedNumbers + newNumbers > 0;

                    if (newNumbers > 0) {
                        Notification.ShowNewReady(context);
                    } else if (notUnProcessedNumbers > 0) {
                        Notification.ShowReady(context);
                    } else {
                        Notification.hide(context);
                    }

                    return mutableRecordsPresent;
                } else {
                    Notification.hide(context);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Each instance owns its own queue of database names, while the threads and flags are static
     * and shared by every instance.
     */
    public static class TAXNumberLoader {

        private static final String RPC_DB_ALIAS = "RPC";
        private static final int TIME_TO_WAIT = 60_000;
        private static final String TAG = TAXNumberLoader.class.getCanonicalName();
        /**
         * [OLCard_Id] is replaced by plain text substitution in isVisitDataUpload.
         */
        private static final String SQL_MARK_UPLOAD_CARD_H_AS_SYNC =
                "UPDATE tblOutletCardH " +
                        "SET SyncStatus = 0 " +
                        "WHERE OlCard_Id= [OLCard_Id] ";

        /**
         * Looks for the result table in the database attached under the rpc_tax alias.
         */
        private static final String SQL_HAS_RPC_RESULT_TABLE =
                "SELECT 1 " +
                        "FROM rpc_tax.sqlite_master " +
                        "WHERE type='table' " +
                        "AND name='[resultTableName]'";

        /**
         * Passed to queryForString, whose single string becomes the card id placed into
         * SQL_MARK_UPLOAD_CARD_H_AS_SYNC.
         */
        private static final String SQL_GET_OLCARD_ID_IN_RECEIVE_TABLE =
                "SELECT OlCard_id " +
                        "FROM [receivedTable] " +
                        "WHERE ErrorMessage " +
                        "ISNULL ";

        /**
         * Accessed only through the synchronized methods below, which lock this loader instance.
         */
        private final ArrayList<String> mDbList = new ArrayList<>();
        private static Thread mThread;
        private static Thread mTaxThread;
        private Context mContext;
        /**
         * Set when sendTaxRPC succeeds; while it is true, uploadVisitTaxData sends nothing until a
         * new visit clears it.
         */
        private static boolean mIsTAXRPCSent;

        /**
         * Cleared by startTaxTread and set in the sendRPC callback; the mTaxThread loop reads it
         * to decide whether to stop.
         */
        private static boolean isNewTaxNumberLoaded; // set when new tax numbers were loaded

        /**
         * Processes one queued database by path, using the preference stored in that database. The
         * name is dequeued when the preference is off, when no order needs a number, or when the
         * RPC succeeded and no order is left without a number. If anything throws, an error
         * notification is shown and the name stays queued for the next pass.
         */
        private void star(Context context, final String db) {
            ClientDbParams clientDbParams = new ClientDbParams(context, db);
            boolean needToRemoveFromDb = false;
            try (MainDbProvider.IConnection openMainDb = MainDbProvider.openMainDb(clientDbParams
                    .getMainDb().getAbsolutePath())) {
                Log.d(TAG, "getWritableDatabase: createFirstSyncTask" + ": dbPath: "
                        + clientDbParams.getMainDb());
                ISQLiteDatabase l_db = openMainDb.getDb();

                if (enableAcquireTaxNumbers(l_db)) {
                    String inXML = getOrdersForWhichNeedTaxNumber(l_db);

                    if (!TextUtils.isEmpty(inXML)) {
                        // The second query runs only if sendRPC returned true. Example: three
                        // orders are sent and two numbers come back, so one order still lacks a
                        // number and the database stays queued.
                        needToRemoveFromDb = sendRPC(context, db, l_db, inXML) &&
                                TextUtils.isEmpty(getOrdersForWhichNeedTaxNumber(l_db));
                    } else {
                        needToRemoveFromDb = true;
                    }
                } else {
                    needToRemoveFromDb = true;
                }
            } catch (Exception ex) {
                Notification.show(context, R.drawable._ic_notification_error, ex.getMessage());
                ex.printStackTrace();
            } finally {
                if(needToRemoveFromDb) {
                    removeFromDb(db);
                }
            }
        }

        /**
         * Requires both the tax-number and fast-sync preferences.
         */
        public void uploadVisitTaxData(Context context, boolean isNewVisit) {
            this.mContext = context;
            if (Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get() &&
                    Preferences.getObj().B_ENABLE_FAST_SYNC.get()) {

                // A new visit clears the sent flag so that a fresh RPC can go out; the assignment
                // always stores false here.
                if (mIsTAXRPCSent && isNewVisit) {
                    mIsTAXRPCSent = !isNewVisit;
                }

                String inXML = "";
                // If the main database is closed, the XML stays empty and sendTaxRPCStartTaxThread
                // does nothing.
                if (MainDbProvider.isOpened()) {
                    inXML = DbTaxNumberHelper.getXmlForSendDataForGetTaxNumber();
                }
                if (!mIsTAXRPCSent) {
                    if (isNetworkAvailable(context)) {
                        sendTaxRPCStartTaxThread(inXML);
                    }
                }
            }
        }

        private void sendTaxRPCStartTaxThread(String inXML) {
            if(!TextUtils.isEmpty(inXML)) {
                try {
                    ISQLiteDatabase db = MainDbProvider.getDb();
                    File file = new File(db.getPath());
                    // The derived name serves both as the RPC target and as the database that the
                    // polling thread passes to star.
                    String taxDbName = SettingsDbProvider.getDbName(file);

                    if (!TextUtils.isEmpty(inXML)) {
                        // Polling for numbers starts only after the visit data upload succeeds.
                        if (sendTaxRPC(mContext, taxDbName, db, inXML)) {
                            Log.d(TAG, "sendTaxRPC is success, call method for check new TAXNumber");
                            startTaxTread(mContext, taxDbName);
                        }
                    }
                } catch (Exception ex) {
                    Notification.show(mContext, R.drawable._ic_notification_error, ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        public synchronized void addToDbList(String dbName) {
            if (!mDbList.contains(dbName)) {
                mDbList.add(dbName);
            }
        }

        private synchronized void removeFromDb(String dbName) {
            mDbList.remove(dbName);
        }

        private synchronized int getDbListSize() {
            return mDbList.size();
        }

        private synchronized ArrayList<String> getDbList() {
            return mDbList;
        }

        /**
         * Starts nothing while either static thread is running.
         */
        public void startTread(final Context context) {
            if (mThread == null && mTaxThread == null) {
                mThread = new Thread(() -> {
                    while (true) {
                        // Works on a copy because star can remove names from mDbList, and removing
                        // from the list while iterating it would fail.
                        ArrayList<String> dbList = new ArrayList<>(getDbListSize());
                        dbList.addAll(getDbList());
                        for (String db : dbList) {
                            star(context, db);
                        }
                        // Sleeps and repeats while any name is still queued, and exits once the
                        // list is empty.
                        if (getDbListSize() > 0) {
                            waitTimeout(TIME_TO_WAIT);
                        } else {
                            break;
                        }
                    }
                    mThread = null;
                });
                mThread.start();
            }
        }

        /**
         * Only one polling thread runs at a time; the loaded flag is reset before it starts so an
         * earlier success cannot end it at once.
         */
        private void startTaxTread(Context context, String taxDbName) {
            if (mTaxThread == null) {
                isNewTaxNumberLoaded = false;
                mTaxThread = new Thread(() -> {
                    while (true) {
                        Log.d(TAG, "startTread: star(context, db)");
                        star(context, taxDbName);
                        // Once isNewTaxNumberLoaded is true, the loop runs star once and exits.
                        // It is set back to false each time a new polling thread starts.
                        if (!isNewTaxNumberLoaded) {
                            waitTimeout(TIME_TO_WAIT);
                        } else {
                            break;
                        }
                    }
                    mTaxThread = null;
                });
                mTaxThread.start();
            }
        }

        /**
         * Interruption is only logged, so the calling loop goes on to its next pass.
         */
        private void waitTimeout(long timeout) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * check if user has enabled acquiring taxNumbers
         *
         * @return true if user has enabled acquiring taxNumbers
         */
        private boolean enableAcquireTaxNumbers(ISQLiteDatabase db) {
            // The default applies when the given database has no row for this preference, so each
            // queued database follows its own stored setting.
            boolean out = Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.mDefaultValue;
            try (Cursor cursor = db.query("SELECT PrefValue FROM tblPreferences WHERE Pref_id="
                    + Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.Id)) {
                if (cursor != null && cursor.moveToFirst())
                    out = cursor.getInt(0) != 0;
                return out;
            }
        }

        /**
         * send RPC request to the server with orders for which we need taxNumber
         *
         * @param context      the context in which the work is running
         * @param dbPath       name of the database
         * @param db           the opened database
         * @param inXML        xml with orderNo for which we need taxNumber
         * @throws Exception   exception which happened while sending RPC
         */
        private boolean sendRPC(Context context, String dbPath, ISQLiteDatabase db, String inXML) throws Exception {
            // The callback returns true only when a result file came back and doExp found and
            // imported the result table named after the RPC id. It then also shows the new-numbers
            // notification and sets the flag that stops the polling loop.
            return RPC.getTaxNumbersForOrders(getShardId(db), inXML)
                    .execute(context, dbPath, (rpc_tax, rpc_tax_result) -> {
                        if (rpc_tax_result != null && doExp(rpc_tax_result, db, rpc_tax.id.name())) {
                            Notification.ShowNewReady(context);
                            isNewTaxNumberLoaded = true;
                            return true;
                        }
                        return false;
                    });
        }

        private boolean sendTaxRPC(Context context, String dbPath, ISQLiteDatabase db, String xml) throws Exception {
            return RPC.sendTaxNumbersInfo(xml)
                    .execute(context, dbPath, (rpc_tax, rpc_tax_result) -> {
                        if (rpc_tax_result != null && isVisitDataUpload(rpc_tax_result, db, rpc_tax.id.name())) {
                            mIsTAXRPCSent = true;
                            return true;
                        }
                        return false;
                    });
        }

        /**
         * Returns 0 when tblMobileModuleUser has no row.
         */
        private int getShardId(ISQLiteDatabase db) {
            int id = 0;
            try (Cursor cursor = db.query("select shardId from tblMobileModuleUser")) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                return id;
            }
        }

        /**
         * Attaches the result file under the RPC alias and checks its sqlite_master for a table
         * named after the RPC id. If the table exists, its rows are copied into
         * tblOutletOrderTAXNumber with SyncStatus 8 and SyncSessNo null, and REPLACE overwrites
         * rows that conflict on a unique key. The file is detached afterwards.
         */
        private boolean doExp(File rpc_tax_result, ISQLiteDatabase writableDatabase, String resultTableName) {
            boolean ins = false;
            writableDatabase.execSQL("ATTACH DATABASE '"+rpc_tax_result.getAbsolutePath()+"' as '" + RPC_DB_ALIAS + "' KEY '' ");
            try (Cursor cursor = writableDatabase
                    .query("SELECT count(*) FROM " + RPC_DB_ALIAS + ".sqlite_master WHERE name='" + resultTableName + "'")) {
                if (cursor.moveToFirst()) {
                    ins = cursor.getInt(0) > 0;
                    if (ins) {
                        writableDatabase
                                .execSQL("REPLACE INTO tblOutletOrderTAXNumber (OrderNo, TAXNumber, TAXDate, Status, SyncStatus, SyncSessNo) " +
                                        "SELECT OrderNo, TAXNumber, TAXDate, Status, " +
                                        "8" +
                                        ", null FROM " + RPC_DB_ALIAS + "." + resultTableName);
                    }
                }
            }
            writableDatabase.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
            return ins;
        }

        /**
         * Inside one transaction, checks for the result table and, if present, sets SyncStatus 0
         * on the card whose id queryForString returns from rows with a null ErrorMessage. The
         * transaction is committed even when the table is absent, and the database is always
         * detached afterwards. The error message is only logged, and true means the card update
         * ran.
         */
        private boolean isVisitDataUpload(File rpcResultFile, ISQLiteDatabase dbWrite, String resultTableName) {
            boolean isVisitDataUpload = false;
            String errorMessage = null;
            if (rpcResultFile != null) {
                dbWrite.execSQL("ATTACH DATABASE '" + rpcResultFile.getAbsolutePath()
                        + "' as 'rpc_tax' KEY '' ");
                dbWrite.beginTransaction();
                try {
                    String receivedTable = "rpc_tax." + resultTableName;

                    boolean hasResultTable;
                    try (Cursor cursor = dbWrite.query(SQL_HAS_RPC_RESULT_TABLE.replace(
                            "[resultTableName]", resultTableName))) {
                        hasResultTable = cursor.moveToFirst();
                    }
                    if (hasResultTable) {
                        String query = SQL_MARK_UPLOAD_CARD_H_AS_SYNC.replace("[OLCard_Id]",
                                dbWrite.queryForString(SQL_GET_OLCARD_ID_IN_RECEIVE_TABLE.replace("[receivedTable]", receivedTable)));
                        dbWrite.execSQL(query);
                        Log.d(TAG, "isVisitDataUpload: is success");
                        isVisitDataUpload = true;
                    } else {
                        errorMessage = "RPC result database absent";
                    }
                    dbWrite.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally {
                    dbWrite.endTransaction();
                    dbWrite.execSQL("DETACH DATABASE 'rpc_tax'");
                }
            } else {
                errorMessage = "RPC server response file absent";
            }
            Log.d(TAG, "isVisitTAXDataRPCUpload error message: " + errorMessage);
            return isVisitDataUpload;
        }

        /**
         * Counts as available only with an active network using Wi-Fi, cellular, Ethernet or
         * Bluetooth transport; a null network or null capabilities gives false.
         */
        private boolean isNetworkAvailable(Context mContext) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            );
        }
    }

}
