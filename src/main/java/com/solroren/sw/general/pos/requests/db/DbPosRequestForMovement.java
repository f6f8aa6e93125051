/*
 * Stores point-of-sale movement requests in local SQLite tables and edits them through tables with
 * an _E suffix, which act as a working copy. set() writes the edited request into the _E tables
 * inside one transaction. In BAT mode it also writes the request's breakage links, history and
 * spare parts there. save() copies every _E row into the main tables, purges requests flagged with
 * Status 9 under a preference-dependent rule, and empties the _E tables, while cancel() only
 * empties them. get() reads through GET_SQL, which returns the _E copy when there is one. delete()
 * changes only the _E tables, so it takes effect at the next save().
 */
package com.solroren.sw.general.pos.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForMovementEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All members are static and keep no Java state; the database tables are the only thing carried
 * from one call to the next, so set(), delete(), save() and cancel() communicate solely through
 * the _E tables.
 */
public class DbPosRequestForMovement {
    /**
     * The first branch returns the main-table row only when no _E row exists for the id (the LEFT
     * JOIN to e plus e.RequestId IS NULL), and the second branch returns the _E row with its _E
     * history, so at most one branch yields the request. Approved, executed and confirmed columns
     * come from history rows whose RequestStatusCurrent is 40/41, 42/43 and 44/45. A missing
     * OL_IdTo reads as -1.
     */
    private static final String GET_SQL = "SELECT "
        + "r.RequestId RequestId,"
        + "r.Date Date, "
        + "r.OL_IdFrom OL_IdFrom, "
        + "ifnull(r.OL_IdTo, -1) OL_IdTo, "
        + "r.OL_CodeTo OL_CodeTo, "
        + "r.OrgstructureId OrgstructureId, "
        + "r.POS_ID POS_ID, "
        + "r.POSW_ID POSW_ID, "
        + "r.ExpectedDate ExpectedDate, "
        + SyncStatusFlag.qryIsNotSynced("r.SyncStatus") + " CanEdit, "
        + "r.Reason Reason, "
        + "r.Comment Comment, "
        + "r.IsExported IsExported,"
        + "r.IsRepeated IsRepeated,"
        + "r.RequestStatus RequestStatus,"
        + "ra.Date ApprovedDate,"
        + "ra.Comment ApprovedComment,"
        + "re.Date ExecutedDate,"
        + "re.Comment ExecutedComment,"
        + "rc.Comment ConfirmedComment,"
        + "r.AdditionalComment,"
        + "r.OrgstructureName AuthorName "
        + "FROM tblPOSRequestForMovement r "
        + "LEFT JOIN tblPOSRequestForMovement_E e ON e.RequestId=r.RequestId "
        + "LEFT JOIN tblPOSRequestForMovementHistory ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) "
        + "LEFT JOIN tblPOSRequestForMovementHistory re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) "
        + "LEFT JOIN tblPOSRequestForMovementHistory rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) "
        + "WHERE r.RequestId='[REQUEST_ID]' "
        + "AND e.RequestId IS NULL "
        + "UNION ALL "

        + "SELECT "
        + "r.RequestId RequestId,"
        + "r.Date Date, "
        + "r.OL_IdFrom OL_IdFrom, "
        + "ifnull(r.OL_IdTo, -1) OL_IdTo, "
        + "r.OL_CodeTo OL_CodeTo, "
        + "r.OrgstructureId OrgstructureId, "
        + "r.POS_ID POS_ID, "
        + "r.POSW_ID POSW_ID, "
        + "r.ExpectedDate ExpectedDate, "
        + SyncStatusFlag.qryIsNotSynced("r.SyncStatus") + " CanEdit, "
        + "r.Reason Reason, "
        + "r.Comment Comment, "
        + "r.IsExported IsExported,"
        + "r.IsRepeated IsRepeated,"
        + "r.RequestStatus RequestStatus,"
        + "ra.Date ApprovedDate,"
        + "ra.Comment ApprovedComment,"
        + "re.Date ExecutedDate,"
        + "re.Comment ExecutedComment,"
        + "rc.Comment ConfirmedComment,"
        + "r.AdditionalComment,"
        + "r.OrgstructureName "
        + "FROM tblPOSRequestForMovement_E r "
        + "LEFT JOIN tblPOSRequestForMovementHistory_E ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) "
        + "LEFT JOIN tblPOSRequestForMovementHistory_E re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) "
        + "LEFT JOIN tblPOSRequestForMovementHistory_E rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) "
        + "WHERE r.RequestId='[REQUEST_ID]'";

