/*
 * Builds SQL for outlet and parent-company create/edit requests and runs it through MainDbProvider
 * or RequestsDao. Each query is a constant holding placeholders such as [requestId] and
 * [tableSuffix], filled by String.replace just before use. Single quotes in the request ID are
 * doubled so the ID stays inside its SQL literal. Lookups and deletion act on one request at a
 * time, while DbRequestListCmd keeps the list query so it can be run later through getItems.
 */
package com.solroren.sw.SWE.ol_ca_requests.db;

import android.util.Pair;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

import java.util.List;

public class DbRequests
{
    /**
     * Matches document definitions to the request kind by Type: a parent-company request maps to
     * DocType 0 on create and 2 on edit, an outlet request to 1 and 3. HasContent needs a content
     * link of entity type 32 or 33 whose EntityId is the request ID followed by Doc_id, with both
     * the link and its file at Status 2. OkToSave is true when the document has content, is not
     * obligatory, or one of the field or license conditions for its DocType holds.
     */
    private static final String GET_REQUEST_DOCUMENTS_SQL = "SELECT Doc_id,Doc_Name,HasContent,HasContent OR IsObligatory=0 OR (DocType IN(0,2) AND (" +
            "(ifnull(IsLegalPerson,0) AND length(ZKPO)!=8) OR (ifnull(HasINN,0) AND nullif(IPN,'') IS NULL) OR (ifnull(HasIBAN,0) AND nullif(IBAN,'') IS NULL))" +
            ")OR (DocType IN(1,3) AND ifnull(LicenseType_Id,0)>0 AND NOT EXISTS(SELECT 1 FROM tblOutletCreateEditRequestLicenses[tableSuffix] l " +
            "WHERE l.RequestID='[requestId]' AND l.LicenseType_Id=d.LicenseType_Id)) OkToSave FROM (SELECT d.Doc_id, d.Doc_Name, d.IsObligatory, " +
            "d.HasINN, d.IsLegalPerson, d.HasIBAN, d.Type, d.LicenseType_Id,r.DocType, r.IPN, r.IBAN, r.ZKPO," +
            "EXISTS(SELECT 1 FROM tblContentByEntity[tableSuffix] ce, tblContentFiles[tableSuffix] cf WHERE ce.EntityTypeId IN(32,33) AND ce.EntityId='[requestId]'||d.Doc_id " +
            "AND ce.ContentID=cf.ContentID AND ce.Status=2 AND cf.Status=2 ) HasContent FROM tblRequestDocumentDefinition d,(SELECT RequestID,2*(IsCreateRequest=0) DocType," +
            "IPN, IBAN,ZKPO FROM tblParentCompanyCreateEditRequest[tableSuffix] r WHERE r.RequestID='[requestId]' UNION ALL SELECT RequestID,1 + 2*(IsCreateRequest=0) DocType," +
            "null,null,null FROM tblOutletCreateEditRequest[tableSuffix] r WHERE r.RequestID='[requestId]' ) r WHERE d.Type=r.DocType) d";

