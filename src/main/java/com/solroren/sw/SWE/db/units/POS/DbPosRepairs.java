/*
 * Builds content URIs for POS repair requests and sends them through the application's
 * ContentResolver, while the nested DbPosRepairsDS data source matches those URIs and runs the SQL
 * behind them. The outer helpers put the outlet, POS and repair ids into fixed path positions, and
 * the data source reads them back by index (segments 3 and 5) before putting them into query
 * templates. A save passes a nine-element argument array through update, and its order must match
 * the indexes read there. isActualRepairRequest queries directly through DbBase instead. Delete
 * and save both mark the request and breakage-link tables for change notification.
 */
package com.solroren.sw.SWE.db.units.POS;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.SqlCommand;

@Deprecated
public class DbPosRepairs implements BaseColumns
{
    /**
     * Column positions in the cursor returned for the list URI, in the select order of
     * sPOS_LIST_REQUESTS_QUERY (Request_id at 0 through IsRepeated at 13); adding or reordering a
     * selected column means shifting these.
     */
    public static final int ID = 0;
    public static final int DATE = 1;
    public static final int DATE_END = 2;
    public static final int COMMENT = 3;
    public static final int STATUS = 4;
    public static final int BREAKAGES = 5;
    public static final int CAN_EDIT_COMMENT = 6;
    public static final int CAN_EDIT_STATUS = 7;
    public static final int CAN_DELETE = 8;
    public static final int MODEL_CORRECTION = 9;
    public static final int SERIAL_NUMBER_CORRECTION = 10;
    public static final int RELEASE_DATE_CORRECTION = 11;
    public static final int SP_COMMENT = 12;
    public static final int IS_REPEATED = 13;

    //values of POSRepairs_ID
    public static final long NEW_REQUEST = -1;

    /**
     * Path segment 0 of every URI built here; the patterns in DbPosRepairsDS start with the same
     * text.
     */
    private final static String POS_REPAIRS = "posrepairs";

    /**
     * Mode segments sit at path index 1 and pick which pattern in sUris the URI matches.
     */
    private final static String P_MODE_GET_LIST = "list";
    private final static String P_MODE_SAVE = "save";
    private final static String P_MODE_DELETE = "delete";
    private final static String P_MODE_GET_REPAIRED_LIST = "repaired";

    /**
     * Key segments are followed by their value, so a value's position (3 or 5) is fixed by where
     * its key is appended.
     */
    private final static String P_OUTLET_ID = "olid";
    private final static String P_POS_ID = "posid";
    private final static String P_REPAIR_ID = "repair";

    /**
     * Each placeholder appears twice and is filled by String.replace on every occurrence; because
     * of UNION ALL, a matching row in either table makes the cursor non-empty.
     */
    private static final String sPOS_HAS_ACTUAL_REQUEST = "SELECT 1" +
            " FROM tblPOSRepairs" +
            " WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2" +
            " UNION ALL" +
            " SELECT 1 FROM tblPOSRepairs_E" +
            " WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2";

    /**
     * return uri which retrieves list of repair requests for current pos in current outlet
     * @param olid - id of current outlet
     * @param posid - id of current pos
     * @return theUri
     */
    public static Uri getRepairRequestsListUri(long olid, int posid) {
        // Produces posrepairs/list/olid/<olid>/posid/<posid>; for example, olid 12 and posid 7
        // give posrepairs/list/olid/12/posid/7, which query reads back at segments 3 and 5.
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(P_MODE_GET_LIST);
        uriBuilder.appendPath(P_OUTLET_ID);
        uriBuilder.appendPath(Long.toString(olid));
        uriBuilder.appendPath(P_POS_ID);
        uriBuilder.appendPath(Integer.toString(posid));

        return uriBuilder.build();
    }