    /**
     * Builds a one-row source i from the bound parameters and the organizational-structure row of
     * the first tblMobileModuleUser; if that row is absent, i is empty and nothing is written. The
     * LEFT JOIN keeps Date, Orgstructure* and POS_ID from an existing main row, so only new
     * requests get today's start-of-day date and the current user's structure. Status becomes 9
     * when RequestStatus is 41, 43 or 44, otherwise 2. For example, status 43 gives 9 and status
     * 42 gives 2.
     */
    private static final String SET_SQL =
        "REPLACE INTO tblPOSRequestForMovement_E("
        + "RequestId, "
        + "Date, "
        + "OL_IdFrom, "
        + "OL_IdTo, "
        + "OL_CodeTo, "
        + "OrgstructureId, "
        + "OrgstructureName, "
        + "OrgstructureLevel, "
        + "POS_ID, "
        + "POSW_ID, "
        + "ExpectedDate, "
        + "Reason, "
        + "Comment, "
        + "IsExported, "
        + "IsRepeated, "
        + "RequestStatus, "
        + "SyncStatus, "
        + "Status, "
        + "DLM, "
        + "SynchronizedStatus, "
        + "AdditionalComment "
        + ") "
        + "SELECT "
        + "i.RequestId, "
        + "ifnull(r.Date,i.Date), "
        + "i.OL_IdFrom, "
        + "i.OL_IdTo, "
        + "i.OL_CodeTo, "
        + "ifnull(r.OrgstructureId,i.OrgstructureId), "
        + "ifnull(r.OrgstructureName,i.OrgstructureName), "
        + "ifnull(r.OrgstructureLevel,i.OrgstructureLevel), "
        + "ifnull(r.POS_ID,i.POS_ID),"
        + "i.POSW_ID, "
        + "i.ExpectedDate, "
        + "i.Reason, "
        + "i.Comment, "
        + "i.IsExported, "
        + "i.IsRepeated, "
        + "i.RequestStatus, "
        + "i.SyncStatus, "
        + "CASE WHEN cast(i.RequestStatus as integer) IN(41,43,44) THEN 9 ELSE 2 END, "
        + "i.DLM, "
        + "r.SynchronizedStatus, "
        + "i.AdditionalComment "
        + "FROM (SELECT ? RequestId, julianday('now', 'localtime', 'start of day') Date, ? OL_IdFrom, ? OL_IdTo, ? OL_CodeTo, OrgstructureId, Name OrgstructureName, Level OrgstructureLevel, ? POS_ID, ? POSW_ID, julianday(?) ExpectedDate, ? Reason, ? Comment, ? AdditionalComment, ? IsExported, ? IsRepeated, ? RequestStatus, 1 SyncStatus, julianday('now', 'localtime') DLM FROM tblOrganizationalStructure WHERE OrgStructureId = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)) i "
        + "LEFT JOIN tblPOSRequestForMovement r ON r.RequestId=i.RequestId";

    /**
     * Runs as a pair: the DELETE clears the request's links, then the REPLACE inserts one link per
     * id in the IN list. The [workTypes] placeholder must be swapped for a list of ? marks first.
     * Ids not found in tblPOSBreakage are skipped, and a repeated id yields one link, because the
     * rows come from tblPOSBreakage.
     */
    private static final String[] SET_WORK_TYPES_SQL = {
            "DELETE FROM tblPOSRequestForMovementBreakagesLinks_E WHERE RequestId=?",

            "REPLACE INTO tblPOSRequestForMovementBreakagesLinks_E"
                    + "(RequestId, POSBreakage_Id, Status) "
                    + "SELECT ?, POSBreakage_Id, 2 "
                    + "FROM tblPOSBreakage "
                    + "WHERE POSBreakage_Id IN([workTypes])"
    };

