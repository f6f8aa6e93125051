/*
 * Keeps POS deinstall requests with an edit-buffer scheme. Edits go into the _E shadow tables, and
 * save() then copies them into the main tables, while cancel() throws them away. get() reads a
 * request and prefers its shadow row. set() writes the shadow row and, in BAT mode, rebuilds the
 * shadow breakage links and status history. delete() gives a request Status 9 in the shadow table
 * so that save() purges it. save() and cancel() act on every shadow row, not on one request, and
 * all SQL is built by replacing bracketed placeholders in fixed templates.
 */
package com.solroren.sw.general.pos.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForDeinstallEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;

public class DbPosRequestForDeinstall
{
    /**
     * Writes one shadow row from the current user's org-structure row, so nothing is written when
     * tblOrganizationalStructure has no row for tblMobileModuleUser's OrgStructureID. The LEFT
     * JOIN keeps Date, org fields, POS_ID and SynchronizedStatus from an already saved request
     * with the same id. A new request instead gets today's start-of-day julian date and the user's
     * org data. SyncStatus is always 1. Status becomes 9 for requestStatus 41, 43 or 44 and 2
     * otherwise. For example, 43 gives 9, the same value delete() uses, so save() may purge that
     * row.
     */
    private static final String SET_SQL =
                "REPLACE INTO tblPOSRequestForDeinstall_E(" +
                    "RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, " +
                    "POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, IsRepeated, " +
                    "RequestStatus, SyncStatus, Status, DLM, SynchronizedStatus ) " +
                "SELECT i.RequestId, ifnull(r.Date,i.Date), i.OL_Id, ifnull(r.OrgstructureId,i.OrgstructureId), " +
                    "ifnull(r.OrgstructureName,i.OrgstructureName), " +
                    "ifnull(r.OrgstructureLevel,i.OrgstructureLevel), " +
                    "ifnull(r.POS_ID,i.POS_ID),i.POSW_ID, i.ExpectedDate, i.Reason, i.Comment, i.IsExported, i.IsRepeated, " +
                    "i.RequestStatus, i.SyncStatus, i.Status, i.DLM, r.SynchronizedStatus " +
                "FROM (" +
                    "SELECT '[request_id]' RequestId, julianday('now', 'localtime', 'start of day') Date, [ol_id] OL_Id, " +
                    "OrgStructureId, Name OrgstructureName, Level OrgstructureLevel, [pos_id] POS_ID, " +
                    "[posW_id] POSW_ID, julianday([expected_date]) ExpectedDate, [reason] Reason, " +
                    "'[comment]' Comment, [is_exported] IsExported, [isRepeated] IsRepeated, [requestStatus] RequestStatus, " +
                    "1 SyncStatus, CASE WHEN [requestStatus] IN(41,43,44) THEN 9 ELSE 2 END Status, " +
                    "julianday('now', 'localtime') DLM " +
                    "FROM tblOrganizationalStructure " +
                    "WHERE OrgStructureId = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)) i " +
                    "LEFT JOIN tblPOSRequestForDeinstall r " +
                        "ON r.RequestId=i.RequestId";

