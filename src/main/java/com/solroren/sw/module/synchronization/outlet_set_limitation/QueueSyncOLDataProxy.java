/*
 * Encodes the checked outlet-filter subjects and any new subject ids into a request, runs it as an
 * RPC on a background task, and imports the tables it returns into outletFilterSubjects.
 * sendRequest builds the encoded strings and either reports success right away when there is
 * nothing to send, or calls onRequestStart and launches CheckOutletCountRPC. The task attaches the
 * returned file as a database, copies its subject rows, reads the outlet counts from a special
 * row, detaches it, and passes the counts or error to onRequestListener on the UI thread.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.lang3.ArrayUtils;

public class QueueSyncOLDataProxy extends OLDataProxy {
    private static final String ALIAS = "RPC";

    /**
     * Carries the two counts, or the exception, from the background thread to onPostExecute.
     */
    private static class Result {
        Integer outletsToSync;
        Integer outletsAllowed;
        Exception ex;
    }

    private Context mContext;
    private final String dbName;

    public QueueSyncOLDataProxy(Context context) {
        mContext = context;
        dbName = MainDbProvider.getActiveDbName();
    }


    @Override
    public void sendRequest(int subjectType, int subjectIds[]) {
        String s = "";
        boolean isEmptyTable = false;
        boolean sendChecked = false;

        // Types 0 and 1 recreate the filter table and send an empty subject string; other types
        // encode the checked rows.
        if (subjectType == 0 || subjectType == 1) {
            MainDbProvider.execBlock(SQL_RECREATE_FILTER_TABLE);
        } else {
            // The EXISTS clause returns checked rows only when at least one row is marked changed;
            // otherwise the cursor is empty and isEmptyTable is set.
            try (Cursor c = MainDbProvider.query("SELECT subjType, subjId FROM outletFilterSubjects" +
                    " WHERE EXISTS(SELECT 1 FROM outletFilterSubjects WHERE isChanged) AND isChecked ORDER BY subjType, subjId")) {

                if (c.moveToFirst()) {
                    sendChecked = true;
                    StringBuilder sb = new StringBuilder();
                    int curType = -1;

                    do {
                        int type = c.getInt(0);
                        String id = c.getString(1);

                        // Rows are grouped by type. For example (3,a), (3,b), (5,c) encode as
                        // "3=a,b;5=c;": the first row of a type starts "type=id", and later ids of
                        // that type are appended after commas.
                        if (curType != type) {
                            if (curType != -1)
                                sb.append(';');
                            curType = type;

                            sb.append(type);
                            sb.append("=");
                            sb.append(id);
                        } else {
                            sb.append(",");
                            sb.append(id);
                        }
                    } while (c.moveToNext());

                    sb.append(';');
                    s = sb.toString();
                } else {
                    isEmptyTable = true;
                }
            }

            // The fallback also clears isEmptyTable, so a request still goes out for this type.
            if (s.length() == 0 && ArrayUtils.isEmpty(subjectIds)) {
                s = "255=0;"; // if nothing assigned, assign empty subject
                isEmptyTable = false;
            }
        }

        String newChannels = "";
        if (!ArrayUtils.isEmpty(subjectIds)) {
            StringBuilder newChannelsBuilder = new StringBuilder();
            // Each id is followed by ",,;", so {4, 9} becomes "4,,;9,,;".
            for (int subjectId : subjectIds) {
                newChannelsBuilder.append(subjectId);
                newChannelsBuilder.append(",,;");
            }
            newChannels = newChannelsBuilder.toString();
            isEmptyTable = false;
        }

        // With nothing to send, the listener gets success with null counts and no RPC is started.
        if (isEmptyTable) {
            onRequestListener.onRequestFinish(true, null, null, null);
        } else {
            onRequestListener.onRequestStart();
            try {
                CheckOutletCountRPC checkOutletCountRPC = new CheckOutletCountRPC(this);
                checkOutletCountRPC.mSendChecked = sendChecked;
                // If building the RPC throws IOException, the trace is printed and no
                // onRequestFinish follows the onRequestStart above.
                checkOutletCountRPC.execute(RPC.checkOutletCountForQueueSync(subjectType, s, newChannels), dbName, mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static class CheckOutletCountRPC extends AsyncTask<Object, Void, Result> {
        /**
         * A weak reference, so the running task does not keep the proxy alive; if it has been
         * collected, no listener is called.
         */
        WeakReference<QueueSyncOLDataProxy> proxyRef;
        boolean mSendChecked = false;


        CheckOutletCountRPC(QueueSyncOLDataProxy impl) {
            proxyRef = new WeakReference<>(impl);
        }

        @Override
        protected Result doInBackground(Object... params) {
            Result result = new Result();
            // The parameter order must match the execute call in sendRequest: RPC, database name,
            // context.
            RPC rpc = (RPC) params[0];
            String dbName = (String) params[1];
            Context context = (Context) params[2];
            try {
                // The RPC hands the exporter and downloaded file to this callback; any exception
                // raised here or by the RPC ends up in result.ex.
                rpc.execute(context, dbName, (rpcExporter, file) -> {
                    doExport(result, context, file, rpcExporter.id.name());
                    return null;
                });
            } catch (Exception e) {
                result.ex = e;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            boolean isOk = result.ex == null;

            // isChanged is cleared only after a successful request that actually sent checked
            // rows, and this runs even when the proxy has been collected.
            if (isOk && mSendChecked) {
                MainDbProvider.execSQL("UPDATE outletFilterSubjects SET isChanged=0 WHERE isChanged!=0");
            }

            QueueSyncOLDataProxy impl = proxyRef.get();
            if (impl != null) {
                if (isOk) {
                    impl.onRequestListener.onRequestFinish(true, result.outletsToSync, result.outletsAllowed, null);
                } else {
                    // Falls back to a fixed message when the exception has no localized message.
                    impl.onRequestListener.onRequestFinish(false, result.outletsToSync, result.outletsAllowed,
                            ifnull(result.ex.getLocalizedMessage(), "Input/output error occurred."));
                }
            }
        }

        private void doExport(Result result, Context context, File file, String exportId) {
            // The file is attached under the RPC alias, so the table names below are read from it;
            // the finally block detaches it even after an early return or an exception.
            MainDbProvider.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + ALIAS + "' KEY '' ");
            try {
                String[] tables = getTables(exportId);
                // No matching tables means nothing is imported and both counts stay null.
                if (tables == null) return;

                StringBuilder unionsSql = new StringBuilder();
                // Every export table is read with the same seven columns and joined with UNION
                // ALL, keeping duplicate rows.
                for (int i = 0; i < tables.length; ++i) {
                    if (i == 0) {
                        unionsSql.append(" SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM " + ALIAS + ".[" + tables[i] + "]");
                    } else {
                        unionsSql.append(" UNION ALL SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM " + ALIAS + ".[" + tables[i] + "]");
                    }
                }

                String sql = "SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM (" +
                        unionsSql.toString() + ") export ";


                // Rows with msgType >= 0 are copied, with msgType stored as subjType; rows that
                // conflict with an existing key replace it.
                String doExport = "REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName) [exportValue] ".replace("[exportValue]", sql + "WHERE msgType >= 0 ");

                MainDbProvider.execSQL(doExport);

                // Rows with msgType -1 hold the counts as "toSync,allowed" in subjName, e.g.
                // "120,100" gives 120 and 100; if there are several such rows, the last one read
                // wins.
                try (Cursor cursor1 = MainDbProvider.query(sql + "WHERE msgType = -1")) {
                    while (cursor1.moveToNext()) {
                        String[] resultList = (cursor1.getString(cursor1.getColumnIndex("subjName"))).split(",");
                        result.outletsToSync = Integer.valueOf(resultList[0]);
                        result.outletsAllowed = Integer.valueOf(resultList[1]);
                    }
                }
            } finally {
                MainDbProvider.execSQL("DETACH DATABASE '" + ALIAS + "'");
            }
        }

        /**
         * Returns the names of the attached tables whose name contains exportId, or null when none
         * match.
         */
        private String[] getTables(String exportId) {
            String[] tables = null;
            try (Cursor c = MainDbProvider.query("SELECT tbl_name FROM " + ALIAS + ".SQLITE_MASTER " +
                    "WHERE tbl_name like '%" + exportId + "%'")) {

                if (c.moveToFirst()) {
                    tables = new String[c.getCount()];
                    for (int i = 0; i < tables.length; i++) {
                        tables[i] = c.getString(0);
                        c.moveToNext();
                    }
                }
            }
            return tables;
        }

        private String ifnull(String value, String other) {
            if (value == null) return other;
            return value;
        }
    }
}