    /**
     * The INSERT runs once per spare part after the DELETE. A null or non-numeric-free quantity
     * falls back to 0 via ifnull. An empty price is stored as '0', and empty Current_, Voltage or
     * Power strings become NULL.
     */
    private static final String[] SET_SPARE_PARTS_SQL = {
            "DELETE FROM tblPOSRequestForMovementSparePartsLinks_E WHERE RequestId=?",

            "REPLACE INTO tblPOSRequestForMovementSparePartsLinks_E"
                    + "(RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) "
                    + "SELECT ? RequestId, ? SparePart_Id, ifnull(cast(? as integer),0) Quantity, ifnull(nullif(?,''),'0') Price, nullif(?,'') Current_, nullif(?,'') Voltage, nullif(?,'') Power, 2 Status"
    };

    /**
     * The phases CTE maps status 1 to phase 0, 40/41 to 1, 42/43 to 2 and 44/45 to 3. The first
     * statement drops _E history in phases later than the request's status, e.g. status 42 (phase
     * 2) removes 44/45 rows; an unlisted status matches no phase and deletes nothing. The second
     * statement seeds _E from main history only while _E holds none for the request. It keeps rows
     * with status 41 or lower or from an earlier phase, and adds one row for the current status.
     * That row is added only for a BAT_TMR user at phase 0 or 3, or a BAT_TECH user without
     * BAT_TMR at phase 2. It reuses a same-phase row's Id or else uuid(), and it takes
     * RequestStatusPrevious from a prior-phase row.
     */
    private static final String[] SET_HISTORY_SQL = {
            "WITH phases AS (SELECT 0 Phase, 1 RequestStatus UNION ALL VALUES (1,40), (1,41), (2,42), (2,43), (3,44), (3,45)) "
                    + "DELETE FROM tblPOSRequestForMovementHistory_E "
                    + "WHERE RequestId='[request_id]' "
                    + "AND RequestStatusCurrent IN(SELECT RequestStatus FROM phases WHERE Phase>(SELECT Phase FROM phases WHERE RequestStatus=[requestStatus]))",

            "WITH phases AS (SELECT 0 Phase, 1 RequestStatus UNION ALL VALUES (1,40), (1,41), (2,42), (2,43), (3,44), (3,45))"
                + ",history AS (SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, h.UserId, h.Name, ph.Phase "
                + "FROM tblPOSRequestForMovementHistory h, "
                + "phases ph "
                + "WHERE h.RequestId='[request_id]' "
                + "AND NOT EXISTS(SELECT 1 FROM tblPOSRequestForMovementHistory_E WHERE RequestId='[request_id]') "
                + "AND h.RequestStatusCurrent=ph.RequestStatus "

                + "UNION ALL "
                + "SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, h.UserId, h.Name, ph.Phase "
                + "FROM tblPOSRequestForMovementHistory_E h, "
                + "phases ph "
                + "WHERE h.RequestId='[request_id]' "
                + "AND h.RequestStatusCurrent=ph.RequestStatus "
                + ") "

            + "REPLACE INTO tblPOSRequestForMovementHistory_E"
                + "(Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name)"
                + "SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, h.UserId, h.Name "
                + "FROM history h, "
                + "phases pc "
                + "WHERE h.RequestStatusCurrent<=41 "
                + "OR (pc.RequestStatus=[requestStatus] AND h.Phase<pc.Phase) "
                + "UNION ALL "
                + "SELECT ifnull(h.Id, i.Id), i.RequestId, i.Comment, i.Date, ps.RequestStatusCurrent, i.RequestStatus, i.OrgstructureId, null, i.Name "
                + "FROM (SELECT uuid() Id,'[request_id]' RequestId,[comment] Comment,julianday('now','localtime') Date,Phase,RequestStatus,(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID,(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name "
                + "FROM phases, "
                + "(SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH "
                + "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut "
                + "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id) u "
                + "WHERE RequestStatus=[requestStatus] "
                + "AND ((userIsTMR AND Phase IN(0,3)) OR (NOT userIsTMR AND userIsTECH AND Phase=2))) i "
                + "LEFT JOIN history ps ON ps.Phase=i.Phase-1 "
                + "LEFT JOIN (SELECT h.Id, h.RequestId, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, h.UserId, h.Name, ph.Phase "
                + "FROM history h, "
                + "phases ph "
                + "WHERE h.RequestStatusCurrent=ph.RequestStatus"
                + ") h ON h.Phase=i.Phase"
    };


