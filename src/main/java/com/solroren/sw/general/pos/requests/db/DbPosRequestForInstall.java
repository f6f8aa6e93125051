/*
 * Keeps installation requests for points of sale in SQLite, editing them through staging tables
 * whose names end in _E before copying them to the main tables. set() fills the staging request
 * row and, when B_BAT_MODE is on, its breakage links, status history and spare-part links. save()
 * copies all staging rows into the main tables, purges requests marked with Status 9 and empties
 * the staging tables, while cancel() only empties them. get(String) reads a request, preferring
 * its staging copy, and delete() marks a request with Status 9 through staging. Calls are expected
 * as set followed by save or cancel, because save and cancel act on the staging rows of every
 * request at once.
 */
package com.solroren.sw.general.pos.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestForInstallEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class DbPosRequestForInstall
{
    //database queries
    private static final String DELETE_SQL_COMMON = "REPLACE INTO tblPOSRequestForInstall_E (RequestId, Date, OL_Id, OrgstructureId, " +
                                                        "OrgstructureName, OrgstructureLevel, POS_ID, POSType_Id, POSW_ID, OutOfStock, " +
                                                        "ExpectedDate, Comment, IsExported, RequestStatus, SyncStatus, Status, DLM) " +
                                                        "SELECT RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, " +
                                                        "OrgstructureLevel, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, " +
                                                        "Comment, IsExported, RequestStatus, SyncStatus, 9, DLM FROM " +
                                                        "tblPOSRequestForInstall WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Used instead of DELETE_SQL_COMMON when a staging row already exists, so the unsaved edits
     * stay in place and only the Status becomes 9.
     */
    private static final String DELETE_SQL_WHILE_EDITING = "UPDATE tblPOSRequestForInstall_E SET Status = 9 WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Returns a row exactly when the request has a staging copy; isRequestEditing() only checks
     * whether any row comes back.
     */
    private static final String REQUEST_IS_EDITING = "SELECT 1 FROM tblPOSRequestForInstall_E WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Clears every staging table for all requests, not just one. The statements are separated by
     * semicolons because CANCEL_SQL splits this string on them, so no statement may contain a
     * semicolon of its own.
     */
    private static final String CANCEL_SQL_COMMON = "DELETE FROM tblPOSRequestForInstallBreakagesLinks_E;" +
                                                    "DELETE FROM tblPOSRequestForInstallSparePartsLinks_E;" +
                                                    "DELETE FROM tblPOSRequestForInstallHistory_E;" +
                                                    "DELETE FROM tblPOSRequestForInstall_E;";
    /**
     * Builds one staging row from the organisational structure of the first tblMobileModuleUser
     * row (subquery i) and left-joins the main row with the same RequestId. Date, the
     * organisational structure columns and POS_ID therefore keep their main-table values when the
     * request already exists, and take the new values otherwise. If tblOrganizationalStructure has
     * no row for that user, the SELECT is empty and nothing is written. A posTypeId of -1 is
     * stored as NULL, matching the ifnull(...,-1) in GET_SQL, and an empty additional comment
     * becomes NULL. Status is 9 for request statuses 41, 43 and 44, and 2 otherwise.
     */
    private static final String SET_SQL_COMMON = "REPLACE INTO tblPOSRequestForInstall_E(" +
                                                    "RequestId, Date, OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID," +
                                                    " POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, IsExported," +
                                                    " IsRepeated, RequestStatus, SyncStatus, Status, DLM, SynchronizedStatus," +
                                                    " AdditionalComment ) " +
                                                "SELECT i.RequestId, ifnull(r.Date,i.Date), i.OL_Id, ifnull(r.OrgstructureId,i.OrgstructureId)," +
                                                    " ifnull(r.OrgstructureName,i.OrgstructureName), ifnull(r.OrgstructureLevel,i.OrgstructureLevel), ifnull(r.POS_ID,i.POS_ID)," +
                                                    "i.POSType_Id, i.POSW_ID, i.OutOfStock, i.ExpectedDate, i.Comment, i.IsExported, i.IsRepeated, i.RequestStatus, i.SyncStatus, i.Status, i.DLM," +
                                                    " r.SynchronizedStatus, i.AdditionalComment FROM " +
                                                    "(SELECT '[request_id]' RequestId, julianday('now', 'localtime', 'start of day') Date, [ol_id] OL_Id, OrgStructureId, " +
                                                        "Name OrgstructureName, Level OrgstructureLevel, [pos_id] POS_ID, nullif([postype_id],-1) POSType_Id, '[posw_id]' POSW_ID, [out_of_stock] OutOfStock, " +
                                                        "julianday([expected_day]) ExpectedDate, '[comment]' Comment, nullif('[additionalComment]','') AdditionalComment, [is_exported] IsExported," +
                                                        " [isRepeated] IsRepeated, [requestStatus] RequestStatus,1 SyncStatus, " +
                                                        "CASE WHEN [requestStatus] IN(41,43,44) THEN 9 ELSE 2 END Status, "
                                                        + "julianday('now', 'localtime') DLM FROM tblOrganizationalStructure " +
                                                        "WHERE OrgStructureId = " +
                                                        "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)) i " +
                                                    "LEFT JOIN tblPOSRequestForInstall r ON r.RequestId=i.RequestId";
    /**
     * Links the request to each breakage listed in [workTypes], which is inserted verbatim inside
     * IN(...). Ids absent from tblPOSBreakage are skipped, because the SELECT only returns
     * existing rows.
     */
    private static final String SET_BREAKAGE_WORK_TYPES_SQL_COMMON = "REPLACE INTO tblPOSRequestForInstallBreakagesLinks_E(" +
                                                        "RequestId, POSBreakage_Id, Status) SELECT '[request_id]', " +
                                                        "POSBreakage_Id, 2 FROM tblPOSBreakage WHERE POSBreakage_Id IN([workTypes])";
    private static final String DELETE_BREAKAGE_WORK_TYPES_SQL_COMMON = "DELETE FROM tblPOSRequestForInstallBreakagesLinks_E " +
                                                                        "WHERE RequestId='[request_id]'";
    /**
     * Takes ? parameters bound in set(). Quantity is cast to integer and falls back to 0 when
     * NULL, an empty or NULL price becomes '0', and empty current, voltage or power become NULL.
     * For example, quantity '3', price '' and voltage '' are stored as 3, '0' and NULL.
     */
    private static final String SET_SPARE_PARTS_SQL_COMMON = "REPLACE INTO tblPOSRequestForInstallSparePartsLinks_E" +
                                                                  "(RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) " +
                                                                  "SELECT ? RequestId, ? SparePart_Id, ifnull(cast(? as integer),0) Quantity, ifnull(nullif(?,''),'0') Price, nullif(?,'') Current_, nullif(?,'') Voltage, nullif(?,'') Power, 2 Status";
    private static final String DELETE_SPARE_PARTS_SQL_COMMON = "DELETE FROM tblPOSRequestForInstallSparePartsLinks_E " +
                                                  "WHERE RequestId='[request_id]'";
    // removes history rows of the phases after the phase of the given status
    private static final String DELETE_LATER_STATUS_HISTORY_SQL_COMMON = "WITH phases AS ("
                                                        + "SELECT 0 Phase, 1 RequestStatus "
                                                        + "UNION ALL VALUES (1,40), (1,41), (2,42), (2,43), (3,44), (3,45)) "
                                                        + "DELETE FROM tblPOSRequestForInstallHistory_E WHERE RequestId='[request_id]' "
                                                        + "AND RequestStatusCurrent IN(SELECT RequestStatus FROM phases "
                                                        + "WHERE Phase>(SELECT Phase FROM phases WHERE RequestStatus=[requestStatus]))";
    /**
     * The history CTE reads the staging history of the request, or its main history while staging
     * has none, and tags each entry with its phase. The first SELECT keeps entries of statuses up
     * to 41 and entries of phases before the new status. The second SELECT adds an entry for the
     * new status only for a BAT_TMR user in phase 0 or 3, or for a BAT_TECH user who is not
     * BAT_TMR in phase 2. It reuses the Id of an entry already in that phase, so REPLACE
     * overwrites it, and takes RequestStatusPrevious from the entry of the preceding phase.
     */
    private static final String SET_STATUS_HISTORY_SQL_COMMON = "WITH phases AS ("
                                                        + "SELECT 0 Phase, 1 RequestStatus "
                                                        + "UNION ALL VALUES "
                                                        + "(1,40), "
                                                        + "(1,41), "
                                                        + "(2,42), "
                                                        + "(2,43), "
                                                        + "(3,44), "
                                                        + "(3,45)),"
                                                        + "history AS ( "
                                                            + "SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent,"
                                                        + " h.OrgstructureId, h.UserId, h.Name, ph.Phase"
                                                            + " FROM tblPOSRequestForInstallHistory h, phases ph "
                                                            + "WHERE h.RequestId='[request_id]' "
                                                            + "AND NOT EXISTS(SELECT 1 FROM tblPOSRequestForInstallHistory_E WHERE RequestId='[request_id]') "//There is no history in the editing table yet
                                                            + "AND h.RequestStatusCurrent=ph.RequestStatus UNION ALL "
                                                            + "SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent,"
                                                        + " h.OrgstructureId, h.UserId, h.Name, ph.Phase"
                                                            + " FROM tblPOSRequestForInstallHistory_E h, phases ph "
                                                            + "WHERE h.RequestId='[request_id]' "
                                                            + "AND h.RequestStatusCurrent=ph.RequestStatus ) "
                                                        + "REPLACE INTO tblPOSRequestForInstallHistory_E(Id, RequestId, Comment, Date," +
                                                                " RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name)"
                                                            + "SELECT h.Id, h.RequestId, h.Comment, h.Date, h.RequestStatusPrevious, h.RequestStatusCurrent,"
                                                        + " h.OrgstructureId, h.UserId, h.Name FROM history h, phases pc " // the code keeps the previous phases
                                                            + "WHERE h.RequestStatusCurrent<=41"
                                                        + " OR (pc.RequestStatus=[requestStatus] AND h.Phase<pc.Phase) "
                                                            + "UNION ALL "// this code block adds the new current status
                                                            + "SELECT ifnull(h.Id, i.Id), i.RequestId, i.Comment, i.Date, ps.RequestStatusCurrent,"
                                                        + " i.RequestStatus, i.OrgstructureId, null, i.Name "
                                                            + "FROM (SELECT uuid() Id,'[request_id]' RequestId,[comment] Comment,"
                                                        + "julianday('now','localtime') Date,Phase,RequestStatus,"
                                                        //OrgstructureId and Name are taken from the first user row
                                                        + "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID,"
                                                        + "(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name "
                                                            + "FROM phases, (SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH "
                                                                  + "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut "
                                                                  + "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id) u "
                                                        + "WHERE RequestStatus=[requestStatus] AND ((userIsTMR AND Phase IN(0,3)) OR (NOT userIsTMR AND userIsTECH AND Phase=2))) i "
                                                        + "LEFT JOIN history ps ON ps.Phase=i.Phase-1 "
                                                        + "LEFT JOIN "
                                                        + "(SELECT h.Id, h.RequestId, h.RequestStatusPrevious, h.RequestStatusCurrent, h.OrgstructureId, h.UserId, h.Name, ph.Phase "
                                                            + "FROM history h, phases ph WHERE h.RequestStatusCurrent=ph.RequestStatus) h ON h.Phase=i.Phase";
    /**
     * Returns the main row of a request only when it has no staging copy, and the staging row
     * otherwise, so a request under edit is read in its edited form. Each row also picks up
     * approval, execution and confirmation dates and comments from history entries with statuses
     * 40-41, 42-43 and 44-45. CanEdit is the SQL expression that SyncStatusFlag.qryIsNotSynced
     * builds over SyncStatus. The second branch has no AuthorName alias; UNION ALL takes its
     * column names from the first branch.
     */
    private static final String GET_SQL= "SELECT r.RequestId RequestId,r.Date Date, r.OL_Id OL_Id, r.OrgstructureId OrgstructureId, " +
                            "r.POS_ID POS_ID, ifnull(r.POSType_Id, -1) POSType_Id, r.POSW_ID POSW_ID, r.OutOfStock OutOfStock, " +
                            "r.ExpectedDate ExpectedDate, " + SyncStatusFlag.qryIsNotSynced("r.SyncStatus") + " CanEdit, r.Comment Comment, r.IsExported IsExported," +
                            "r.IsRepeated IsRepeated,r.RequestStatus RequestStatus,ra.Date ApprovedDate,ra.Comment ApprovedComment," +
                            "re.Date ExecutedDate,re.Comment ExecutedComment,rc.Comment ConfirmedComment,r.AdditionalComment, r.OrgstructureName AuthorName " +
                            "FROM tblPOSRequestForInstall r " +
                                "LEFT JOIN tblPOSRequestForInstall_E e ON e.RequestId=r.RequestId " +
                                "LEFT JOIN tblPOSRequestForInstallHistory ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                                "LEFT JOIN tblPOSRequestForInstallHistory re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                                "LEFT JOIN tblPOSRequestForInstallHistory rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                            "WHERE r.RequestId='[REQUEST_ID]' AND e.RequestId IS NULL " +
                            "UNION ALL "+
                            "SELECT r.RequestId RequestId,r.Date Date, r.OL_Id OL_Id, r.OrgstructureId OrgstructureId, " +
                            "r.POS_ID POS_ID, ifnull(r.POSType_Id, -1) POSType_Id, r.POSW_ID POSW_ID, r.OutOfStock OutOfStock, " +
                            "r.ExpectedDate ExpectedDate, " + SyncStatusFlag.qryIsNotSynced("r.SyncStatus") + " CanEdit, r.Comment Comment, r.IsExported IsExported," +
                            "r.IsRepeated IsRepeated,r.RequestStatus RequestStatus,ra.Date ApprovedDate,ra.Comment ApprovedComment," +
                            "re.Date ExecutedDate,re.Comment ExecutedComment,rc.Comment ConfirmedComment,r.AdditionalComment, r.OrgstructureName " +
                            "FROM tblPOSRequestForInstall_E r " +
                                "LEFT JOIN tblPOSRequestForInstallHistory_E ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                                "LEFT JOIN tblPOSRequestForInstallHistory_E re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                                "LEFT JOIN tblPOSRequestForInstallHistory_E rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                            "WHERE r.RequestId='[REQUEST_ID]'";

    /**
     * Serializable holder of one request. set() writes most fields back through SQL, but canEdit,
     * approvedDate, approvedComment, executedDate and authorName are only read from the database
     * and are never written by set().
     */
    public static class PosRequestForInstallModel implements Serializable
    {
        public String requestId;
        public Long olId;
        public Integer posId;
        public Integer posTypeId;
        public String posWId;
        public boolean outOfStock;
        /**
         * A Julian day number, as produced by julianday() in SET_SQL_COMMON. set() passes it back
         * through julianday(), which leaves a numeric day unchanged, and a null value is stored as
         * NULL.
         */
        public Double expectedDate;
        public boolean canEdit;
        public String comment;
        public boolean isExported;
        /**
         * Status code of the request, 1 for a new one. The history SQL groups 1 and 40 to 45 into
         * phases, and set() unboxes this field, so it must not be null there.
         */
        public Integer requestStatus;
        public Double approvedDate;
        public String approvedComment;
        public Double executedDate;
        public String executedComment;
        public String confirmedComment;
        public boolean isRepeated;
        public String additionalComment;
        public String authorName;

        /**
         * Copies every column of a row read through GET_SQL; a null item throws here.
         */
        public PosRequestForInstallModel(PosRequestForInstallEntity item)
        {
            requestId = item.requestId;
            olId = item.olId;
            posId = item.posId;
            posTypeId = item.posTypeId;
            posWId = item.posWId;
            outOfStock = item.outOfStock;
            expectedDate = item.expectedDate;
            canEdit = item.canEdit;
            comment = item.comment;
            isExported = item.isExported;
            requestStatus = item.requestStatus;
            approvedDate = item.approvedDate;
            approvedComment = item.approvedComment;
            executedDate = item.executedDate;
            executedComment = item.executedComment;
            confirmedComment = item.confirmedComment;
            isRepeated = item.isRepeated;
            additionalComment = item.additionalComment;
            authorName = item.authorName;
        }

        /**
         * Starts a new request that is not yet stored. It gets a fresh id from
         * Commons.makeNewGuidForDB(), status 1 (phase 0 in the history SQL), is editable, and
         * takes the current merch user name as author; olId is the only value the caller supplies.
         */
        PosRequestForInstallModel(long olId)
        {
            requestId = Commons.makeNewGuidForDB();
            requestStatus = 1;
            this.olId = olId;
            canEdit = true;
            this.authorName = DbMobileModuleUser.getMerchName();
        }
    }

    /**
     * Loads a request by id through GET_SQL, so a request that has a staging copy comes back in
     * its edited form.
     */
    public static PosRequestForInstallModel get(String requestId)
    {
        return new PosRequestForInstallModel(
                PosRequestsDao.get().getPosRequestForInstallEntity(getPosRequestForInstallSql(requestId)));
    }

    /**
     * Does not touch the database. A long argument creates a new request for that olId, whereas a
     * String argument selects the loading overload.
     */
    public static PosRequestForInstallModel get(long olId)
    {
        return new PosRequestForInstallModel(olId);
    }

    /**
     * The id goes through Utils.fixField before it is placed inside the quotes, and both branches
     * of GET_SQL receive it.
     */
    public static String getPosRequestForInstallSql(String requestId)
    {
        return GET_SQL.replace("[REQUEST_ID]", Utils.fixField(requestId));
    }

    /**
     * Writes one request into the staging tables; nothing reaches the main tables until save().
     * workTypes must be text that SQL accepts inside IN(...), such as ids separated by commas.
     * spareParts is iterated when B_BAT_MODE is on, so it must not be null then.
     */
    public static void set(PosRequestForInstallModel requestModel, String workTypes, ArrayList<PosSparePartModel> spareParts)
    {
        // All statements run inside the lambda passed to MainDbProvider.runInTransaction, so the
        // request row and its link and history rows are written together.
        MainDbProvider.runInTransaction(() -> {
            // Escaped once and reused for every text replacement; the bound spare-part parameters
            // below use the raw id instead.
            String requestId = Utils.fixField(requestModel.requestId);
            // Placeholders are filled by plain text substitution, so each value must already be
            // valid SQL. Null Integer or Long fields become the literal null, and booleans become
            // 1 or 0. The quoted posWId placeholder is swapped as a whole, so a null id is stored
            // as NULL rather than the text 'null'.
            String q = SET_SQL_COMMON
                    .replace("[request_id]", requestId)
                    .replace("[ol_id]", String.valueOf(requestModel.olId))
                    .replace("[pos_id]", String.valueOf(requestModel.posId))
                    .replace("[postype_id]", String.valueOf(requestModel.posTypeId))
                    .replace("'[posw_id]'", requestModel.posWId == null ? "null" : "'" + Utils.fixField(requestModel.posWId) + "'")
                    .replace("[out_of_stock]", requestModel.outOfStock ? "1" : "0")
                    .replace("[expected_day]", String.valueOf(requestModel.expectedDate))
                    .replace("[comment]", Utils.fixField(requestModel.comment))
                    .replace("[additionalComment]", requestModel.additionalComment == null ? "" : Utils.fixField(requestModel.additionalComment))
                    .replace("[is_exported]", requestModel.isExported ? "1" : "0")
                    .replace("[isRepeated]", requestModel.isRepeated ? "1" : "0")
                    .replace("[requestStatus]", String.valueOf(requestModel.requestStatus));

            // If SET_SQL_COMMON finds no organisational structure row, this writes nothing, yet
            // the link and history statements below still run.
            MainDbProvider.execSQL(q);

            // Breakage links, status history and spare parts are maintained only in B_BAT_MODE;
            // otherwise their staging tables are left as they are.
            if (Preferences.getObj().B_BAT_MODE.get())
            {
                // Existing links are removed first, so the staging links always equal the current
                // workTypes, and an empty workTypes leaves the request with no links at all.
                MainDbProvider.execSQL(DELETE_BREAKAGE_WORK_TYPES_SQL_COMMON.replace("[request_id]", requestId));
                if (!TextUtils.isEmpty(workTypes))
                {
                    MainDbProvider.execSQL(SET_BREAKAGE_WORK_TYPES_SQL_COMMON.replace("[request_id]", requestId)
                            .replace("[workTypes]", workTypes));
                }

                // Picks the comment for the new history entry by status: from 44 up the
                // confirmation comment, from 42 up the execution comment, and none below that. For
                // example, status 43 uses executedComment and status 40 gives null.
                String confirmedComment = requestModel.requestStatus >= 44 ? requestModel.confirmedComment
                        : requestModel.requestStatus >= 42 ? requestModel.executedComment : null;

                // Runs the delete of later-phase history before the insert, so when a status moves
                // back, the entries of phases after it are removed before the current one is
                // written.
                for (String sql : SET_HISTORY_SQL)
                {
                    // An empty or null comment is written as SQL null; any other comment is
                    // escaped and trimmed in SQL.
                    MainDbProvider.execSQL(sql
                            .replace("[request_id]", requestId)
                            .replace("[requestStatus]", String.valueOf(requestModel.requestStatus))
                            .replace("[comment]", TextUtils.isEmpty(confirmedComment) ? "null" : "trim('" + Utils.fixField(confirmedComment) + "')"));
                }

                // Same replace-all pattern as the breakage links: all staging spare parts of the
                // request are dropped, then each element of spareParts is inserted.
                MainDbProvider.execSQL(DELETE_SPARE_PARTS_SQL_COMMON.replace("[request_id]", requestId));
                for (PosSparePartModel sparePartToAdd : spareParts)
                {
                    // Values are passed as bound parameters rather than by text substitution,
                    // which is why the raw request id is used here.
                    MainDbProvider.execSQL(SET_SPARE_PARTS_SQL_COMMON, new Object[]{requestModel.requestId, sparePartToAdd.sparePartId,
                            sparePartToAdd.quantity, sparePartToAdd.price, sparePartToAdd.current,
                            sparePartToAdd.voltage, sparePartToAdd.power});
                }
            }
        });
    }

    /**
     * Copies the staging tables into the main tables, then runs cancel(), which empties the
     * staging tables again after SAVE_SQL's own final deletes.
     */
    public static void save()
    {
        MainDbProvider.execBlock(SAVE_SQL);
        cancel();
    }

    /**
     * Discards the staged edits of every request; the main tables are untouched.
     */
    public static void cancel()
    {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Returns the same array that cancel() runs, for callers that execute the statements
     * themselves.
     */
    public static String[] getCancelQueries()
    {
        return CANCEL_SQL;
    }

    /**
     * Returns the same array that save() runs, without the cancel() call that save() adds.
     */
    public static String[] getSaveQueries()
    {
        return SAVE_SQL;
    }

    /**
     * Splitting on ';' gives one statement per element; Java's split drops the empty piece after
     * the final semicolon.
     */
    private static final String[] CANCEL_SQL = CANCEL_SQL_COMMON.split(";");

    private static final String[] SET_WORK_TYPES_SQL = {DELETE_BREAKAGE_WORK_TYPES_SQL_COMMON, SET_BREAKAGE_WORK_TYPES_SQL_COMMON};

    private static final String[] SET_SPARE_PARTS_SQL = {DELETE_SPARE_PARTS_SQL_COMMON, SET_SPARE_PARTS_SQL_COMMON};

    /**
     * Phases group the statuses as 1 in phase 0, 40 and 41 in phase 1, 42 and 43 in phase 2, and
     * 44 and 45 in phase 3. For example, status 42 set by a BAT_TECH user first deletes staged 44
     * and 45 entries, then keeps phases 0 and 1 and writes a phase 2 entry whose previous status
     * is the phase 1 entry's 40 or 41. A status outside these values deletes and adds nothing. A
     * user with no user type rows also adds nothing, because both max() flags are NULL.
     */
    private static final String[] SET_HISTORY_SQL = {DELETE_LATER_STATUS_HISTORY_SQL_COMMON, SET_STATUS_HISTORY_SQL_COMMON};

    /**
     * The order of statements matters. Request rows are copied first. Then the breakage and
     * spare-part links of each staged request are deleted from the main tables and replaced, and
     * history is merged by REPLACE. Next, rows with Status 9, a true SyncStatus, and either
     * RequestStatus 1 or preference 668 not set to '1' are purged. Their breakage links go first,
     * while the requests still exist for the subquery. Finally the staging tables are emptied. For
     * example, a request marked through delete() reaches the main table with Status 9 and is
     * purged here when those conditions hold.
     */
    private static final String[] SAVE_SQL = (
        "REPLACE INTO tblPOSRequestForInstall(RequestId, Date, OL_Id, OrgstructureId,"
            + " OrgstructureName, OrgstructureLevel, POS_ID, POSType_Id, POSW_ID, OutOfStock,"
            + " ExpectedDate, Comment, IsExported, IsRepeated, RequestStatus, SyncStatus,"
            + " Status, DLM, SynchronizedStatus, AdditionalComment) SELECT RequestId, Date,"
            + " OL_Id, OrgstructureId, OrgstructureName, OrgstructureLevel, POS_ID, POSType_Id,"
            + " POSW_ID, OutOfStock, ExpectedDate, Comment, IsExported, IsRepeated, RequestStatus,"
            + " SyncStatus, Status, DLM, SynchronizedStatus, AdditionalComment FROM"
            + " tblPOSRequestForInstall_E;"
            + " DELETE FROM tblPOSRequestForInstallBreakagesLinks "
            + "WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForInstall_E);"
            + " REPLACE INTO tblPOSRequestForInstallBreakagesLinks(RequestId,"
            + " POSBreakage_Id, Status) SELECT RequestId, POSBreakage_Id, Status FROM"
            + " tblPOSRequestForInstallBreakagesLinks_E;"
            + " DELETE FROM tblPOSRequestForInstallSparePartsLinks WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForInstall_E);"
            + " REPLACE INTO tblPOSRequestForInstallSparePartsLinks(RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status)"
            + " SELECT RequestId,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status FROM tblPOSRequestForInstallSparePartsLinks_E;"
            + " REPLACE INTO tblPOSRequestForInstallHistory(Id, RequestId, Comment, Date,"
            + " RequestStatusPrevious, RequestStatusCurrent, OrgstructureId,"
            + " UserId, Name) SELECT Id, RequestId, Comment, Date, RequestStatusPrevious,"
            + " RequestStatusCurrent, OrgstructureId, UserId, Name FROM tblPOSRequestForInstallHistory_E;"
            + " DELETE FROM tblPOSRequestForInstallBreakagesLinks"
            + " WHERE RequestId IN(SELECT RequestId FROM tblPOSRequestForInstall"
            + " WHERE Status=9 AND SyncStatus"
            + " AND (RequestStatus=1 OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')));"
            + " DELETE FROM tblPOSRequestForInstall WHERE Status=9 AND SyncStatus AND (RequestStatus=1"
            + " OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1'));"
            + " DELETE FROM tblPOSRequestForInstallBreakagesLinks_E;"
            + " DELETE FROM tblPOSRequestForInstallSparePartsLinks_E;"
            + " DELETE FROM tblPOSRequestForInstallHistory_E;"
            + " DELETE FROM tblPOSRequestForInstall_E;").split(";");


    /**
     * Marks a request with Status 9 rather than removing it. A staged request only has its Status
     * changed; otherwise the main row is copied into staging with Status 9. Removal from the main
     * table happens only in save(), through the Status 9 purge in SAVE_SQL.
     */
    public static void delete(String requestId)
    {
        String q = (isRequestEditing(requestId) ?
                DELETE_SQL_WHILE_EDITING :
                DELETE_SQL_COMMON)
                .replace("[REQUEST_ID]", Utils.fixField(requestId));
        MainDbProvider.execSQL(q);
    }

    /**
     * True when the request has any staging row, whatever that row contains.
     */
    private static boolean isRequestEditing(String requestId)
    {
        return MainDbProvider.hasRows(REQUEST_IS_EDITING.replace("[REQUEST_ID]", Utils.fixField(requestId)));
    }


}
