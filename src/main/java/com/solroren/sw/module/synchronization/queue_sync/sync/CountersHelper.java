/*
 * Sends a pending canceled-visit counter to the server and copies user counter ranges from the
 * server into the main database, in each case through an RPC. Each RPC result arrives as a
 * database file. The code attaches that file under an alias, reads the named table inside a
 * transaction, then ends the transaction and detaches the file. sendCanceledVisitCounter acts only
 * when the main database is open, a network is up and the pending counter is above zero.
 * updateCounters opens its own main-database connection and calls the server only when a positive
 * shard id is stored.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.util.Locale;

public class CountersHelper {

    private static final String TAG = "CountersHelper";
    private static final String SQL_GET_SHARD_ID = "SELECT ShardId FROM tblMobileModuleUser";
    private static final String RPC_DB_ALIAS = "RPC";
    /**
     * Twelve columns in a fixed order of min, current and max for each of four counters;
     * exportResults reads them by index 0 to 11, so the order must not change. The [export_table]
     * placeholder is replaced with the alias-qualified RPC table name.
     */
    private static final String SQL_RPC_COUNTERS = "SELECT OLCardMinValue, OLCardCurrentValue, OLCardMaxValue, OrderNoMinValue, " +
            "OrderNoCurrentValue, OrderNoMaxValue, OutletMinValue, OutletCurrentValue, OutletMaxValue, " +
            "WOrderRequestMinValue, WOrderRequestCurrentValue, WOrderRequestMaxValue FROM [export_table] ";
    /**
     * Uses the placeholder spelling [exportTable], which sendCounterRPC replaces; it differs from
     * the one in SQL_RPC_COUNTERS.
     */
    private static final String SQL_CURRENT_COUNTER = "SELECT OLCardCurrentValue FROM [exportTable]";

    public void sendCanceledVisitCounter(Context context) {
        if (MainDbProvider.isOpened()) {
            if (isNetworkConnected(context)) {
                // This is the value still waiting to be sent; zero or less means there is nothing
                // pending.
                final long canceledVisitCounter = Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT_TO_SEND.get();
                if (canceledVisitCounter > 0) {
                    try {
                        final ISQLiteDatabase db = MainDbProvider.getDb();
                        // The network id name passed to the RPC comes from the file of the
                        // currently open main database.
                        File curDbFile = new File(db.getPath());
                        sendCounterRPC(context, SettingsDbProvider.getDbName(curDbFile), db, canceledVisitCounter);
                    } catch (Exception e) {
                        // Failures are only printed, so the pending counter stays set and a later
                        // call sends it again.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Sends the counter and compares the server's stored value with the local one in the callback.
     */
    private void sendCounterRPC(Context context, String networkIdName, ISQLiteDatabase db, long currentCanceledVisitCounter) throws Exception {
        RPC.sendCanceledVisitCounterRpc(currentCanceledVisitCounter).
                execute(context, networkIdName, (rpc, file) -> {
                    // A null file means no result came back, so neither preference is touched.
                    if (file != null) {
                        // Attaching the result file lets its table be queried as RPC_COUNTERS.<rpc
                        // id name> over the same connection.
                        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as 'RPC_COUNTERS' KEY '' ");
                        db.beginTransaction();
                        try {
                            final Preferences prefs = Preferences.getObj();
                            String exportTable = "RPC_COUNTERS" + "." + rpc.id.name();
                            final long currentCounter = prefs.L_COUNTER_OF_CANCELED_VISIT.get();
                            long counterFromCDB = db.queryForLong(SQL_CURRENT_COUNTER.replace("[exportTable]", exportTable));
                            Log.d(TAG, "counterInMbd = " + currentCounter + ", \n counterFromCDB = " + counterFromCDB);

                            // Equal values mean the server holds the local count. A higher server
                            // value replaces the local one: local 5 and server 7 make local 7, and
                            // both cases clear the pending value. A lower server value, such as
                            // local 5 and server 3, leaves pending unchanged and sends again.
                            if (currentCounter == counterFromCDB) {
                                prefs.L_COUNTER_OF_CANCELED_VISIT_TO_SEND.set(0L);
                            } else if (counterFromCDB > currentCounter) {
                                prefs.L_COUNTER_OF_CANCELED_VISIT.set(counterFromCDB);
                                prefs.L_COUNTER_OF_CANCELED_VISIT_TO_SEND.set(0L);
                            } else {
                                sendCanceledVisitCounter(context);
                            }
                            // Reached only when no step throws; otherwise endTransaction rolls
                            // back.
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The transaction must end before DETACH, because SQLite refuses to
                            // detach a database while a transaction is open.
                            db.endTransaction();
                            db.execSQL("DETACH DATABASE 'RPC_COUNTERS'");
                        }
                    }
                    return null;
                });
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Also true while a connection is still being set up, not only once it is established.
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    void updateCounters(Context context, String oneNetDb) {
        ClientDbParams parms = new ClientDbParams(context, oneNetDb);
        // Try-with-resources closes this connection even when the RPC throws.
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(parms.getMainDb().getAbsolutePath())) {
            final ISQLiteDatabase db = connection.getDb();
            int shardID = getShardId(db);
            // A result of 0 means no user row or no shard assigned, so no request is made.
            if (shardID > 0) {
                sendGetUserCountersRPC(context, oneNetDb, db, shardID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ShardId from the first row, or 0 when the cursor is null or empty.
     */
    private int getShardId(ISQLiteDatabase db) {
        int shardId = 0;
        try (Cursor c = db.query(SQL_GET_SHARD_ID)) {
            if (c != null && c.moveToFirst()) {
                shardId = c.getInt(0);
            }
        }
        return shardId;
    }

    private void sendGetUserCountersRPC(Context context, String oneNetDb, ISQLiteDatabase db, int shardID) throws Exception {
        RPC.getUserCounters(shardID).execute(context, oneNetDb, (rpc, file) -> {
            if (file != null) {
                // The RPC id name is used as the table name inside the attached result file.
                exportResults(file, db, rpc.id.name());
            }
            return null;
        });
    }

    private void exportResults(File file, ISQLiteDatabase db, String rpcName) {
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try {
            // With the RPC_DB_ALIAS constant this gives "RPC.<rpcName>".
            String exportTable = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, rpcName);
            try (Cursor c = db.query(SQL_RPC_COUNTERS.replace("[export_table]", exportTable))) {
                // Only the last row is used when the result holds several; with no rows, neither
                // table is updated.
                if (c != null && c.moveToLast()) {
                    // Update tblMobileModuleUser
                    db.execSQL("UPDATE tblMobileModuleUser " +
                            "SET OLCardMinValue = " + c.getLong(0) + ", OLCardCurrentValue = " + c.getLong(1) + ", OLCardMaxValue = " + c.getLong(2) +
                            ", OrderNoMinValue = " + c.getLong(3) + ", OrderNoCurrentValue = " + c.getLong(4) + ", OrderNoMaxValue = " + c.getLong(5) +
                            ", OutletMinValue = " + c.getLong(6) + ", OutletCurrentValue = " + c.getLong(7) + ", OutletMaxValue = " + c.getLong(8) +
                            ", WOrderRequestMinValue = " + c.getLong(9) + ", WOrderRequestCurrentValue = " + c.getLong(10) + ", WOrderRequestMaxValue = " + c.getLong(11));
                    // Update tmpMobileModuleUser
                    db.execSQL("UPDATE tmpMobileModuleUser " +
                            "SET OLCardMinValue = " + c.getLong(0) + ", OLCardCurrentValue = " + c.getLong(1) + ", OLCardMaxValue = " + c.getLong(2) +
                            ", OrderNoMinValue = " + c.getLong(3) + ", OrderNoCurrentValue = " + c.getLong(4) + ", OrderNoMaxValue = " + c.getLong(5) +
                            ", OutletMinValue = " + c.getLong(6) + ", OutletCurrentValue = " + c.getLong(7) + ", OutletMaxValue = " + c.getLong(8) +
                            ", WOrderRequestMinValue = " + c.getLong(9) + ", WOrderRequestCurrentValue = " + c.getLong(10) + ", WOrderRequestMaxValue = " + c.getLong(11));
                }
            }
            // Both UPDATE statements commit together or not at all.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Detaches after the transaction ends, for the same reason as in sendCounterRPC.
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }
}