    /**
     * Order matters: each link DELETE finds its RequestIds through tblPOSRequestForMovement_E, so
     * it runs before the _E tables are emptied at the end. The Status 9 purge removes breakage
     * links before the requests, because that DELETE selects ids from the request rows it is about
     * to lose. A row is purged when SyncStatus is set and either RequestStatus is 1 or preference
     * 668 is not '1'.
     */
    private static final String[] SAVE_SQL =
        {
                "REPLACE INTO tblPOSRequestForMovement(RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, IsRepeated, RequestStatus, SyncStatus, Status, DLM, SynchronizedStatus,AdditionalComment) " +
                        "SELECT RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, IsRepeated, RequestStatus, SyncStatus, Status, DLM, SynchronizedStatus,AdditionalComment " +
                        "FROM tblPOSRequestForMovement_E ",


                "DELETE FROM tblPOSRequestForMovementBreakagesLinks WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForMovement_E)",

                "REPLACE INTO tblPOSRequestForMovementBreakagesLinks" +
                        "(RequestId, POSBreakage_Id, Status) " +
                        "SELECT RequestId, POSBreakage_Id, Status " +
                        "FROM tblPOSRequestForMovementBreakagesLinks_E",
                "DELETE FROM tblPOSRequestForMovementSparePartsLinks WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForMovement_E)",

                "REPLACE INTO tblPOSRequestForMovementSparePartsLinks" +
                        "(RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) " +
                        "SELECT RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status " +
                        "FROM tblPOSRequestForMovementSparePartsLinks_E",


                "REPLACE INTO tblPOSRequestForMovementHistory(Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
                        "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
                        "FROM tblPOSRequestForMovementHistory_E",

                "DELETE FROM tblPOSRequestForMovementBreakagesLinks WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForMovement WHERE Status=9 AND SyncStatus AND (RequestStatus=1 OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')))",

                "DELETE FROM tblPOSRequestForMovement WHERE Status=9 AND SyncStatus AND (RequestStatus=1 OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1'))",

                "DELETE FROM tblPOSRequestForMovementBreakagesLinks_E",

                "DELETE FROM tblPOSRequestForMovementSparePartsLinks_E",

                "DELETE FROM tblPOSRequestForMovementHistory_E",

                "DELETE FROM tblPOSRequestForMovement_E",

        };
    /**
     * Empties the link and history tables before the request table, discarding all pending edits
     * without touching the main tables.
     */
    private static final String[] CANCEL_SQL =
        {
            "DELETE FROM tblPOSRequestForMovementBreakagesLinks_E",
            "DELETE FROM tblPOSRequestForMovementSparePartsLinks_E",
            "DELETE FROM tblPOSRequestForMovementHistory_E",
            "DELETE FROM tblPOSRequestForMovement_E"
        };
    /**
     * The existence check that tells delete() whether the request already has a working copy.
     */
    private static final String REQUEST_IS_EDITING = "SELECT 1 FROM tblPOSRequestForMovement_E WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Copies the main row into _E with Status 9, so the next save() writes it back flagged and its
     * purge step can remove it. IsRepeated, SynchronizedStatus and AdditionalComment are not in
     * the column list.
     */
    private static final String DELETE_SQL = "REPLACE INTO tblPOSRequestForMovement_E (RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) "
        + "SELECT RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, IsExported, RequestStatus, SyncStatus, 9, DLM "
        + "FROM tblPOSRequestForMovement WHERE RequestId=? ";

    /**
     * When a working copy exists, only its Status is set to 9, which keeps the unsaved edits in
     * the other columns.
     */
    private static final String DELETE_SQL_WHILE_EDITING = "UPDATE tblPOSRequestForMovement_E SET Status = 9 WHERE RequestId=? ";

