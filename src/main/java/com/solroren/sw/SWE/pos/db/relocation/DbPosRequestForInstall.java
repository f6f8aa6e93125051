/*
 * Edits point-of-sale install requests through the staging table tblPOSRequestForInstall_E. get
 * reads a request from the view, set writes an edited request into staging, and delete stages a
 * copy marked Status 9. save moves the staged rows into tblPOSRequestForInstall, then removes rows
 * marked 9 and empties staging, while cancel only empties staging. getCancelQuery and
 * getSaveQueries expose the same SQL so a caller can run it inside its own batch.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosRequestForInstall
{
    /**
     * CanEdit is true only while the row's sync status is not synced. RequestId is put inside
     * quotes as text.
     */
    private static final String GET_SQL = "SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, "
                                            + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " CanEdit, Comment FROM vwPOSRequestForInstall WHERE RequestId='[REQUEST_ID]' ";
    /**
     * Bind order is request id, outlet, POS id, POS type, POSW id, out-of-stock flag, expected
     * date and comment. Date is today, the org structure comes from the first module user,
     * RequestStatus and SyncStatus are 1, Status is 2, and DLM is now.
     */
    private static final String SET_SQL = "REPLACE INTO tblPOSRequestForInstall_E(RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, RequestStatus, SyncStatus, Status, DLM) "
                                            +"VALUES(?, julianday('now', 'localtime', 'start of day'), ?, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), ?, ?, ? ,?, julianday(?), ?, 1,1, 2, julianday('now', 'localtime')) ";
    /**
     * Copies the existing request into staging with Status 9, which marks it for removal when save
     * runs.
     */
    private static final String DELETE_SQL = "REPLACE INTO tblPOSRequestForInstall_E (RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, RequestStatus, SyncStatus, Status, DLM) "
                                            +"SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, RequestStatus, SyncStatus, 9, DLM FROM vwPOSRequestForInstall WHERE RequestId='[REQUEST_ID]' ";
    private static final String CANCEL_SQL = "DELETE FROM tblPOSRequestForInstall_E";
    /**
     * Order matters: staged rows are copied first, then rows marked 9 are deleted from the main
     * table, and only then is staging cleared.
     */
    private static final String[] SAVE_SQL = { "REPLACE INTO tblPOSRequestForInstall(RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, RequestStatus, SyncStatus, Status, DLM)"
                          +" SELECT RequestId, Date, OL_Id, OrgstructureId, POS_ID, POSType_Id, POSW_ID, OutOfStock, ExpectedDate, Comment, RequestStatus, SyncStatus, Status, DLM FROM tblPOSRequestForInstall_E "
                          ,"DELETE FROM tblPOSRequestForInstall WHERE Status=9 "
                          ,"DELETE FROM tblPOSRequestForInstall_E"  };

    public static PosRequestForInstallModel get(String requestId) {
        DbCollection<PosRequestForInstallModel> collection = 
        		new DbCollection<PosRequestForInstallModel>(PosRequestForInstallModel.class,
        				DbBase.open(getPosRequestForInstallCO(requestId)));
        // Returns the first row read for the request id.
        return collection.getItem(0);
    }


    public static PosRequestForInstallModel get(long ol_Id) {
        // The model is created in memory with a fresh GUID and only the outlet set. POS id, type
        // and the other fields stay null until filled.
        return new PosRequestForInstallModel(ol_Id);
    }

    
    public static CursorOrder getPosRequestForInstallCO(String requestId) {
        return new CursorOrder(new SqlCommand(GET_SQL.replace("[REQUEST_ID]", requestId)));
    }

    public static void set(PosRequestForInstallModel pos) {
        // Unlike the deinstall set, the values are bound as objects. Only outOfStock is converted,
        // to 1 or 0.
        DbBase.executeBind(SET_SQL,
						new Object[] {pos.requestId, pos.olId, pos.posId, pos.posTypeId,
						pos.posWId, (pos.outOfStock == true) ? 1 : 0, pos.expectedDate, pos.comment});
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
    

    public static class PosRequestForInstallModel {

        @Column(name = "RequestId", id = true)
        public String requestId;

        @Column(name = "Ol_Id")
        public Long olId;

        @Column(name = "POS_Id")
        public Integer posId;

        @Column(name = "POSW_Id")
        public String posWId;

        /**
         * OutOfStock is read into a boolean and written back by set as 1 or 0.
         */
        @Column(name = "OutOfStock")
        public boolean outOfStock;

        @Column(name = "POSType_Id")
        public Integer posTypeId;

        @Column(name = "ExpectedDate")
        public Double expectedDate;

        @Column(name = "Comment")
        public String comment;

        @Column(name = "CanEdit")
        public boolean canEdit;

        public PosRequestForInstallModel() {

        }


        /**
         * A new request gets its own GUID and is editable because it has not been synced.
         */
        PosRequestForInstallModel(long ol_Id) {

            requestId= Commons.makeNewGuidForDB();
            olId     = ol_Id;
            canEdit  = true; 
        }
    }

}