    /**
     * Reads only the _E tables. A parent-company row gives RequestType 2 on create and 3 on edit,
     * and an outlet row gives 0 and 1. Outlet rows appear only when the parent-company _E table is
     * empty.
     */
    private static final String GET_UNFINISHED_REQUEST_INFO_SQL = "SELECT 2+(1-IsCreateRequest) RequestType, RequestId " +
            "FROM tblParentCompanyCreateEditRequest_E " +
            "UNION ALL " +
            "SELECT 1-IsCreateRequest, RequestId " +
            "FROM tblOutletCreateEditRequest_E " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblParentCompanyCreateEditRequest_E)";

    private static final String HAS_NESTED_LINKED_REQUEST_SQL = "SELECT EXISTS(SELECT 1 FROM tblParentCompanyCreateEditRequest p, tblOutletCreateEditRequest o " +
            "WHERE p.RequestID='[requestId]' AND p.RequestID=o.CARequestID)";

    /**
     * RequestStatus is tested in this order: 2 if SyncStatus counts as synced, then 3 if a linked
     * parent-company request has Status 2, then 0 for Status 0, and 1 otherwise. Sorting on
     * RequestStatus=2 puts synced rows last, newest first within each group. [showOutletRequests]
     * chooses one branch of the union, where 1 means outlets and 0 means parent companies, whose
     * LockedByCARequest is always 0.
     */
    private static final String GET_REQUEST_LIST_SQL = "SELECT RequestID, Name,Address,IsCreateRequest,date(CreationDate) RequestDate,CASE WHEN "+SyncStatusFlag.qryIsSynced("SyncStatus")+" THEN 2 WHEN LockedByCARequest THEN 3 WHEN Status=0 THEN 0 ELSE 1 END RequestStatus " +
            "FROM (SELECT RequestID, OLTradingName Name, OLAddress Address, IsCreateRequest, SyncStatus, Status, CreationDate," +
            "EXISTS(SELECT 1 FROM tblParentCompanyCreateEditRequest WHERE r.CARequestID=RequestID AND Status=2) LockedByCARequest " +
            "FROM tblOutletCreateEditRequest r WHERE [showOutletRequests]=1 " +
            "UNION ALL " +
            "SELECT RequestID, ShortName, AdditionalInfo, IsCreateRequest, SyncStatus, Status, CreationDate, 0 FROM tblParentCompanyCreateEditRequest WHERE [showOutletRequests]=0" +
            ") ORDER BY RequestStatus=2, CreationDate DESC";

    /**
     * Statements run in array order and touch only rows with bit 1 of SyncStatus set.
     * tblContentByEntity is cleared after the other two content tables because both find their
     * ContentIDs through it. substr(EntityId,1,38) takes the request-ID part of an EntityId that
     * was built as request ID plus document ID. The outlet delete also removes outlets sharing the
     * ZKPO of an unmatched parent-company create request, so it must run before that parent row is
     * deleted.
     */
    private static final String[] DELETE_REQUEST_SQL = {
            "DELETE FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId IN(32,33) AND substr(EntityId,1,38) " +
                    "IN(SELECT RequestID FROM tblOutletCreateEditRequest r WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblOutletCreateEditRequest WHERE SyncStatus&1 AND IsCreateRequest AND " +
                    "CARequestID IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]')))",

            "DELETE FROM tblContentFiles WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId IN(32,33) AND substr(EntityId,1,38) " +
                    "IN(SELECT RequestID FROM tblOutletCreateEditRequest r WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblOutletCreateEditRequest WHERE SyncStatus&1 AND IsCreateRequest AND " +
                    "CARequestID IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]')))",

            "DELETE FROM tblContentByEntity WHERE EntityTypeId IN(32,33) AND substr(EntityId,1,38) " +
                    "IN(SELECT RequestID FROM tblOutletCreateEditRequest r WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE SyncStatus&1 AND RequestID='[requestId]' " +
                    "UNION ALL SELECT RequestID FROM tblOutletCreateEditRequest WHERE SyncStatus&1 AND IsCreateRequest AND " +
                    "CARequestID IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]'))",

            "DELETE FROM tblOutletCreateEditRequest WHERE SyncStatus&1 AND (RequestID='[requestId]' " +
                    "OR PComp_ZKPO IN(SELECT ZKPO FROM tblParentCompanyCreateEditRequest cr WHERE RequestID='[requestId]' AND IsCreateRequest " +
                    "AND NOT EXISTS(SELECT 1 FROM tblParentCompanies pc WHERE pc.PComp_ZKPO=cr.ZKPO)))",

            "DELETE FROM tblParentCompanyCreateEditRequest WHERE SyncStatus&1 AND RequestID='[requestId]'"
    };

    public static List<RequestDocumentModel> getRequestDocumentModelList(String requestId, boolean isMainData)
    {
        // [tableSuffix] becomes "_E" when isMainData is false, so one query serves both the main
        // tables and their _E copies.
        String sql = GET_REQUEST_DOCUMENTS_SQL
                .replace("[requestId]", requestId.replace("'", "''"))
                .replace("[tableSuffix]", (isMainData ? "":"_E"));

        return RequestsDao.get().getRequestDocumentModelList(sql);
    }

    public static Pair<Integer, String> getUnfinishedRequestInfo()
    {
        // Each row maps to (request type, request ID), with the type coded as in
        // GET_UNFINISHED_REQUEST_INFO_SQL.
        return MainDbProvider.queryFor(pCursor -> new Pair<>(pCursor.getInt(0), pCursor.getString(1)), GET_UNFINISHED_REQUEST_INFO_SQL);
    }

    public static DbRequestListCmd createRequestsList(boolean showOutletRequests)
    {
        return new DbRequestListCmd(showOutletRequests);
    }

    public static void deleteRequest(String requestId)
    {
        try
        {
            // All five deletes share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped, and the finally block still calls
            // endTransaction.
            MainDbProvider.beginTransaction();
            for (String sql : DELETE_REQUEST_SQL)
                MainDbProvider.execSQL(sql.replace("[requestId]", requestId.replace("'", "''")));
            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }
    }

    public static boolean hasNestedLinkedRequest(String requestId)
    {
        return MainDbProvider.queryForInt(HAS_NESTED_LINKED_REQUEST_SQL.replace("[requestId]", requestId.replace("'", "''"))) != 0;
    }

    /**
     * Keeps the list query in the inherited mSqlCmd. The constructor fills it, so getItems can run
     * the query at any later time.
     */
    public static class DbRequestListCmd extends SqlCmd
    {
        public DbRequestListCmd(boolean showOutletRequests)
        {
            update(showOutletRequests);
        }

        public List<RequestModel> getItems()
        {
            return RequestsDao.get().getRequestList(this.mSqlCmd);
        }

        private void update(boolean showOutletRequests)
        {
            mSqlCmd = GET_REQUEST_LIST_SQL.replace("[showOutletRequests]", showOutletRequests ? "1":"0");
        }
    }

    public static int getMaxKladrLevel(){
        return MainDbProvider.queryForInt("SELECT max(Level) from tblKLADR");
    }
}