    /**
     * Loads through GET_SQL, so an id that is being edited returns its _E values rather than the
     * main row.
     */
    public static PosRequestForMovementModel get(String requestId) {
        return new PosRequestForMovementModel(PosRequestsDao.get().getPosRequestForMovementEntity(getPOSRequestForMovementSql(requestId)));
    }

    /**
     * Creates an unsaved model with a fresh id; nothing reaches the database until set() and
     * save().
     */
    public static PosRequestForMovementModel get(long olId, int posId) {
        return new PosRequestForMovementModel(olId, posId);
    }

    /**
     * String.replace substitutes both [REQUEST_ID] markers, one in each UNION branch, with the
     * value from Utils.fixField.
     */
    public static String getPOSRequestForMovementSql(String requestId) {
        return GET_SQL.replace("[REQUEST_ID]", Utils.fixField(requestId));
    }

    /**
     * Precondition: requestStatus must be non-null, because it is unboxed for the comment choice.
     * spareParts must also be non-null whenever B_BAT_MODE is on.
     */
    public static void set(final PosRequestForMovementModel posRequest, final String workTypes, final ArrayList<PosSparePartModel> spareParts) {
        MainDbProvider.runInTransaction(() -> {
                    // The arguments follow the 13 placeholders of SET_SQL in order (RequestId
                    // through RequestStatus), so adding a column means changing both places
                    // together. A null olCodeTo is bound as an empty string.
                    MainDbProvider.execSQL(SET_SQL,
                            posRequest.requestId, posRequest.olIdFrom, posRequest.olIdTo, posRequest.olCodeTo == null ? "" : posRequest.olCodeTo, posRequest.posId, posRequest.posWId,
                            posRequest.expectedDate, posRequest.reason, posRequest.comment, posRequest.additionalComment,
                            posRequest.isExported ? 1 : 0, posRequest.isRepeated ? 1 : 0, posRequest.requestStatus);

                    // Breakage links, history and spare parts are maintained only in BAT mode;
                    // otherwise only the request row is written.
                    if(Preferences.getObj().B_BAT_MODE.get()) {
                        MainDbProvider.execSQL(SET_WORK_TYPES_SQL[0], posRequest.requestId);
                        if (!TextUtils.isEmpty(workTypes)) {
                            // Example: "3, 7" splits to "3" and " 7", which are trimmed, so the
                            // args are [requestId, "3", "7"] and the IN list becomes ?,?. The
                            // requestId comes first because its ? precedes the list in the SQL.
                            String[] workTypeIds = workTypes.split(",");
                            Object[] workTypeArgs = new Object[workTypeIds.length + 1];
                            workTypeArgs[0] = posRequest.requestId;
                            for (int i = 0; i < workTypeIds.length; i++) {
                                workTypeArgs[i + 1] = workTypeIds[i].trim();
                            }
                            MainDbProvider.execSQL(SET_WORK_TYPES_SQL[1].replace("[workTypes]", TextUtils.join(",", Collections.nCopies(workTypeIds.length, "?"))), workTypeArgs);
                        }

                        // Status 44 or higher stores the confirmed comment and 42 or 43 the
                        // executed comment. Lower statuses store none, e.g. status 43 picks
                        // executedComment.
                        String comment = posRequest.requestStatus>=44 ? posRequest.confirmedComment : posRequest.requestStatus>=42 ? posRequest.executedComment : null;
                        for (String setHistorySql : SET_HISTORY_SQL) {
                            // The history statements take inline text instead of bound arguments.
                            // An empty comment becomes SQL null, and any other comment is quoted
                            // inside trim().
                            MainDbProvider.execSQL(setHistorySql
                                    .replace("[request_id]", Utils.fixField(posRequest.requestId))
                                    .replace("[requestStatus]", String.valueOf(posRequest.requestStatus))
                                    .replace("[comment]", TextUtils.isEmpty(comment) ? "null" : "trim('" + Utils.fixField(comment) + "')"));
                        }

                        // Spare parts are fully replaced: all existing _E links are removed before
                        // the current list is inserted, so an empty list clears them.
                        MainDbProvider.execSQL(SET_SPARE_PARTS_SQL[0], posRequest.requestId);
                        for (PosSparePartModel sparePart : spareParts) {
                            MainDbProvider.execSQL(SET_SPARE_PARTS_SQL[1], posRequest.requestId, sparePart.sparePartId, sparePart.quantity, sparePart.price, sparePart.current, sparePart.voltage, sparePart.power);
                        }
                    }
                }
        );
    }