    /**
     * Checks whether the current POS has a repair request with RepairStatus 2
     *
     * @param olId - id of current outlet
     * @param posId - id of current POS
     * @return true if there is such a request, false otherwise
     */
    public static boolean isActualRepairRequest(long olId, int posId)
    {
        // Both ids are numeric, so the substituted text holds only digits and an optional minus
        // sign.
        SqlCommand sqlCommand = new SqlCommand(sPOS_HAS_ACTUAL_REQUEST.replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId)));
        CursorOrder cursorOrder = new CursorOrder(sqlCommand);

        Cursor c=DbBase.open(cursorOrder);

        try {
            // moveToFirst is true only when at least one row came back; the finally block closes
            // the cursor even if the move throws.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }



    /**
     * saves new or edited request to DB
     * @param olid - id of current outlet
     * @param posid - id of current pos
     * @param id - number of edited repair request (-1 means new request)
     * @param comment - filled comment
     * @param status - get status of current request
     * @param breakages - breakages collection
     */
    public static void saveRepairRequest(long olid, int posid, long id, String comment, int status, List<CheckBoxListValueModel> breakages, String modelCorrection, String serialNumberCorrection, String releaseDateCorrection, int spRepairStatus) {
        // Gathers the filterIntId of each checked item into a comma list; with checked ids 3 and 8
        // and an unchecked 5, the result is "3,8".
        StringBuilder sbBreakages = new StringBuilder();

        for (CheckBoxListValueModel breakage : breakages) {
            if (!breakage.mChecked)
                continue;

            // The comma goes in only before the second and later ids, so the list never starts or
            // ends with one.
            if (sbBreakages.length() > 0)
                sbBreakages.append(',');

            sbBreakages.append(breakage.filterIntId);
        }

        // With no breakage checked, the method returns without writing anything, even when an
        // existing request was edited.
        if (sbBreakages.length() > 0) {
            long repairId;
            ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();

            // A request marked NEW_REQUEST gets a new id here; any other id is saved over the
            // existing row with that id.
            repairId = id==NEW_REQUEST ? Counters.getNewVisitId() : id;

            // Index order is a contract with DbPosRepairsDS.update, which reads args[0] to args[8]
            // by these same positions.
            String[] pParams = new String[9];
            pParams[0] = Long.toString(olid);
            pParams[1] = Integer.toString(posid);
            pParams[2] = comment;
            pParams[3] = Integer.toString(status);
            pParams[4] = sbBreakages.toString();
            pParams[5] = modelCorrection;
            pParams[6] = serialNumberCorrection;
            pParams[7] = releaseDateCorrection;
            pParams[8] = Integer.toString(spRepairStatus);

            Uri uri = getRepairmentRequestSaveUri(repairId);
            // ContentValues is null because every value travels in the selection-argument array,
            // which the data source's update receives as args.
            cr.update(uri, null, null, pParams);
        }
    }

    /**
     * Deletes request from DB
     * @param id - id of repair request to be deleted
     */
    public static void deleteRepairRequest(long id) {
        // The resolver routes this URI to the delete case, which removes the breakage links and
        // then the request row.
        Uri uri = getRepairmentRequestDeleteUri(id);
        ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();

        cr.delete(uri, null, null);
    }

    /**
     * Returns null when the cursor is null or has no rows; otherwise each POS name becomes
     * "<br><b>name</b>" and a trailing "<br>" is added, so names A and B give
     * "<br><b>A</b><br><b>B</b><br>", which replaces [posNamesList] in the string resource.
     */
    public static String getRepairedMsg(long olId)
    {
        String sResult = null;

        Uri uri = getRepairedMsgUri(olId);
        ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
        Cursor c = cr.query(uri, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                StringBuilder sbNames = new StringBuilder();
                do {
                    sbNames.append("<br><b>").append(c.getString(0)).append("</b>");
                } while (c.moveToNext());

                if (c.getCount() > 0) {
                    String sTemplate = SalesWorksApplication.getContext().getString(R.string.msg_pos_repaired_template);
                    sResult = sTemplate.replace("[posNamesList]", sbNames.append("<br>").toString());
                }
            }

            // Only a non-null cursor is closed, whether or not it had rows.
            c.close();
        }

        return sResult;
    }

    /**
     * Every URI here starts with the content scheme, a fixed authority and the posrepairs segment,
     * so path indexes in the data source count from that segment as 0.
     */
    protected static Uri.Builder makeUriBuilder()
    {
        Uri.Builder uriBuilder=new Uri.Builder();

        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");

        uriBuilder.appendPath(POS_REPAIRS);

        return uriBuilder;
    }

    /**
     * Produces posrepairs/save/repair/<id>, with the id at segment 3 as update expects.
     */
    protected static Uri getRepairmentRequestSaveUri(long id)
    {
        Uri.Builder uriBuilder = makeUriBuilder();

        uriBuilder.appendPath(P_MODE_SAVE);
        uriBuilder.appendPath(P_REPAIR_ID);
        uriBuilder.appendPath(Long.toString(id));

        return uriBuilder.build();
    }

    /**
     * Produces posrepairs/delete/repair/<id>, with the id at segment 3 as delete expects.
     */
    protected static Uri getRepairmentRequestDeleteUri(long id) {
        Uri.Builder uriBuilder = makeUriBuilder();

        uriBuilder.appendPath(P_MODE_DELETE);
        uriBuilder.appendPath(P_REPAIR_ID);
        uriBuilder.appendPath(Long.toString(id));

        return uriBuilder.build();
    }

    /**
     * Produces posrepairs/repaired/olid/<olId>, with the outlet id at segment 3.
     */
    protected static Uri getRepairedMsgUri(long olId)
    {
        Uri.Builder uriBuilder = makeUriBuilder();

        uriBuilder.appendPath(P_MODE_GET_REPAIRED_LIST);
        uriBuilder.appendPath(P_OUTLET_ID);
        uriBuilder.appendPath(Long.toString(olId));

        return uriBuilder.build();
    }

    /**
     * Content-provider side of the URIs above: the index of a pattern in sUris is the nUriId
     * passed to query, delete and update, each of which switches on it and throws
     * IllegalArgumentException for the rest.
     */
    public static class DbPosRepairsDS extends DataSourceUnit {
        private static final String[] sUris;
        private static final String[] sTypes;

        /**
         * The ids index both sUris and sTypes, and URI_COUNT sizes both arrays, so a new URI needs
         * all three updated together.
         */
        private final static int URI_COUNT = 4;
        private final static int URI_ID_POS_REPAIRS_GET_LIST = 0;
        private final static int URI_ID_POS_REPAIR_SAVE = 1;
        private final static int URI_ID_POS_REPAIR_DELETE = 2;
        private final static int URI_ID_POS_GET_REPAIRED_LIST = 3;

        /**
         * Lists one POS's requests from tblPOSRepairs_E, joined to tblPos on the same POS id so
         * p.IsInvent can feed CanEditComment; dates format as dd.mm.yyyy or dashes when null,
         * breakage names are newline-joined (empty when none), and [statusWhereCondition] is
         * either empty or an extra AND clause on r.Status.
         */
        private final static String sPOS_LIST_REQUESTS_QUERY =
                "SELECT "+
                    "r.POSRepairs_ID Request_id,"+
                    "strftime('%d.%m.%Y',r.POSRepairsDate) StartDate,"+
                    "ifnull(strftime('%d.%m.%Y',r.DateRepairEnd),'--.--.----') EndDate,"+
                    "ifnull(r.Comment,'') Comment,"+
                    "r.Status Status,"+
                    "(SELECT ifnull(group_concat(POSBreakage_Name, '\n'),'') FROM tblPOSRepairsBreakagesLinks_E rb, tblPOSBreakage b WHERE r.POSRepairs_Id=rb.POSRepairs_Id AND rb.POSBreakage_Id=b.POSBreakage_Id) Breakages,"+
                    SyncStatusFlag.qryIsNew("r.SyncStatus")+" OR p.IsInvent=0 CanEditComment,"+ //if !IsInvent can edit comments always
                    SyncStatusFlag.qryIsNew("r.SyncStatus")+" OR r.Status=4 CanEditStatus,"+ //status can also be edited when Status=4
                    SyncStatusFlag.qryIsNew("r.SyncStatus")+" CanDelete, "+ //if new, can delete

                    "ifnull(r.ModelCorrection,'') ModelCorrection," +
                    "ifnull(r.SerialNumberCorrection,'') SerialNumberCorrection," +
                    "ifnull(strftime('%d.%m.%Y',r.ReleaseDateCorrection),'--.--.----') ReleaseDateCorrection, " +
                    "ifnull(r.SPComment,'') SPComment, " +
                    "r.IsRepeated IsRepeated " +

                "FROM tblPOSRepairs_E r, tblPos p WHERE r.Pos_id=[posId] AND p.Pos_id=[posId] [statusWhereCondition] ORDER BY r.POSRepairs_ID";

        /**
         * Builds a one-row derived table i from literal values and LEFT JOINs the stored row by
         * id, so REPLACE INTO rewrites the whole row; when there is no stored row, the start date
         * becomes today, the outlet comes from i and IsRepeated is 0, and when there is one, its
         * start date, outlet and IsRepeated are kept.
         */
        private final static String sPOS_SAVE_REQUEST_QUERY=
                "REPLACE INTO tblPOSRepairs_E ("+
                        "POSRepairs_Id, " +
                        "POSRepairsDate, " +
                        "OL_Id, " +
                        "POS_Id, " +
                        "DateRepairEnd, " +
                        "Comment, " +
                        "Status, " +
                        "Dlm, " +
                        "IsRepeated, " +
                        "SyncStatus, " +
                        "ModelCorrection, " +
                        "SerialNumberCorrection, " +
                        "ReleaseDateCorrection, " +
                        "RepairStatus " +
                ") "+
                "SELECT "+
                        "i.POSRepairs_Id,"+
                        "ifnull(r.POSRepairsDate, julianday('now','localtime','start of day')),"+
                        "CASE WHEN r.POSRepairs_Id IS NULL THEN i.Ol_id ELSE r.Ol_id END,"+
                        "i.Pos_id,"+
                        "CASE WHEN i.Status=5 AND i.Status!=r.Status THEN julianday('now','localtime','start of day') ELSE r.DateRepairEnd END,"+ //if status 5 is newly set, end date = today, else keep the stored end date
                        "i.Comment,"+
                        "i.Status,"+
                        "julianday('now','localtime'),"+
                        "ifnull(r.IsRepeated,0)," + //0 repeated status by default
                        "ifnull(" + SyncStatusFlag.qrySetNotSynced("r.SyncStatus") + ", 9), " + //9 when there is no stored record
                        "i.ModelCorrection, " +
                        "i.SerialNumberCorrection, " +
                        "i.ReleaseDateCorrection, " +
                        "i.RepairStatus " +
                "FROM "+
                "(SELECT [repairId] POSRepairs_Id,[outletId] OL_Id,[posId] POS_Id,'[comment]' Comment,[status] Status,'[modelCorrection]' ModelCorrection,'[serialNumberCorrection]' SerialNumberCorrection,[releaseDateCorrection] ReleaseDateCorrection,[RepairStatus] RepairStatus"+

                ") i LEFT JOIN tblPOSRepairs_E r ON r.POSRepairs_Id=i.POSRepairs_Id";


        /**
         * Collects distinct names of POS located at the outlet (through tblPOSLocation) that have
         * a tblPOSRepairs row with Status 4, sorted with the LOCALIZED collation.
         */
        private final static String sPOS_REPAIRED_LIST_QUERY =
                "SELECT DISTINCT p.POS_Name " +
                "FROM tblPOSRepairs r, tblPOS p, tblPOSLocation l " +
                "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] " +
                "AND r.Status=4 " +
                "AND r.Pos_id=p.Pos_id " +
                "ORDER BY POS_Name COLLATE LOCALIZED ";

        /**
         * Removes the request row by id; delete runs it only after the breakage links.
         */
        private final static String sPOS_DELETE_REQUEST_QUERY =
                "DELETE FROM tblPOSRepairs_E WHERE POSRepairs_ID=[repairId]";

        /**
         * Shared by delete and update, so both clear the links of a request before anything else.
         */
        private final static String sPOS_DELETE_REQUEST_BREAKAGES_QUERY =
                "DELETE FROM tblPOSRepairsBreakagesLinks_E WHERE POSRepairs_ID=[repairId]";

        /**
         * Takes ids from tblPOSBreakage, so only listed ids that exist there get a link, each with
         * Status 2 and the current local time as Dlm.
         */
        private final static String sPOS_SAVE_REQUEST_BREAKAGES_QUERY =
                "INSERT INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
                "SELECT [repairId], POSBreakage_Id, 2, julianday('now','localtime') " +
                "FROM tblPOSBreakage WHERE POSBreakage_Id IN([breakages])";

        /**
         * Patterns mirror the paths built by the outer helpers; numeric segments use "#" and the
         * save id segment uses "*".
         */
        static
        {
            final String URI_PART = "#", URI_PART_ALFNUM = "*";

            sUris = new String[URI_COUNT];
            sTypes = new String[URI_COUNT];

            sUris[URI_ID_POS_REPAIRS_GET_LIST] = POS_REPAIRS+"/"+P_MODE_GET_LIST+"/"+P_OUTLET_ID+"/"+URI_PART+"/"+P_POS_ID+"/"+URI_PART;
            sUris[URI_ID_POS_REPAIR_SAVE] = POS_REPAIRS+"/"+P_MODE_SAVE+"/"+P_REPAIR_ID+"/"+URI_PART_ALFNUM;
            sUris[URI_ID_POS_REPAIR_DELETE] = POS_REPAIRS+"/"+P_MODE_DELETE+"/"+P_REPAIR_ID+"/"+URI_PART;
            sUris[URI_ID_POS_GET_REPAIRED_LIST] = POS_REPAIRS+"/"+P_MODE_GET_REPAIRED_LIST+"/"+P_OUTLET_ID+"/"+URI_PART;

            // List URIs report a dir type and single-request URIs an item type.
            sTypes[URI_ID_POS_REPAIRS_GET_LIST] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
            sTypes[URI_ID_POS_REPAIR_SAVE] = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata.";
            sTypes[URI_ID_POS_REPAIR_DELETE] = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata.";
            sTypes[URI_ID_POS_GET_REPAIRED_LIST] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
        }

        /**
         * Splits on commas, trims each part and parses it as a long, so the output holds only
         * numbers and commas: " 3, 8" becomes "3,8". An empty string or a non-numeric part throws
         * NumberFormatException.
         */
        private static String toIdList(String ids)
        {
            StringBuilder sb = new StringBuilder();
            for (String part : ids.split(",")) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(Long.parseLong(part.trim()));
            }
            return sb.toString();
        }

        @Override
        public String[] getUris()
        {
            return sUris;
        }

        @Override
        public String getType(int nUriId)
        {
            // nUriId must be one of the four ids; any other value fails with an array index
            // exception.
            return sTypes[nUriId];
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper)
        {

        }

        @Override
        protected void registerNotificationUris()
        {
            // Delete and update mark these same two tables, so cursors opened on the list URI are
            // told when a request or its links change.
            UriNotificationHelper uriHelper = getUriNotificationHelper();

            //tables that are registered here provide notifications when anything read from them is changed
            uriHelper.registerUrl(sUris[URI_ID_POS_REPAIRS_GET_LIST], "tblPOSRepairs_E", "tblPOSRepairsBreakagesLinks_E");
        }

        @Override
        protected Cursor query(int nUriId, Uri uri, ISQLDatabase sqlDb, String[] args, String selection, String[] selectionArgs, String sortOrder)
        {
            Cursor  result;

            switch (nUriId)
            {
                case URI_ID_POS_REPAIRS_GET_LIST:
                    // For posrepairs/list/olid/12/posid/7, segments 0 to 5 are posrepairs, list,
                    // olid, 12, posid, 7.
                    String sOLID = uri.getPathSegments().get(3);
                    String sPOSID = uri.getPathSegments().get(5);
                    String sWhereStatus = "";

                    // selectionArgs must hold a status filter at index 0: "-1" keeps every status,
                    // and any other value is parsed as an int, so "4" adds "AND r.Status = 4" and
                    // a non-numeric value throws.
                    if (!selectionArgs[0].equals("-1"))
                        sWhereStatus = "AND r.Status = "+ Integer.parseInt(selectionArgs[0].trim());

                    String sQueryListRequests = sPOS_LIST_REQUESTS_QUERY
                            .replace("[outletId]", sOLID)
                            .replace("[posId]", sPOSID)
                            .replace("[statusWhereCondition]",sWhereStatus);

                    result = sqlDb.rawQuery(sQueryListRequests, null);

                    break;

                case URI_ID_POS_GET_REPAIRED_LIST:
                    // The outlet id follows the olid key at segment 3 of the repaired URI.
                    String sGetOLID = uri.getPathSegments().get(3);
                    String sQueryRepairedRequests = sPOS_REPAIRED_LIST_QUERY.replace("[outletId]", sGetOLID);

                    result = sqlDb.rawQuery(sQueryRepairedRequests, null);

                    break;

                default:
                    // Save and delete URIs, and any unmatched id, cannot be queried.
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            return result;
        }

        @Override
        protected Uri insert(int nUriId, Uri uri, ISQLDatabase sqlDb, ContentValues values, BOOL refresh)
        {
            // No URI accepts inserts; new requests are created through update on the save URI,
            // whose REPLACE INTO adds the row.
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
        }

        @Override
        protected int delete(int nUriId, Uri uri, ISQLDatabase sqlDb, String selection, String[] args)
        {
            String sQuery;
            int nResult;

            switch (nUriId)
            {
                case URI_ID_POS_REPAIR_DELETE:
                    // The repair id sits at segment 3 of posrepairs/delete/repair/<id>.
                    String repairId = uri.getPathSegments().get(3);

                    // Links are removed first, then the request row, using the same id in both
                    // statements.
                    sQuery = sPOS_DELETE_REQUEST_BREAKAGES_QUERY.replace("[repairId]", repairId);
                    sqlDb.execSQL(sQuery);
                    
                    sQuery = sPOS_DELETE_REQUEST_QUERY.replace("[repairId]", repairId);
                    sqlDb.execSQL(sQuery);

                    // Returns Integer.MAX_VALUE rather than the number of deleted rows.
                    nResult = Integer.MAX_VALUE;

                    // Both tables are marked between holdNotifications and releaseNotifications;
                    // they are the same tables registered for the list URI.
                    holdNotifications();
                    markForChangeNotification("tblPOSRepairs_E");
                    markForChangeNotification("tblPOSRepairsBreakagesLinks_E");
                    releaseNotifications();

                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
            }

            return nResult;
        }

        @Override
        protected int update(int nUriId, Uri uri, ISQLDatabase sqlDb, ContentValues values, String selection, String[] args)
        {
            int nResult;

            switch(nUriId)
            {
                case URI_ID_POS_REPAIR_SAVE:
                    // Parsing and re-stringifying each numeric value means a non-numeric segment
                    // or argument throws NumberFormatException before any SQL runs.
                    String sRepairId = String.valueOf(Long.parseLong(uri.getPathSegments().get(3)));
                    String sOLID = String.valueOf(Long.parseLong(args[0].trim()));
                    String sPOSID = String.valueOf(Long.parseLong(args[1].trim()));
                    // quoted text values are escaped before being placed into SQL literals
                    String sComment = args[2].replace("'", "''");
                    String sStatus = String.valueOf(Integer.parseInt(args[3].trim()));
                    String sBreakages = toIdList(args[4]);
                    String sModelCorrection = args[5].replace("'", "''");
                    String sSerialNumberCorrection = args[6].replace("'", "''");
                    // The epoch-start string in the condition stores NULL; any other value goes
                    // into a julianday(...,'localtime') expression with its quotes doubled.
                    String sReleaseDateCorrection = args[7].equals("1970-01-01") ? "NULL" : "julianday('"+args[7].replace("'", "''")+"','localtime')";
                    String sSPRepairStatus = String.valueOf(Integer.parseInt(args[8].trim()));

                    // Text values go into quoted placeholders in the template, while numbers and
                    // the release-date expression go into unquoted ones.
                    String sRequestQuery = sPOS_SAVE_REQUEST_QUERY
                            .replace("[outletId]", sOLID)
                            .replace("[posId]", sPOSID)
                            .replace("[repairId]", sRepairId)
                            .replace("[comment]", sComment)
                            .replace("[status]", sStatus)
                            .replace("[modelCorrection]", sModelCorrection)
                            .replace("[serialNumberCorrection]", sSerialNumberCorrection)
                            .replace("[releaseDateCorrection]", sReleaseDateCorrection)
                            .replace("[RepairStatus]", sSPRepairStatus);

                    String sBreakagesQuery = sPOS_SAVE_REQUEST_BREAKAGES_QUERY
                            .replace("[repairId]", sRepairId)
                            .replace("[breakages]", sBreakages);

                    String sDeleteBreakagesQuery = sPOS_DELETE_REQUEST_BREAKAGES_QUERY.replace("[repairId]", sRepairId);

                    // Links are cleared before the row is replaced and then re-inserted from the
                    // new list, so a save replaces the breakage set rather than adding to it.
                    sqlDb.execSQL(sDeleteBreakagesQuery);
                    sqlDb.execSQL(sRequestQuery);
                    sqlDb.execSQL(sBreakagesQuery);

                    // As in delete, the return value is Integer.MAX_VALUE rather than a row count.
                    nResult = Integer.MAX_VALUE;

                    holdNotifications();
                    markForChangeNotification("tblPOSRepairs_E");
                    markForChangeNotification("tblPOSRepairsBreakagesLinks_E");
                    releaseNotifications();

                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
            }

            return nResult;
        }
    }
}
