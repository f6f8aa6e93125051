/*
 * Edits point-of-sale deinstall requests through the staging table tblPOSRequestForDeinstall_E.
 * get reads a request from the view, set writes an edited request into staging, and delete stages
 * a copy marked Status 9. save moves the staged rows into tblPOSRequestForDeinstall, then removes
 * rows marked 9 and empties staging, while cancel only empties staging. getCancelQuery and
 * getSaveQueries expose the same SQL so callers can run it in their own batch.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosRequestForDeinstall
{
    /**
     * CanEdit is true only while the row's sync status is not synced. RequestId is put inside
     * quotes as text.
     */
    private static final String GET_SQL = "SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, "
                                            + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " CanEdit, Comment FROM vwPOSRequestForDeinstall WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Bind order is request id, outlet, POS id, POSW id, expected date, reason and comment. Date
     * is today, the org structure comes from the first module user, RequestStatus and SyncStatus
     * are 1, Status is 2, and DLM is now.
     */
    private static final String SET_SQL = "REPLACE INTO tblPOSRequestForDeinstall_E(RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM) "
                                            +"VALUES(?, julianday('now', 'localtime', 'start of day'), ?, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), ?, ?, julianday(?), ?, ?, 1,1, 2, julianday('now', 'localtime')) ";
    /**
     * Copies the existing request into staging with Status 9, which marks it for removal when save
     * runs.
     */
    private static final String DELETE_SQL = "REPLACE INTO tblPOSRequestForDeinstall_E (RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM) "
                                            + "SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, 9, DLM FROM vwPOSRequestForDeinstall WHERE RequestId='[REQUEST_ID]' ";
    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForDeinstall_E";
    /**
     * Order matters: staged rows, including Status 9 rows, are copied first, then rows marked 9
     * are deleted from the main table, and only then is staging cleared.
     */
    private static final String[] SAVE_SQL = { "REPLACE INTO tblPOSRequestForDeinstall(RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM)"
                    +" SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSW_ID, ExpectedDate, Reason, Comment, RequestStatus, SyncStatus, Status, DLM FROM tblPOSRequestForDeinstall_E "
                    ,"DELETE FROM tblPOSRequestForDeinstall WHERE Status=9 "
                    ,"DELETE FROM tblPOSRequestForDeinstall_E" };

    public static PosRequestForDeinstallModel get(String requestId) {
        DbCollection<PosRequestForDeinstallModel> collection = 
        		new DbCollection<PosRequestForDeinstallModel>(PosRequestForDeinstallModel.class,
        				DbBase.open(getPosRequestForDeinstallCO(requestId)));
        // Returns the first row read for the request id.
        return collection.getItem(0);
    }


    public static PosRequestForDeinstallModel get(long ol_Id, int pos_Id) {
        // The model is created in memory only and has a fresh GUID. Nothing is written until set
        // is called.
        return new PosRequestForDeinstallModel(ol_Id, pos_Id);
    }

    
    public static CursorOrder getPosRequestForDeinstallCO(String requestId) {
        return new CursorOrder(new SqlCommand(GET_SQL.replace("[REQUEST_ID]", requestId)));
    }

    public static void set(PosRequestForDeinstallModel pos) {
        // Every value except the request id and comment is passed as text through String.valueOf,
        // so a null field becomes the text "null".
        DbBase.executeBind(SET_SQL,
						new Object[] { pos.mRequestId, String.valueOf(pos.olId), String.valueOf(pos.posId),
						String.valueOf(pos.posWId), String.valueOf(pos.expectedDate), String.valueOf(pos.reason),
						pos.comment });
    }


    public static void save() {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL));
        // Clears the staging table again after the save block.
        cancel();
    }


    public static void cancel() {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    public static String getCancelQuery()   
    {
        return CANCEL_SQL;
    }


    public static String[]  getSaveQueries()
    {
        return SAVE_SQL;
    }


    public static void delete(String requestId) {

        DbBase.execute(new SqlCommand(DELETE_SQL.replace("[REQUEST_ID]", requestId)));
    }
    

    public static class PosRequestForDeinstallModel {

        @Column(name = "RequestId", id = true)
        public String mRequestId;

        @Column(name = "Ol_Id")
        public Long olId;

        @Column(name = "POS_Id")
        public Integer posId;

        @Column(name = "POSW_Id")
        public String posWId;

        @Column(name = "ExpectedDate")
        public Double expectedDate;

        @Column(name = "Reason")
        public Integer reason;

        @Column(name = "Comment")
        public String comment;

        @Column(name = "CanEdit")
        public boolean canEdit;

        public PosRequestForDeinstallModel() {
        }

        /**
         * A new request gets its own GUID and is editable because it has not been synced.
         */
        PosRequestForDeinstallModel(long ol_Id, int pos_Id) {

            mRequestId = Commons.makeNewGuidForDB();
            olId = ol_Id;
            posId = pos_Id;
            canEdit = true;
        }
    }

}
