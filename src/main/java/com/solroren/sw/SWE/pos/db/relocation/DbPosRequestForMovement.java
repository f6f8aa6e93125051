/*
 * Reads, stages and commits POS movement requests through an edit table. set writes a model into
 * tblPOSRequestForMovement_E, and delete copies an existing row there with Status 9. save then
 * copies every staged row into tblPOSRequestForMovement, removes the rows marked 9 and empties the
 * edit table, while cancel only empties it. get reads one request back from
 * vwPOSRequestForMovement into the model, or builds a fresh unsaved model. Staged changes reach
 * the main table only through save, so set or delete must run before it.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosRequestForMovement {

    /**
     * OL_IdTo comes back as -1 when it is null, and CanEdit is the expression
     * SyncStatusFlag.qryIsNotSynced builds on SyncStatus.
     */
    private static final String GET_SQL = "SELECT RequestId, Date, OL_IdFrom, ifnull(OL_IdTo, -1) OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, "
            + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " CanEdit, Reason, Comment FROM vwPOSRequestForMovement WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Stages a deletion: the current row is copied into the edit table unchanged except Status,
     * which is forced to 9 so that save later removes it from the main table.
     */
    private static final String DELETE_SQL = "REPLACE INTO tblPOSRequestForMovement_E " +
            "(RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM) " +
            "SELECT RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, 9, DLM " +
            "FROM vwPOSRequestForMovement WHERE RequestId='[REQUEST_ID]' ";

    /**
     * Fills Date with the start of today and DLM with the current local time, both as Julian day
     * numbers, takes OrgstructureId from the first tblMobileModuleUser row, and fixes
     * RequestStatus 1, SyncStatus 1 and Status 2; the nine placeholders line up, in order, with
     * the args array built in set.
     */
    private static final String SET_SQL = "REPLACE INTO tblPOSRequestForMovement_E" +
            "(RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM) " +
            "VALUES(?, julianday('now', 'localtime', 'start of day'), ?, ?, ?, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), ?, ?, julianday(?), ?, ?, 1, 1, 2, julianday('now', 'localtime')) ";

    /**
     * Run as one block in this order: copy staged rows over the main table, drop the rows that
     * were staged with Status 9, then clear the edit table; dropping before the copy would miss
     * rows staged by delete.
     */
    private static final String[] SAVE_SQL = {
            "REPLACE INTO tblPOSRequestForMovement" +
                    "(RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM) " +
                    "SELECT RequestId, Date, OL_IdFrom, OL_IdTo, OL_CodeTo, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM " +
                    "FROM tblPOSRequestForMovement_E ",
            "DELETE FROM tblPOSRequestForMovement WHERE Status=9 ",
            "DELETE FROM tblPOSRequestForMovement_E"
    };

    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForMovement_E";

    public static class PosRequestForMovementModel {
        @Column(id = true, name = "RequestId")
        public String requestId;
        @Column(name = "Ol_IdFrom")
        public Long olIdFrom;
        @Column(name = "Ol_IdTo")
        public Long olIdTo;
        @Column(name = "OL_CodeTo")
        public String olCodeTo;
        @Column(name = "POS_Id")
        public Integer posId;
        @Column(name = "POSW_ID")
        public String posWId;
        @Column(name = "ExpectedDate")
        public Double expectedDate;
        @Column(name = "CanEdit")
        public boolean canEdit;
        @Column(name = "Reason")
        public Integer reason;
        @Column(name = "Comment")
        public String comment;

        public PosRequestForMovementModel() {
        }

        /**
         * Starts a new request with a freshly generated id, the source outlet and the POS, and
         * editing enabled; every other field stays null until the caller fills it.
         */
        PosRequestForMovementModel(long olIdFrom, int posId) {
            this.requestId = Commons.makeNewGuidForDB();
            this.olIdFrom = olIdFrom;
            this.posId = posId;
            this.canEdit = true;
        }
    }

    /**
     * Opens the view cursor for this id, maps its rows onto the model by column name through
     * DbCollection and returns the first one.
     */
    public static PosRequestForMovementModel get(String requestId) {
        return new DbCollection<PosRequestForMovementModel>(
                PosRequestForMovementModel.class,
                DbBase.open(getPOSRequestForMovementCO(requestId))).getItem(0);
    }

    /**
     * Nothing is read or written here; the model reaches the database only when it is passed to
     * set.
     */
    public static PosRequestForMovementModel get(long olId, int posId) {
        return new PosRequestForMovementModel(olId, posId);
    }

    public static CursorOrder getPOSRequestForMovementCO(String requestId) {
        // quotes are doubled so the id stays inside the SQL string literal
        return new CursorOrder(new SqlCommand(GET_SQL.replace("[REQUEST_ID]", requestId.replace("'", "''"))));
    }

    /**
     * Binds the fields as strings, keeping null for OL_IdTo, OL_CodeTo and Comment, and replaces
     * the staged row in the edit table; the main table is untouched until save.
     */
    public static void set(PosRequestForMovementModel model) {
        Object[] args = new Object[]{
                model.requestId,
                String.valueOf(model.olIdFrom),
                model.olIdTo == null ? null : String.valueOf(model.olIdTo),
                model.olCodeTo != null ? model.olCodeTo : null,
                String.valueOf(model.posId),
                String.valueOf(model.posWId),
                String.valueOf(model.expectedDate),
                String.valueOf(model.reason),
                model.comment};
        DbBase.executeBind(SET_SQL, args);
    }

    /**
     * Commits the staged rows, then calls cancel so the edit table is empty when the method
     * returns.
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL));
        cancel();
    }

    /**
     * Discards every staged insert, edit and deletion without touching tblPOSRequestForMovement.
     */
    public static void cancel() {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    public static String getCancelQuery() {
        return CANCEL_SQL;
    }

    /**
     * Returns the shared array itself, not a copy, so a caller that writes into it changes what
     * save executes.
     */
    public static String[] getSaveQueries() {
        return SAVE_SQL;
    }

    /**
     * Only stages the deletion; the row stays in the main table until save runs, and cancel undoes
     * it.
     */
    public static void delete(String requestId) {
        DbBase.execute(new SqlCommand(DELETE_SQL.replace("[REQUEST_ID]", requestId.replace("'", "''"))));
    }
}