    /**
     * The first branch returns the saved request only when it has no shadow row, and the second
     * returns the shadow row, so at most one branch matches a given id. Approved, executed and
     * confirmed data come from history entries whose current status is 40/41, 42/43 and 44/45,
     * read from the history table that matches each branch. Result column names come from the
     * first branch, so the trailing OrgstructureName of the second branch is still read as
     * AuthorName.
     */
    private static final String GET_SQL =
                "SELECT r.RequestId RequestId,r.Date Date, r.OL_Id OL_Id, r.OrgstructureId OrgstructureId, " +
                        "r.POS_ID POS_ID, r.POSW_ID POSW_ID, r.ExpectedDate ExpectedDate, r.Reason Reason, " +
                        SyncStatusFlag.qryIsNotSynced("r.SyncStatus") +" CanEdit, " +
                        "r.Comment Comment, r.IsExported IsExported,r.IsRepeated IsRepeated,r.RequestStatus RequestStatus," +
                        "ra.Date ApprovedDate,ra.Comment ApprovedComment," +
                        "re.Date ExecutedDate,re.Comment ExecutedComment," +
                        "rc.Comment ConfirmedComment, r.OrgstructureName AuthorName " +
                    "FROM tblPOSRequestForDeinstall r " +
                        "LEFT JOIN tblPOSRequestForDeinstall_E e " +
                            "ON e.RequestId=r.RequestId " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory ra " +
                            "ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory re " +
                            "ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory rc " +
                            "ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                    "WHERE r.RequestId='[REQUEST_ID]' AND e.RequestId IS NULL " +
                    "UNION ALL " +
                "SELECT r.RequestId RequestId,r.Date Date, r.OL_Id OL_Id, r.OrgstructureId OrgstructureId, " +
                        "r.POS_ID POS_ID, r.POSW_ID POSW_ID, " +
                        "r.ExpectedDate ExpectedDate, r.Reason Reason, " +
                        SyncStatusFlag.qryIsNotSynced("r.SyncStatus") +" CanEdit, " +
                        "r.Comment Comment, r.IsExported IsExported," +
                        "r.IsRepeated IsRepeated,r.RequestStatus RequestStatus," +
                        "ra.Date ApprovedDate,ra.Comment ApprovedComment," +
                        "re.Date ExecutedDate,re.Comment ExecutedComment," +
                        "rc.Comment ConfirmedComment, " +
                        "r.OrgstructureName " +
                    "FROM tblPOSRequestForDeinstall_E r " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory_E ra " +
                            "ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory_E re " +
                            "ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                        "LEFT JOIN tblPOSRequestForDeinstallHistory_E rc " +
                            "ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                    "WHERE r.RequestId='[REQUEST_ID]'";

    /**
     * Used by delete() when the request has no shadow row. It copies the saved row into the shadow
     * table with Status 9, so the next save() writes it back marked and can purge it. IsRepeated
     * and SynchronizedStatus are not copied. If the id has no saved row, nothing is inserted.
     */
    private static final String DELETE_SQL =
            "REPLACE INTO tblPOSRequestForDeinstall_E " +
                    "(RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, " +
                    "Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) " +
            "SELECT " +
                    "RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, " +
                    "Reason, Comment, IsExported, RequestStatus, SyncStatus, 9, DLM FROM tblPOSRequestForDeinstall " +
            "WHERE RequestId='[REQUEST_ID]' ";

    /**
     * The order matters. Shadow requests are copied first. Saved links of every shadow request are
     * then dropped before the shadow links are copied, so link removals made while editing take
     * effect. Shadow history is merged in. Requests with Status 9, a non-zero SyncStatus and
     * either RequestStatus 1 or preference 668 not equal to '1' are then deleted, links before
     * rows, so no links are left for a purged request. Last, all three shadow tables are emptied.
     */
    private static final String[] SAVE_SQL =
    {
            "REPLACE INTO tblPOSRequestForDeinstall(RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, " +
                    "OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, IsRepeated, RequestStatus, " +
                    "SyncStatus, Status, DLM, SynchronizedStatus) SELECT RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, " +
                    "OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, IsRepeated, RequestStatus, " +
                    "SyncStatus, Status, DLM, SynchronizedStatus FROM tblPOSRequestForDeinstall_E ",
            "DELETE FROM tblPOSRequestForDeinstallBreakagesLinks " +
                    "WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForDeinstall_E)",
            "REPLACE INTO tblPOSRequestForDeinstallBreakagesLinks(RequestId, POSBreakage_Id, Status) " +
                    "SELECT RequestId, POSBreakage_Id, Status FROM tblPOSRequestForDeinstallBreakagesLinks_E",
            "REPLACE INTO tblPOSRequestForDeinstallHistory(Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, " +
                    "OrgstructureId, UserId, Name) SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, " +
                    "OrgstructureId, UserId, Name FROM tblPOSRequestForDeinstallHistory_E",
            "DELETE FROM tblPOSRequestForDeinstallBreakagesLinks WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForDeinstall " +
                "WHERE Status=9 AND SyncStatus AND (RequestStatus=1 OR NOT EXISTS(SELECT 1 FROM tblPreferences " +
                    "WHERE Pref_id=668 AND PrefValue='1')))",
            "DELETE FROM tblPOSRequestForDeinstall WHERE Status=9 AND SyncStatus AND (RequestStatus=1 OR NOT EXISTS(SELECT 1 FROM tblPreferences " +
                    "WHERE Pref_id=668 AND PrefValue='1'))",
            "DELETE FROM tblPOSRequestForDeinstallBreakagesLinks_E",
            "DELETE FROM tblPOSRequestForDeinstallHistory_E",
            "DELETE FROM tblPOSRequestForDeinstall_E"
    };

