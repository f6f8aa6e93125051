/*
 * Does the same outlet-count request as the queue-sync variant, but through RestSync, which
 * streams the answer back field by field. sendRequest builds the parameters, opens a database
 * transaction and starts the request. onElementAvailable builds each row from successive column
 * callbacks in the item fields and writes it when subjName arrives. onFinish commits the
 * transaction only on success, clears the isChanged flags when selections were sent, and reports
 * the counts to the listener.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWSync.rest_sync.RestSync;
import com.solroren.sw.SWSync.rest_sync.RestSyncSender;
import com.solroren.sw.SWSync.rest_sync.data.RestSyncRequestParams;
import com.solroren.sw.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.sw.core.db.collection.DbBase;

import org.apache.commons.lang3.ArrayUtils;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class SWSyncOLDataProxy extends OLDataProxy implements RestSync.IRestSyncEventHandler
{
    private RestSync syncClient;
    /**
     * Starts at -2, which matches neither branch in the subjName handler, so no row is written or
     * counted before a msgType has been seen.
     */
    private int itemType = -2;
    private String itemId;
    private Integer itemLevel;
    private String itemParent;
    private boolean isItemChecked;
    private Integer outletsToSync;
    private Integer outletsAllowed;
    private final String serverHost;
    private final int serverPort;
    private boolean sendChecked;

    @Override
    public void sendRequest(int requestType, @Nullable int[] requestedSubjectTypes)
    {
        RestSyncRequestParams params = new RestSyncRequestParams("checkOutletCount");
        params.put(requestType);
        boolean doNothing = true;
        // This is a field because onFinish, which runs later, decides from it whether to clear the
        // isChanged flags.
        sendChecked = false;

        if (requestType == 0 || requestType == 1)
        {
            DbBase.executeBlock(new SqlCommand(SQL_RECREATE_FILTER_TABLE));
            doNothing = false;
        }
        else
        {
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

            if (params.getCount() < 2 && ArrayUtils.isEmpty(requestedSubjectTypes))
            {
                // The parameter layout matches the queue-sync variant, but this request is padded
                // only to 2 parameters further on.
                params.put("255=0;");
                doNothing = false;
            }
        }

        if (requestedSubjectTypes != null && requestedSubjectTypes.length > 0)
        {
            if(params.getCount() < 2)
                params.put("");
            StringBuilder sb = new StringBuilder();
            for(int subjectType : requestedSubjectTypes)
                sb.append(subjectType).append(",,;");

            params.put(sb.toString());
            doNothing = false;
        }

        if (doNothing)
            onRequestListener.onRequestFinish(true, null, null, null);
        else
        {
            // The transaction opened here stays open until onFinish, so every REPLACE made during
            // streaming is committed or rolled back together.
            DbBase.beginTransaction();
            onRequestListener.onRequestStart();
            if (params.getCount() < 2)
            {
                int addParams = 2 - params.getCount();
                for (int i = 0; i < addParams; i++)
                    params.put("");
            }
            syncClient.sendRequest(params, serverHost, serverPort);
        }
    }

    @Override
    public void onElementAvailable(Object element, RestSyncSender.FieldInfo elementInfo, int row, String columnName)
    {
        // The callbacks for one row must arrive with subjName last, because subjName triggers the
        // write using values stored by the earlier callbacks; those values stay in place until
        // they are overwritten by the next row.
        if (elementInfo.type == SupportedTypes.INT && columnName.equalsIgnoreCase("msgType"))
            itemType = (int)element;
        else if (columnName.equalsIgnoreCase("subjId"))
            itemId = (String)element;
        else if (columnName.equalsIgnoreCase("subjLevel"))
            itemLevel = null != element ? ((Byte)element).intValue() : null;
        else if (columnName.equalsIgnoreCase("parentId"))
            itemParent = (String)element;
        else if (columnName.equalsIgnoreCase("isChecked"))
            isItemChecked = (Boolean) element;
        else if (columnName.equalsIgnoreCase("subjName"))
        {
            // The marker row msgType -1 carries "toSync,allowed" in subjName; for example, "8,5"
            // sets outletsToSync to 8 and outletsAllowed to 5.
            if (itemType == -1)
            {
                String str = (String)element;
                String[] tokens = str.split(",");
                outletsToSync = Integer.valueOf(tokens[0]);
                outletsAllowed = Integer.valueOf(tokens[1]);
            }
            else if (itemType >= 0)
            {
                String sqlBind = "REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, parentId, isChecked, subjName) " +
                        "VALUES (?,?,?,?,?,?)";
                DbBase.executeBind(sqlBind, new Object[]{itemType, itemId, itemLevel, itemParent, isItemChecked, (String)element});
            }
        }
        else
            throw new IllegalArgumentException("Invalid column name and/or type");
    }

    @Override
    public void onFinish(Exception exception)
    {
        boolean isSuccessful = exception == null;
        if (isSuccessful)
        {
            if (sendChecked)
                DbBase.execute(new SqlCommand("UPDATE outletFilterSubjects SET isChanged=0 WHERE isChanged!=0"));
            // The flag reset and the streamed rows are committed together, and only when the
            // request succeeded; after a failure endTransaction rolls back everything.
            DbBase.setTransactionSuccessful();
        }
        DbBase.endTransaction();
        if (isSuccessful)
            onRequestListener.onRequestFinish(isSuccessful, outletsToSync, outletsAllowed, null);
        else
            onRequestListener.onRequestFinish(isSuccessful, outletsToSync, outletsAllowed,
                    ifnull(exception.getLocalizedMessage(), "Input/output error occurred."));
    }

    private String ifnull(@Nullable String value, String defaultValue)
    {
        return value != null ? value : defaultValue;
    }

    public SWSyncOLDataProxy()
    {
        // The host defaults to an empty string and the port to 24986 when the preferences hold no
        // value.
        serverHost = SharedPrefsHlpr.getString("S_SYNC_HOST", "");
        serverPort = SharedPrefsHlpr.getInt("I_SYNC_PORT", 24986);
        syncClient = new RestSync(this);
    }
}
