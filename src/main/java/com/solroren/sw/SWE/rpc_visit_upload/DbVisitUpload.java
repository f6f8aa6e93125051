/*
 * Builds, stores and reads back visit upload requests kept in the visitSync table.
 * createNewRequest first copies staged content rows into the main content tables, then trims
 * visitSync and inserts one XML request body per visit whose Edit flag is 1, all inside one
 * transaction. getRecentUnsentRequest later reads back the newest row for the latest edited visit,
 * but only while its status is still 0. The other queries tell callers whether a visit already has
 * a request, whether content is staged, and how long to wait before the first upload.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import javax.annotation.Nullable;

public class DbVisitUpload {

    /**
     * Element 0 trims the table and element 1 builds the requests; createNewRequest runs them in
     * that order and replaces [shortMode] in element 1 with 1 or 0. Optional values use
     * ifnull('<Tag>'||x||'</Tag>',''): concatenating NULL gives NULL, so a null column emits no
     * element at all. Likewise group_concat over zero rows gives NULL, so an empty survey, content
     * or pos section is dropped whole. With shortMode 1 the CASE adds nothing after the card and
     * gps text; otherwise distribution, facing, survey, content and pos sections are concatenated
     * after it.
     */
    private static final String SQL_CREATE_NEW_REQUEST[] = {
            "DELETE FROM visitSync WHERE rowid<(SELECT max(rowid)-2000 FROM visitSync)",
            "INSERT INTO visitSync (OlCard_id, status, requestBody) SELECT gv.OlCard_Id, 0, " +
            "(SELECT '<visit><card><OlCard_id>'||v.OlCard_id||'</OlCard_id><Ol_id>'||v.Ol_id||'</Ol_id><OlCardDate>'||datetime(v.OlCardDate)||'</OlCardDate><BeginTime>'||datetime(v.BeginTime)||'</BeginTime><EndTime>'||datetime(v.EndTime)||'</EndTime><Inaccessible>'||v.Inaccessible||'</Inaccessible>'||ifnull('<Reason_id>'||v.Reason_id||'</Reason_id>', '')||'<DistributionCaptureMode>'||v.DistributionCaptureMode||'</DistributionCaptureMode>'||ifnull('<Comments>'||v.Comments||'</Comments>', '')||ifnull('<CommentsDestination>'||v.CommentsDestination||'</CommentsDestination>', '')||ifnull('<Route_Id>'||v.Route_Id||'</Route_Id>', '')||ifnull('<VisitTimeSec>'||v.VisitTimeSec||'</VisitTimeSec>', '')||'<FacingCaptureMode>'||v.FacingCaptureMode||'</FacingCaptureMode><Cust_id>'||v.Cust_id||'</Cust_id><OlCardType>'||v.OlCardType||'</OlCardType><QuickOrder>'||v.QuickOrder||'</QuickOrder>'||ifnull('<OrgStructureID>'||v.OrgStructureID||'</OrgStructureID>', '')||ifnull('<DelegatedOrgStructureID>'||v.DelegatedOrgStructureID||'</DelegatedOrgStructureID>', '')||ifnull('<EndTimeChange>'||v.EndTimeChange||'</EndTimeChange>', '')||'</card>'||ifnull('<gps><OlCard_id>'||g.OLCard_Id||'</OlCard_id><IsFake>'||g.IsFake||'</IsFake><DLM>'||datetime(g.DLM)||'</DLM>'||ifnull('<Latitude>'||g.Latitude||'</Latitude>', '')||ifnull('<Longitude>'||g.Longitude||'</Longitude>', '')||ifnull('<FinishLatitude>'||g.FinishLatitude||'</FinishLatitude>', '')||ifnull('<FinishLongitude>'||g.FinishLongitude||'</FinishLongitude>', '')||'</gps>','')||'</visit>' FROM tblOutletCardH v " +
                "LEFT JOIN tblOutletCardGPS g ON g.OLCard_Id=v.OLCard_Id WHERE v.OLCard_Id=gv.OLCard_Id LIMIT 1)" +
            "||CASE WHEN [shortMode] THEN '' ELSE " +
            "(SELECT ifnull('<distribution>'||group_concat('<r><Product_id>'||d.Product_id||'</Product_id><IsPresent>'||d.IsPresent||'</IsPresent><IsSetup>'||d.IsSetup||'</IsSetup>'||ifnull('<Price>'||d.Price||'</Price>', '')||ifnull('<OutOfStockReason>'||d.OutOfStockReason||'</OutOfStockReason>', '')||'</r>','')||'</distribution>', '') FROM tblOutletDistribution d WHERE d.OLCard_Id=gv.OLCard_Id AND d.Edit=1)" +
            "||(SELECT ifnull('<facing>'||group_concat('<r><Product_id>'||f.Product_id||'</Product_id><IsPresent>'||f.IsPresent||'</IsPresent><IsSetup>'||f.IsSetup||'</IsSetup>'||ifnull('<Price>'||f.Price||'</Price>', '')||'</r>','')||'</facing>', '') FROM tblOutletFacing f WHERE f.OLCard_Id=gv.OLCard_Id AND f.Edit=1 AND (f.IsPresent + ifnull(f.Price,0.0))>0.0)" +
            "||ifnull('<survey>'||(SELECT group_concat('<rh><Visit_Id>'||q.Visit_Id||'</Visit_Id><Response_Id>'||r.Response_Id||'</Response_Id><Document_Id>'||r.Document_Id||'</Document_Id><Status>'||r.Status||'</Status>'||ifnull('<SourceResponse_ID>'||r.SourceResponse_ID||'</SourceResponse_ID>', '')||'</rh>','') FROM tmpQuestionnaireResponse q, tmpResponsesH r WHERE q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id)" +
                "||ifnull((SELECT group_concat('<rs><Response_Id>'||r.Response_Id||'</Response_Id><Item_ID>'||r.Item_ID||'</Item_ID><StepNumber>'||r.StepNumber||'</StepNumber>'||ifnull('<ResponseValue>'||r.ResponseValue||'</ResponseValue>', '')||ifnull('<ExternalCode>'||r.ExternalCode||'</ExternalCode>', '')||ifnull('<ResponseValueId>'||r.ResponseValueId||'</ResponseValueId>', '')||'</rs>','') FROM tmpQuestionnaireResponse q, tblResponsesSingleD_E r WHERE q.Draft=0 AND q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id AND r.StepNumber>0),'')" +
                "||ifnull((SELECT group_concat('<rt><Response_Id>'||r.Response_Id||'</Response_Id><Item_ID>'||r.Item_ID||'</Item_ID><Reference_Id>'||r.Reference_Id||'</Reference_Id><StepNumber>'||r.StepNumber||'</StepNumber>'||ifnull('<ResponseValue>'||r.ResponseValue||'</ResponseValue>', '')||ifnull('<ExternalCode>'||r.ExternalCode||'</ExternalCode>', '')||ifnull('<ResponseValueId>'||r.ResponseValueId||'</ResponseValueId>', '')||'</rt>','') FROM tmpQuestionnaireResponse q, tblResponsesTableD_E r WHERE q.Draft=0 AND q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id AND r.StepNumber>0),'')||'</survey>', '')" +
            "||ifnull('<content>'||(SELECT group_concat('<content><ContentID>'||c.ContentID||'</ContentID>'||ifnull('<ContentName>'||c.ContentName||'</ContentName>', '')||ifnull('<Description>'||c.Description||'</Description>', '')||'<EntityTypeId>'||e.EntityTypeId||'</EntityTypeId><EntityId>'||e.EntityId||'</EntityId><Status>'||c.Status||'</Status></content>','') FROM tblContent_E c, tblContentByEntity_E e WHERE c.ContentID=e.ContentID AND e.EntityTypeId IN(9,17,18) AND c.ContentID IN(SELECT ContentID FROM tblContentFiles_E))" +
                "||ifnull((SELECT group_concat('< file><ContentFileID>'||f.ContentFileID||'</ContentFileID><ContentID>'||f.ContentID||'</ContentID><ContentFileName>'||f.ContentFileName||'</ContentFileName><ContentFileUniqueName>'||f.ContentFileUniqueName||'</ContentFileUniqueName><Status>'||f.Status||'</Status>'||ifnull('<Hash>'||f.Hash||'</Hash>', '')||ifnull('<Comment>'||f.Comment||'</Comment>', '')||ifnull('<Activity_ID>'||f.Activity_ID||'</Activity_ID>', '')||'< /file>','') FROM tblContentByEntity_E e, tblContentFiles_E f WHERE e.EntityTypeId IN(9,17,18) AND e.ContentID=f.ContentID),'')" +
                "||ifnull((SELECT group_concat('<filePhotoType><ContentFileID>'||t.ContentFileID||'</ContentFileID><PhotoTypeId>'||t.PhotoTypeId||'</PhotoTypeId><Status>'||t.Status||'</Status></filePhotoType>','') FROM tblContentByEntity_E e, tblContentFiles_E f, tblContentFilesByPhotoType_E t WHERE e.EntityTypeId IN(9,17,18) AND e.ContentID=f.ContentID AND f.ContentFileID=t.ContentFileID),'')" +
            "||'</content>', '')" +
            "||ifnull('<pos>'||nullif(ifnull((SELECT group_concat('<pos><POS_ID>'||p.POS_ID||'</POS_ID>'||ifnull('<ScanCode>'||p.ScanCode||'</ScanCode>', '')||ifnull('<LastDateOfConfirmation>'||datetime(p.LastDateOfConfirmation)||'</LastDateOfConfirmation>', '')||'</pos>','') FROM tblPOS_E p WHERE p.SyncStatus&1),'')||ifnull((SELECT group_concat('<outletPos><OL_ID>'||p.OL_ID||'</OL_ID><POS_ID>'||p.POS_ID||'</POS_ID><SetupQty>'||p.SetupQty||'</SetupQty><OrderQty>'||p.OrderQty||'</OrderQty><Status>'||p.Status||'</Status>'||ifnull('<LastSetupDate>'||datetime(p.LastSetupDate)||'</LastSetupDate>', '')||ifnull('<LastOrderDate>'||datetime(p.LastOrderDate)||'</LastOrderDate>', '')||'</outletPos>','') FROM tblOutletPOS_E p WHERE p.SyncStatus&1),'')||ifnull((SELECT group_concat('<outletPosM><OLCard_id>'||p.OLCard_id||'</OLCard_id><POS_Id>'||p.POS_Id||'</POS_Id><SetupQty>'||p.SetupQty||'</SetupQty><RemoveQty>'||p.RemoveQty||'</RemoveQty><OrderQty>'||p.OrderQty||'</OrderQty><ConfirmedQty>'||p.ConfirmedQty||'</ConfirmedQty>'||ifnull('<Comment>'||p.Comment||'</Comment>', '')||ifnull('<UnconfirmedReason_Id>'||p.UnconfirmedReason_Id||'</UnconfirmedReason_Id>', '')||'</outletPosM>','') FROM tblOutletPOSM_E p WHERE p.OLCard_Id=gv.OLCard_Id),''), '')||'</pos>', '') " +
            "END FROM tblOutletCardH gv WHERE gv.Edit=1"
    };

    /**
     * Runs before the request is built, so the Status values it sets on the _E rows are what the
     * request XML reports. The first three statements set Status=9 on content, entity links and
     * photo-type links that have no file with Status=2. The REPLACE statements copy rows for
     * entity types 9, 17 and 18 into the main tables. For files and content, ifnull(p.Status,-1)
     * makes a row missing from the main table count as changed, so it is copied too.
     */
    private static final String SQL_PREPARE_CONTENT[] = {
            "UPDATE tblContent_E SET Status=9 WHERE ContentID NOT IN(SELECT ContentID FROM tblContentFiles_E WHERE Status=2)",
            "UPDATE tblContentByEntity_E SET Status=9 WHERE ContentID NOT IN(SELECT ContentID FROM tblContentFiles_E WHERE Status=2)",
            "UPDATE tblContentFilesByPhotoType_E SET Status=9 WHERE ContentFileID NOT IN(SELECT ContentFileID FROM tblContentFiles_E WHERE Status=2)",
            "REPLACE INTO tblContentFiles (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id) SELECT t.ContentFileID, t.ContentID, t.ContentFileName, t.ContentFileUniqueName, t.Hash, t.PhotoTypeId, t.Status, t.Comment, t.ReadyToUse, t.State, t.TransferDirection, t.ContentType, t.LocalPath, t.Activity_Id FROM tblContentFiles_E t LEFT JOIN tblContentFiles p ON t.ContentFileID=p.ContentFileID WHERE t.ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND t.Status!=ifnull(p.Status,-1)",
            "REPLACE INTO tblContentFilesByPhotoType(ContentFileID, PhotoTypeId, Status) SELECT ContentFileID, PhotoTypeId, Status FROM tblContentFilesByPhotoType_E WHERE ContentFileID IN(SELECT f.ContentFileID FROM tblContentFiles_E f, tblContentByEntity_E e WHERE f.ContentID=e.ContentID AND e.EntityTypeId IN(9,17,18))",
            "REPLACE INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)",
            "REPLACE INTO tblContent (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) SELECT t.ContentID, t.ContentName, t.Description, t.Status, t.ReadyToUse, t.SyncStatus FROM tblContent_E t LEFT JOIN tblContent p ON t.ContentID=p.ContentID WHERE t.ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND t.Status!=ifnull(p.Status,-1)"
    };

    /**
     * Yields one row per edited visit that has no visitSync row yet: milliseconds until ten
     * minutes after BeginTime, measured against local time, with a floor of 10 seconds. BeginTime
     * 4 minutes ago gives 360000; 20 minutes ago gives -600, raised to 10, so 10000.
     */
    private static final String SQL_GET_FIRST_UPLOAD_DELAY =
            "SELECT max(strftime('%s', BeginTime, '+10 minutes') - strftime('%s','now', 'localtime'), 10)*1000 delay FROM tblOutletCardH WHERE Edit=1 AND NOT EXISTS(SELECT 1 FROM visitSync v WHERE v.OlCard_id=tblOutletCardH.OlCard_id)";

    /**
     * [visitId] is replaced with the visit id as decimal text before the query runs.
     */
    private static final String SQL_HAS_SENT_DATA =
            "SELECT 1 FROM visitSync WHERE OlCard_id=[visitId] LIMIT 1";

    private static final String SQL_HAS_CONTENT_TO_SYNC =
            "SELECT 1 FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18) LIMIT 1";

    private static final String SQL_MARK_CONTENT_AS_SYNCED =
            "UPDATE tblContent SET SyncStatus=0 WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18))";

    /**
     * Matches only when the newest visitSync row for the largest edited OlCard_id still has status
     * 0; any other status, or no edited visit, yields no row.
     */
    private static final String SQL_GET_RECENT_UNSENT_REQUEST =
            "SELECT rowid requestId, requestBody FROM visitSync WHERE rowid=(SELECT max(rowid) FROM visitSync WHERE OlCard_id=(SELECT max(OlCard_id) FROM tblOutletCardH WHERE Edit=1)) AND status=0";

    private DbVisitUpload() {
    }

    /**
     * True when at least one request row exists for this visit, whatever its status.
     */
    public static boolean hasSentData(long visitId) {
        return MainDbProvider.hasRows(SQL_HAS_SENT_DATA.replace("[visitId]", Long.toString(visitId)));
    }

    static boolean hasContentToSync() {
        return MainDbProvider.hasRows(SQL_HAS_CONTENT_TO_SYNC);
    }

    static void markContentAsSynced() {
        MainDbProvider.execSQL(SQL_MARK_CONTENT_AS_SYNCED);
    }

    /**
     * Both statement blocks must run together, so the method joins a transaction that is already
     * open; otherwise it opens its own through runInTransaction.
     */
    static void createNewRequest(boolean shortMode) {
        if (MainDbProvider.inTransaction()) {
            MainDbProvider.execBlock(SQL_PREPARE_CONTENT);
            MainDbProvider.execBlock(new String[]{
                    SQL_CREATE_NEW_REQUEST[0],
                    SQL_CREATE_NEW_REQUEST[1].replace("[shortMode]", shortMode ? "1" : "0"),
            });
        } else {
            MainDbProvider.runInTransaction(() -> {
                MainDbProvider.execBlock(SQL_PREPARE_CONTENT);
                MainDbProvider.execBlock(new String[]{
                        SQL_CREATE_NEW_REQUEST[0],
                        SQL_CREATE_NEW_REQUEST[1].replace("[shortMode]", shortMode ? "1" : "0"),
                });
            });
        }
    }

    /**
     * Returns the value of the first result row through queryForInt.
     */
    static long getFistUploadDelay() {
        return MainDbProvider.queryForInt(SQL_GET_FIRST_UPLOAD_DELAY);
    }

    /**
     * Maps at most the single row the query can return into a Request.
     */
    @Nullable
    static Request getRecentUnsentRequest() {
        return MainDbProvider.queryFor(Request::new, SQL_GET_RECENT_UNSENT_REQUEST);
    }

    /**
     * Holds one visitSync row: its rowid and its XML body.
     */
    static class Request {
        private final long requestId;
        private final String requestBody;

        /**
         * Reads columns by the aliases in SQL_GET_RECENT_UNSENT_REQUEST; getColumnIndexOrThrow
         * throws if an alias is missing.
         */
        Request(Cursor cursor) {
            requestId = cursor.getLong(cursor.getColumnIndexOrThrow("requestId"));
            requestBody = cursor.getString(cursor.getColumnIndexOrThrow("requestBody"));
        }

        public long getRequestId() {
            return requestId;
        }

        public String getRequestBody() {
            return requestBody;
        }
    }
}