    /**
     * Empties all three shadow tables, discarding every pending edit, not only one request's.
     */
    private static final String[] CANCEL_SQL =
    {
            "DELETE FROM tblPOSRequestForDeinstallBreakagesLinks_E",
            "DELETE FROM tblPOSRequestForDeinstallHistory_E",
            "DELETE FROM tblPOSRequestForDeinstall_E"
    };

    /**
     * The first statement clears the request's shadow links. The second inserts one link with
     * Status 2 for each listed id that exists in tblPOSBreakage. Ids missing from that table are
     * skipped silently.
     */
    private static final String[] SET_WORK_TYPES_SQL =
    {
        "DELETE FROM tblPOSRequestForDeinstallBreakagesLinks_E WHERE RequestId='[request_id]'",
        "REPLACE INTO tblPOSRequestForDeinstallBreakagesLinks_E(RequestId, POSBreakage_Id, Status) " +
        "SELECT '[request_id]', POSBreakage_Id, 2 FROM tblPOSBreakage " +
        "WHERE POSBreakage_Id IN([workTypes])"
    };

    /**
     * Phases group statuses as 1→0, 40/41→1, 42/43→2 and 44/45→3. Both statements must run in this
     * order. With requestStatus 42 (phase 2), the first deletes shadow entries for 44 and 45. The
     * second reads saved history only when the request has no shadow history left, and keeps
     * entries with status at most 41 or with a phase below the current one. It then adds an entry
     * for the current status only for a BAT_TMR user in phase 0 or 3, or a BAT_TECH-only user in
     * phase 2. That entry reuses the Id of an existing same-phase entry, and its previous status
     * comes from the prior phase's entry.
     */
    private static final String[] SET_HISTORY_SQL =
    {
        // Drops history entries of phases after the phase of the current status
        "WITH phases AS (" +
            "SELECT 0 Phase, 1 RequestStatus " +
            "UNION ALL " +
            "VALUES (1,40),(1,41),(2,42),(2,43),(3,44),(3,45)" +
        ") " +
        "DELETE FROM tblPOSRequestForDeinstallHistory_E " +
        "WHERE RequestId='[request_id]' AND RequestStatusCurrent IN(" +
            "SELECT RequestStatus FROM phases " +
            "WHERE Phase>(SELECT Phase FROM phases WHERE RequestStatus=[requestStatus]))",

        "WITH phases AS (" +
            "SELECT 0 Phase, 1 RequestStatus " +
            "UNION ALL " +
            "VALUES (1,40),(1,41),(2,42),(2,43),(3,44),(3,45)" +
        "), " +
        "history AS (" +
            "SELECT " +
                "h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, " +
                "h.OrgstructureId, h.UserId, h.Name, ph.Phase " +
            "FROM tblPOSRequestForDeinstallHistory h, phases ph " +
            "WHERE " +
                "h.RequestId='[request_id]' AND " +
                "NOT EXISTS(SELECT 1 FROM tblPOSRequestForDeinstallHistory_E WHERE RequestId='[request_id]') AND " +
                "h.RequestStatusCurrent=ph.RequestStatus " +
            "UNION ALL " +
            "SELECT " +
                "h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, " +
                "h.OrgstructureId, h.UserId, h.Name, ph.Phase " +
            "FROM tblPOSRequestForDeinstallHistory_E h, phases ph " +
            "WHERE " +
                "h.RequestId='[request_id]' AND " +
                "h.RequestStatusCurrent=ph.RequestStatus " +
        ")" +
        "REPLACE INTO tblPOSRequestForDeinstallHistory_E(" +
            "Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, " +
            "OrgstructureId, UserId, Name" +
        ")" +
        "SELECT " +
            "h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, " +
            "h.OrgstructureId, h.UserId, h.Name " +
        "FROM history h, phases pc " +
        "WHERE h.RequestStatusCurrent<=41 OR (pc.RequestStatus=[requestStatus] AND h.Phase<pc.Phase) " +
        "UNION ALL " +
        "SELECT ifnull(h.Id, i.Id), i.RequestId, i.Comment, i.Date, ps.RequestStatusCurrent, i.RequestStatus, " +
            "i.OrgstructureId, null, i.Name " +
        "FROM (" +
            "SELECT uuid() Id,'[request_id]' RequestId,[comment] Comment,julianday('now','localtime') Date," +
                    "Phase,RequestStatus," +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID," +
                    "(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o " +
                    "WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name " +
            "FROM phases, " +
                "(SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, " +
                        "max(ut.UserType_ShortName='BAT_TECH') userIsTECH " +
                "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut " +
                "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id) u " +
            "WHERE RequestStatus=[requestStatus] AND ((userIsTMR AND Phase IN(0,3)) OR " +
                "(NOT userIsTMR AND userIsTECH AND Phase=2))" +
        ") i " +
        "LEFT JOIN history ps " +
            "ON ps.Phase=i.Phase-1 " +
        "LEFT JOIN (" +
            "SELECT " +
                "h.Id, h.RequestId, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, " +
                "h.UserId, h.Name, ph.Phase " +
            "FROM history h, phases ph " +
            "WHERE h.RequestStatusCurrent=ph.RequestStatus" +
        ") h " +
            "ON h.Phase=i.Phase"
    };