    /**
     * Commits every pending edit at once, not only one request, then clears the editing tables
     * through cancel().
     */
    public static void save() {
        MainDbProvider.execBlock(SAVE_SQL);
        cancel();
    }

    public static void cancel() {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Returns the shared array itself rather than a copy, letting a caller run the same statements
     * in its own batch.
     */
    public static String[] getCancelQueries() {
        return CANCEL_SQL;
    }

    public static String[] getSaveQueries() {
        return SAVE_SQL;
    }

    private static boolean isRequestEditing(String requestId) {
        return MainDbProvider.hasRows(REQUEST_IS_EDITING.replace("[REQUEST_ID]", Utils.fixField(requestId)));
    }

    /**
     * Nothing is removed here: the request is only marked with Status 9 in _E, and the main table
     * changes at save().
     */
    public static void delete(String requestId) {
        final String sql = isRequestEditing(requestId) ? DELETE_SQL_WHILE_EDITING : DELETE_SQL;
        MainDbProvider.execSQL(sql, requestId);
    }


    /**
     * Holds the columns GET_SQL returns, including the history-derived approved, executed and
     * confirmed fields. It is Serializable, so it can be passed whole between components.
     */
    public static class PosRequestForMovementModel implements Serializable {
        public String requestId;
        public Long olIdFrom;
        public Long olIdTo;
        public Integer posId;
        public String posWId;
        public boolean canEdit;
        public String olCodeTo;
        public Double expectedDate;
        public Integer reason;
        public String comment;
        public boolean isExported;
        public boolean isRepeated;
        public Double approvedDate;
        public String approvedComment;
        public Double executedDate;
        public String executedComment;
        public Integer requestStatus;
        public String confirmedComment;
        public String additionalComment;
        public String authorName;

        /**
         * Copies each entity field one-to-one, including authorName, which GET_SQL takes from
         * OrgstructureName.
         */
        public PosRequestForMovementModel(PosRequestForMovementEntity popRequestForMovement) {
            this.requestId = popRequestForMovement.requestId;
            this.olIdFrom = popRequestForMovement.olIdFrom;
            this.olIdTo = popRequestForMovement.olIdTo;
            this.posId = popRequestForMovement.posId;
            this.posWId = popRequestForMovement.posWId;
            this.olCodeTo = popRequestForMovement.olCodeTo;
            this.expectedDate = popRequestForMovement.expectedDate;
            this.canEdit = popRequestForMovement.canEdit;
            this.reason = popRequestForMovement.reason ;
            this.comment = popRequestForMovement.comment;
            this.isExported = popRequestForMovement.isExported;
            this.isRepeated = popRequestForMovement.isRepeated;
            this.requestStatus = popRequestForMovement.requestStatus;
            this.approvedDate = popRequestForMovement.approvedDate;
            this.approvedComment = popRequestForMovement.approvedComment;
            this.executedDate = popRequestForMovement.executedDate;
            this.executedComment = popRequestForMovement.executedComment;
            this.confirmedComment = popRequestForMovement.confirmedComment;
            this.additionalComment = popRequestForMovement.additionalComment;
            this.authorName = popRequestForMovement.authorName;
        }

        /**
         * Starts a request at status 1 with a new GUID and canEdit set, and takes the author from
         * DbMobileModuleUser. olIdTo, olCodeTo and the dates stay null until the caller fills
         * them.
         */
        PosRequestForMovementModel(long olId, int posId) {
            this.requestId = Commons.makeNewGuidForDB();
            this.requestStatus = 1;
            this.olIdFrom = olId;
            this.posId = posId;
            this.canEdit = true;
            this.authorName = DbMobileModuleUser.getMerchName();
        }
    }
}
