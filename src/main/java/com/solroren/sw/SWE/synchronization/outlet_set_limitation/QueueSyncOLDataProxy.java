/*
 * Sends the checked outlet filter subjects to the sync server as a remote call and merges the
 * server's answer into the local outletFilterSubjects table. sendRequest decides from the request
 * type and the table's isChanged flags what to send, and pads the parameters to a fixed count. It
 * then starts an AsyncTask that connects with the sync client and receives the answer as a
 * database file. The task attaches that file and copies subject rows into the local table, reading
 * the outlet counts from a marker row. On the main thread, the task clears the isChanged flags and
 * reports the result to the proxy's listener.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWSync.rest_sync.data.RestSyncRequestParams;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.utils.DbUtils;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncClient;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import org.apache.commons.lang3.ArrayUtils;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.SqlCommand;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class QueueSyncOLDataProxy extends OLDataProxy
{
    // Schema name under which the response database is attached, so its tables are addressed as
    // RPC.<table>.
    private static final String ALIAS = "RPC";

    private Context mContext;
    private final String serverHost;
    private final int serverPort;

    // Host and port are read once, from the sync settings of the database that DbList reports as
    // active, and are then fixed for this proxy.
    public QueueSyncOLDataProxy(Context context)
    {
        mContext = context;
        DbList dbList = new DbList(mContext);
        DbSyncSettings syncConnectionSettings = DbSyncSettings.get(dbList.getActive());
        serverHost = syncConnectionSettings.host;
        serverPort = syncConnectionSettings.port;
    }

    @Override
    public void sendRequest(int requestType, @Nullable int[] requestedSubjectTypes)
    {
        RestSyncRequestParams params = new RestSyncRequestParams("checkOutletCountForQueueSync");
        // The request type is the first parameter, so a count below 2 later means no subject
        // string has been added yet.
        params.put(requestType);
        boolean doNothing = true;
        boolean sendChecked = false;

        // Types 0 and 1 rebuild the filter table instead of sending the current selection.
        if (requestType == 0 || requestType == 1)
        {
            DbBase.executeBlock(new SqlCommand(SQL_RECREATE_FILTER_TABLE));
            doNothing = false;
        }
        else
        {
            // The EXISTS clause returns checked rows only if at least one row is marked changed;
            // an unchanged selection returns no rows and is not sent.
            String sql = "SELECT subjType, subjId FROM outletFilterSubjects WHERE EXISTS(SELECT 1 FROM outletFilterSubjects " +
                    "WHERE isChanged) AND isChecked ORDER BY subjType, subjId";
            Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sql)));
            if (cursor.moveToFirst())
            {
                StringBuilder sb = new StringBuilder();
                int prevSubjectType = -1;
                do
                {
                    int subjectType = cursor.getInt(0);
                    String subjectId = cursor.getString(1);
                    // Rows are sorted by type, so ids are grouped per type; for example, rows
                    // (1,a), (1,b), (3,x) build "1=a", then ",b", then ";3=x", and the closing ';'
                    // gives "1=a,b;3=x;".
                    if (prevSubjectType != subjectType)
                    {
                        if (prevSubjectType != -1)
                            sb.append(';');

                        sb.append(subjectType).append("=").append(subjectId);
                        prevSubjectType = subjectType;
                    }
                    else
                        sb.append(",").append(subjectId);
                } while (cursor.moveToNext());
                sb.append(';');
                params.put(sb.toString());
                doNothing = false;
                sendChecked = true;
            }
            cursor.close();

            // This constant is sent as the subject parameter only when nothing was checked and no
            // subject types were requested.
            if (params.getCount() < 2 && ArrayUtils.isEmpty(requestedSubjectTypes))
            {
                params.put("255=0;");
                doNothing = false;
            }
        }

        // An empty string fills the subject slot when needed, so the requested types are always
        // the third parameter; for example, types {2, 5} give "2,,;5,,;".
        if (requestedSubjectTypes != null && requestedSubjectTypes.length > 0)
        {
            if (params.getCount() < 2)
                params.put("");
            StringBuilder sb = new StringBuilder();
            for (int subjectType : requestedSubjectTypes)
                sb.append(subjectType).append(",,;");

            params.put(sb.toString());
            doNothing = false;
        }

        // A request that has nothing to send reports success at once, with null counts and no
        // message.
        if (doNothing)
            onRequestListener.onRequestFinish(true, null, null, null);
        else
        {
            onRequestListener.onRequestStart();

            // The call is always sent with at least 4 parameters; missing ones are empty strings.
            if (params.getCount() < 4)
            {
                int addParams = 4 - params.getCount();
                for (int i = 0; i < addParams; i++)
                    params.put("");
            }

            CheckOutletCountRPC rpc = new CheckOutletCountRPC(this);
            // The task clears the isChanged flags after success only when changed selections were
            // actually sent.
            rpc.mSendChecked = sendChecked;
            rpc.execute(params, serverHost, serverPort, mContext);
        }
    }

    private static class CheckOutletCountRPC extends AsyncTask<Object, Void, Result>
    {
        /*package*/ WeakReference<QueueSyncOLDataProxy> mObject;
        boolean mSendChecked = false;

        CheckOutletCountRPC(QueueSyncOLDataProxy object)
        {
            mObject = new WeakReference<>(object);
        }

        @Override
        protected Result doInBackground(Object... params)
        {
            Result result = new Result();
            // The argument order must match the execute call in sendRequest: params, host, port,
            // context.
            RestSyncRequestParams rpcParams = (RestSyncRequestParams)params[0];
            String host = (String)params[1];
            int port = (Integer)params[2];
            Context context = (Context)params[3];

            SyncClient sc = null;
            File rpcResponse = null;
            try
            {
                sc = initSyncClient(context, host, port);
                ClientDbParams clientDbParams = new ClientDbParams(context, sc.getDbName());
                rpcResponse = clientDbParams.getRpcFile();

                // A leftover file from an earlier call is removed before the response is written
                // to the same path.
                if (rpcResponse.exists())
                    rpcResponse.delete();

                sc.connect();

                // The export runs only when startRPC returns true; otherwise the result has no
                // exception and null counts.
                if (sc.startRPC(rpcResponse, rpcParams.dataToByteArray()))
                    doExport(result, context, rpcResponse, rpcParams.getMessage());
            }
            catch (Exception e)
            {
                // Any failure, including one during the export, is carried to onPostExecute
                // through result.ex instead of being thrown.
                result.ex = e;
                e.printStackTrace();
            }
            finally
            {
                // The response file and the client are released on every path, after a success as
                // well as after a failure.
                if (rpcResponse != null)
                    rpcResponse.delete();

                if (sc != null)
                    try
                    {
                        sc.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result)
        {
            boolean isSuccessful = result.ex == null;
            // Clearing the flags after success makes the EXISTS check in sendRequest send nothing
            // until the selection changes again.
            if (isSuccessful && mSendChecked)
                DbBase.execute(new SqlCommand("UPDATE outletFilterSubjects SET isChanged=0 WHERE isChanged!=0"));

            // The database update above runs even if the proxy has been collected; only the
            // listener call depends on it.
            QueueSyncOLDataProxy obj = mObject.get();
            if (obj != null)
            {
                if (isSuccessful)
                    obj.onRequestListener.onRequestFinish(isSuccessful, result.outletsToSync, result.outletsAllowed,
                        null);
                else
                    obj.onRequestListener.onRequestFinish(isSuccessful, result.outletsToSync, result.outletsAllowed,
                        ifnull(result.ex.getLocalizedMessage(), "Input/output error occurred."));
            }
        }

        private SyncClient initSyncClient(Context context, String host, int port) throws SyncException, MalformedURLException, java.net.URISyntaxException
        {
            DbList list = new DbList(context);
            String dbName = list.getActive();

            String[] addrPref = Protocols.splitAddr(host);
            Protocols protocol;
            if (addrPref.length > 1)
                protocol = Protocols.fromStr(addrPref[1]);
            else
                protocol = Protocols.values()[0];
            SyncClient.ServerParams serverParams = new SyncClient.ServerParams(
                    new Url(protocol.name().toLowerCase(java.util.Locale.ROOT) + "://" + addrPref[0] + ":" + port));

            // The second argument is false only for HTTPS and true for every other protocol.
            com.solroren.sw.general.queue_sync.sync.SecurityManager sm =
                    new com.solroren.sw.general.queue_sync.sync.SecurityManager(context, protocol == Protocols.HTTPS ? false : true);
            SyncClient.SyncParams sp = new SyncClient.SyncParams(serverParams, sm, dbName, ClientGenerated.mAppVersion);

            return SyncClient.getInstance(context, sp);
        }

        private String ifnull(@Nullable String value, String defaultValue)
        {
            return value != null ? value : defaultValue;
        }

        private void doExport(Result result, Context context, File rpcResponse, String procedureId)
                throws DbIncorrectVersionException, DbOpenErrorException
        {
            // The response file is opened on its own just to list its tables, and it is
            // disconnected before it is attached to the main database.
            DbEngine db = DbUtils.openCustomDatabase(rpcResponse.getAbsolutePath(), null);
            if (db == null)
                throw new DbOpenErrorException("cannot open " + rpcResponse.getAbsolutePath());
            StringBuilder sql = null;
            String sqlStr;
            String[] tbls;
            try
            {
                tbls = getTables(db, procedureId);
            }
            finally
            {
                db.dbDisconnect();
            }

            // A null table list means no table matched, so nothing is imported and both counts
            // stay null.
            if (tbls != null)
            {
                for(int i = 0; i < tbls.length; i++)
                {
                    if (sql == null)
                    {
                        sql = new StringBuilder();
                        // Every matching table is combined with UNION ALL, so each table must have
                        // these six columns.
                        sql.append(" SELECT msgType, subjId, subjLevel, parentId, isChecked, subjName FROM " + ALIAS + "." + quoteIdentifier(tbls[i]));
                    }
                    else
                        sql.append(" UNION ALL SELECT msgType, subjId, subjLevel, parentId, isChecked, subjName FROM " + ALIAS + "." + quoteIdentifier(tbls[i]));
                }

                sqlStr = "SELECT export.msgType, export.subjId, export.subjLevel, export.parentId, export.isChecked, export.subjName FROM (" + sql.toString() + ") export ";

                // The response file is attached under ALIAS, so one statement can copy its rows
                // into the local table.
                DbBase.execute("ATTACH DATABASE '" + rpcResponse.getAbsolutePath() + "' as '" + ALIAS +"'");
                Cursor cursor = null;
                try
                {
                    // Rows with msgType 0 or above are real subjects, and msgType goes into
                    // subjType; REPLACE overwrites rows that conflict with existing ones.
                    DbBase.execute("REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, parentId, isChecked, subjName) [exportValue] ".replace("[exportValue]", sqlStr + "WHERE export.msgType >= 0 "));

                    // A row with msgType -1 carries the counts in subjName as "toSync,allowed";
                    // for example, "120,100" gives 120 outlets to sync and 100 allowed. If there
                    // are several such rows, the last one wins.
                    cursor = DbBase.open(sqlStr + "WHERE export.msgType = -1");
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            String[] tokens = cursor.getString(cursor.getColumnIndex("export.subjName")).split(",");
                            result.outletsToSync = Integer.valueOf(tokens[0]);
                            result.outletsAllowed = Integer.valueOf(tokens[1]);
                        }while(cursor.moveToNext());
                    }
                }
                finally
                {
                    // Detach runs even when the import fails, so the alias is free for the next
                    // call.
                    DbBase.execute("DETACH DATABASE '" + ALIAS + "'");
                    if (null != cursor)
                        cursor.close();
                }
            }
        }

        private static String quoteIdentifier(String name)
        {
            // Wraps the name in double quotes and doubles any inner quote; for example, a"b
            // becomes "a""b".
            return "\"" + name.replace("\"", "\"\"") + "\"";
        }

        private String[] getTables(DbEngine db, String procedureId)
        {
            String[] tbls = null;
            String sql = "SELECT tbl_name FROM SQLITE_MASTER WHERE tbl_name like '%" + procedureId + "%'";
            Cursor cursor = null;
            try
            {
                cursor = db.openCursor(new CursorOrder(new SqlCommand(sql)));
                if (cursor.moveToFirst())
                {
                    // Returns null when no table matches; otherwise the array holds one name per
                    // row, in cursor order.
                    tbls = new String[cursor.getCount()];
                    for (int i = 0; i < tbls.length; i++)
                    {
                        tbls[i] = cursor.getString(0);
                        cursor.moveToNext();
                    }
                }
            }
            finally
            {
                if (null != cursor)
                    cursor.close();
            }
            return tbls;
        }
    }

    // Holds the task's outcome; the counts stay null unless a marker row was read.
    private static class Result
    {
        Integer outletsToSync;
        Integer outletsAllowed;
        Exception ex;
    }
}