    /**
     * Serializable carrier for one request between the database and callers. Dates are julian day
     * numbers, as SET_SQL passes expectedDate to julianday() and GET_SQL returns stored julian
     * values.
     */
    public static class PosRequestForDeinstallModel implements Serializable
    {
        public String requestId;
        public Long olId;
        public Integer posId;
        public String posWId;
        public Double expectedDate;
        public Integer reason;
        public String comment;
        public boolean isExported;
        public boolean isRepeated;
        /**
         * Set from GET_SQL's CanEdit expression on SyncStatus, or true for a new request.
         */
        public boolean canEdit;
        /**
         * 1 for a new request. 40–45 are the workflow statuses mapped to phases in
         * SET_HISTORY_SQL.
         */
        public Integer requestStatus;
        public Double approvedDate;
        public String approvedComment;
        public Double executedDate;
        public String executedComment;
        public String confirmedComment;
        public String authorName;

        /**
         * Copies a row loaded through GET_SQL. The approval, execution and confirmation fields
         * come from the status history joins.
         */
        public PosRequestForDeinstallModel(PosRequestForDeinstallEntity request)
        {
            requestId = request.mRequestId;
            olId = request.olId;
            posId = request.posId;
            posWId = request.posWId;
            expectedDate = request.expectedDate;
            reason = request.reason;
            canEdit = request.canEdit;
            comment = request.comment;
            isExported = request.isExported;
            isRepeated = request.isRepeated;
            requestStatus = request.requestStatus;
            approvedDate = request.approvedDate;
            approvedComment = request.approvedComment;
            executedDate = request.executedDate;
            executedComment = request.executedComment;
            confirmedComment = request.confirmedComment;
            authorName = request.authorName;
        }

        /**
         * Builds an unsaved request with a fresh GUID, status 1 and the current merch name as
         * author. Nothing is written until set() is called.
         */
        PosRequestForDeinstallModel(long olId, int posId)
        {
            this.requestId = Commons.makeNewGuidForDB();
            this.requestStatus = 1;
            this.olId = olId;
            this.posId = posId;
            this.canEdit = true;
            this.authorName = DbMobileModuleUser.getMerchName();
        }
    }

    /**
     * Loads through PosRequestsDao with GET_SQL, so a request that is being edited is returned
     * with its shadow values.
     */
    public static PosRequestForDeinstallModel get(String requestId)
    {
        return new PosRequestForDeinstallModel(
                PosRequestsDao.get().getPosRequestForDeinstallEntity(getPosRequestForDeinstallSql(requestId)));
    }

    /**
     * Does not touch the database. It only creates a new model.
     */
    public static PosRequestForDeinstallModel get(long olId, int posId)
    {
        return new PosRequestForDeinstallModel(olId, posId);
    }

    public static String getPosRequestForDeinstallSql(String requestId)
    {
        // String.replace substitutes every occurrence, so both UNION branches get the same id.
        return GET_SQL.replace("[REQUEST_ID]", Utils.fixField(requestId));
    }

    /**
     * workTypes is inserted raw into an IN(...) list, so it must already be a comma-separated list
     * of numeric ids. Null model fields become the SQL literal null through String.valueOf.
     */
    public static void set(PosRequestForDeinstallModel posRequest, String workTypes)
    {
        String requestId = Utils.fixField(posRequest.requestId);

        // [requestStatus] occurs twice in SET_SQL, and replace fills both.
        MainDbProvider.execSQL(
            SET_SQL.replace("[request_id]", requestId)
                    .replace("[ol_id]", String.valueOf(posRequest.olId))
                    .replace("[pos_id]", String.valueOf(posRequest.posId))
                    .replace("[posW_id]", posRequest.posWId == null ? "null" : "'" + Utils.fixField(posRequest.posWId) + "'")
                    .replace("[expected_date]", String.valueOf(posRequest.expectedDate))
                    .replace("[reason]", String.valueOf(posRequest.reason))
                    .replace("[comment]", Utils.fixField(posRequest.comment))
                    .replace("[is_exported]", posRequest.isExported ? "1" : "0")
                    .replace("[isRepeated]", posRequest.isRepeated ? "1" : "0")
                    .replace("[requestStatus]", String.valueOf(posRequest.requestStatus))
        );

        // Links and history are rebuilt only in BAT mode. Otherwise only the request row is
        // written.
        if (Preferences.getObj().B_BAT_MODE.get())
        {
            //Reestablish tblPOSRequestForDeinstallBreakagesLinks_E
            MainDbProvider.execSQL(SET_WORK_TYPES_SQL[0].replace("[request_id]", requestId));

            // The links were already cleared above, so an empty workTypes leaves the request with
            // no breakage links.
            if (!TextUtils.isEmpty(workTypes))
                MainDbProvider.execSQL(SET_WORK_TYPES_SQL[1].replace("[request_id]", requestId)
                        .replace("[workTypes]", workTypes));

            // The history comment follows the phase. For example, status 44 or 45 takes
            // confirmedComment, 42 or 43 takes executedComment, and anything lower takes none. An
            // empty comment becomes SQL null, and anything else is trimmed in SQL.
            String comment = posRequest.requestStatus >= 44 ? posRequest.confirmedComment :
                    posRequest.requestStatus >= 42 ? posRequest.executedComment : null;

            //Rebuild tblPOSRequestForDeinstallHistory_E
            for (String sqlQuery : SET_HISTORY_SQL)
            {
                MainDbProvider.execSQL(sqlQuery.replace("[request_id]", requestId)
                        .replace("[requestStatus]", String.valueOf(posRequest.requestStatus))
                        .replace("[comment]", TextUtils.isEmpty(comment) ? "null" : "trim('" + Utils.fixField(comment) + "')"));
            }
        }
    }

    /**
     * Commits every pending shadow edit, not just one request's.
     */
    public static void save()
    {
        MainDbProvider.execBlock(SAVE_SQL);
        // Repeats the clearing that ends SAVE_SQL, so the shadow tables are empty when save()
        // returns normally.
        cancel();
    }

    public static void cancel()
    {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Returns the internal array itself, so callers must not change its elements.
     */
    public static String[] getCancelQueries()
    {
        return CANCEL_SQL;
    }

    /**
     * Returns the internal array itself, and its statement order matters as described at SAVE_SQL.
     */
    public static String[] getSaveQueries()
    {
        return SAVE_SQL;
    }

    private static final String REQUEST_IS_EDITING= "SELECT 1 " +
            "FROM tblPOSRequestForDeinstall_E WHERE RequestId='[REQUEST_ID]' ";

    /**
     * True when the request already has a shadow row, meaning it was set() and not yet saved or
     * cancelled.
     */
    private static boolean isRequestEditing(String requestId)
    {
        return MainDbProvider.hasRows(REQUEST_IS_EDITING.replace("[REQUEST_ID]", Utils.fixField(requestId)));
    }

    private static final String DELETE_SQL_WHILE_EDITING =
            "UPDATE tblPOSRequestForDeinstall_E SET Status = 9 WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Deletion is deferred in both branches. The request only gets Status 9 in the shadow table
     * and disappears from the main table at the next save(), when the purge conditions in SAVE_SQL
     * hold. A cancel() before that undoes it.
     */
    public static void delete(String requestId)
    {
        // A shadow row is marked in place so that unsaved edits are kept. Otherwise the saved row
        // is first copied into the shadow table.
        String sqlToDelete = isRequestEditing(requestId) ?
                DELETE_SQL_WHILE_EDITING.replace("[REQUEST_ID]", Utils.fixField(requestId)) :
                DELETE_SQL.replace("[REQUEST_ID]", Utils.fixField(requestId));

        MainDbProvider.execSQL(sqlToDelete);
    }
}
