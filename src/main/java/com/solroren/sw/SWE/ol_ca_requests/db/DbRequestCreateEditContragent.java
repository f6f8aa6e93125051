/*
 * Keeps a single contractor create/edit request in a working table
 * (tblParentCompanyCreateEditRequest_E), separate from the saved request table. getRequest seeds
 * the working row from a saved request, from an existing parent company, or as a blank row, and
 * then reads it back. setRequest writes the form values into that row. saveRequest copies it into
 * the saved table, and cancelRequest discards it along with its dependants. Content attached to
 * requests (entity type 33 links) is moved between the h-prefixed tables and the _E content tables
 * by storeContragentRequestsContent and restoreContragentRequestsContent, and the remaining
 * methods feed spinner lists.
 */
package com.solroren.sw.SWE.ol_ca_requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.ContragentRequestModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbRequestCreateEditContragent {
    /**
     * Copies every working row into the saved table, replacing any saved row with the same key,
     * and then empties the working table. The copy has to run first because it reads the rows the
     * delete removes. ContractorTypeCode is recomputed from ZKPO rather than copied: "12345678"
     * gives 0, and any other length gives 1.
     */
    private static final String[] SAVE_SQL = {
        "REPLACE INTO tblParentCompanyCreateEditRequest " +
        "(RequestID, IsCreateRequest, ContractorTypeCode, ZKPO, IPN, ShortName, FullName, " +
            "NeedSecondLevelValidation, Old_ZKPO, IsKA, SalesChannel_ID, HasHolding, IsNewHolding, Network_ID, " +
            "NetworkType_Id, NetworkType2_Id,AdditionalInfo, Phone, Email, KLADR_ID, House, Place, Block, IBAN, " +
            "Assignment, GeographyID,OrgStructureID, CreationDate, PComp_Id, Status, SyncStatus) " +
            "SELECT RequestID, IsCreateRequest, length(ZKPO)!=8, ZKPO, IPN, ShortName, FullName, " +
            "NeedSecondLevelValidation, Old_ZKPO, IsKA, SalesChannel_ID, HasHolding, IsNewHolding, Network_ID, " +
            "NetworkType_Id, NetworkType2_Id,AdditionalInfo, Phone, Email, KLADR_ID, House, Place, Block, IBAN, " +
            "Assignment, GeographyID,OrgStructureID, CreationDate, PComp_Id, Status, SyncStatus " +
            "FROM tblParentCompanyCreateEditRequest_E",
        "DELETE FROM tblParentCompanyCreateEditRequest_E"
    };


    /**
     * Outlet requests are deleted only when they point at a working request that was never saved,
     * so outlets of an already saved request survive a cancel. That statement reads the working
     * table, so it must run before the working table is cleared. After that, all type 33 content
     * links are removed, followed by the files and content rows no link refers to any more.
     */
    private static final String[] CANCEL_SQL = {
        "DELETE FROM tblOutletCreateEditRequest " +
            "WHERE CaRequestId IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest_E WHERE RequestID NOT IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest))",
        "DELETE FROM tblParentCompanyCreateEditRequest_E",
        "DELETE FROM hContentByEntity WHERE EntityTypeId=33",
        "DELETE FROM hContentFiles WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)",
        "DELETE FROM hContent WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)"
    };

    /**
     * Turns NULLs into '' for text columns and into Integer.MIN_VALUE (-2147483648) for the
     * network type ids, so the model never receives a null there. SET_REQUEST_SQL reverses this
     * with nullif. The reported Status is 3 whenever SyncStatus is 0. [table_name] and
     * [where_clause] are filled in by getRequest.
     */
    private static final String GET_REQUEST_SQL = "SELECT RequestID,IsCreateRequest,ContractorTypeCode,ZKPO," +
            "ifnull(IPN,'') IPN,ShortName,FullName,NeedSecondLevelValidation,ifnull(Old_ZKPO,'') Old_ZKPO,IsKA," +
            "SalesChannel_ID,HasHolding,IsNewHolding,ifnull(Network_ID,'') Network_ID," +
            "ifnull(NetworkType_Id,-2147483648) NetworkType_Id,ifnull(NetworkType2_Id,-2147483648) NetworkType2_Id,AdditionalInfo,ifnull(Phone,'') Phone," +
            "ifnull(Email,'') Email,KLADR_ID,ifnull(House,'') House,ifnull(Place,'') Place,ifnull(Block,'') Block,ifnull(IBAN,'') IBAN," +
            "GeographyID,Assignment,CASE WHEN SyncStatus=0 THEN 3 ELSE Status END Status " +
            "FROM [table_name] " +
            "[where_clause]";
    /**
     * Has 25 placeholders, which are bound positionally from the array built in setRequest, so the
     * two orders must stay in step. An empty string or -2147483648 is stored as NULL. CreationDate
     * is not a parameter: it is reset to the local current time on every update.
     */
    private static final String SET_REQUEST_SQL = "UPDATE tblParentCompanyCreateEditRequest_E SET " +
            "ZKPO = ?," +
            "IPN = nullif(?,'')," +
            "ShortName = ?," +
            "FullName = ?," +
            "NeedSecondLevelValidation = ?," +
            "Old_ZKPO = nullif(?,'')," +
            "IsKA = ?," +
            "SalesChannel_ID = ?," +
            "HasHolding = ?," +
            "IsNewHolding = ?," +
            "Network_ID = nullif(?,'')," +
            "NetworkType_Id = nullif(?,-2147483648)," +
            "NetworkType2_Id = nullif(?,-2147483648)," +
            "AdditionalInfo = ?," +
            "Phone = nullif(?,'')," +
            "Email = nullif(?,'')," +
            "KLADR_ID = ?," +
            "House = nullif(?,'')," +
            "Place = nullif(?,'')," +
            "Block = nullif(?,'')," +
            "IBAN = nullif(?,'')," +
            "Assignment = ?," +
            "CreationDate = julianday('now','localtime')," +
            "GeographyID = ?," +
            "Status = ? " +
            "WHERE RequestID = ?";
    /**
     * [fullList] becomes 1 or 0. With 0 the list is cut to rows with ColumnId below 3. LIKE
     * without wildcards acts here as a case-insensitive equality test.
     */
    private static final String GET_SALESCHANNEL_LIST_SQL = "SELECT ValueId ColumnId, ValueCaption ColumnName " +
            "FROM tblCustNumField " +
            "WHERE TableName LIKE 'tblParentCompanies' AND FieldName LIKE 'FI1' " +
                "AND ([fullList] OR ColumnId<3) " +
            "ORDER BY ColumnId";
    /**
     * Returns the outlet request ID for each Status 0 row linked to the contractor request, and
     * the literal '+' for each linked Status 2 row.
     */
    private static final String GET_OUTLET_REQUEST_SQL = "SELECT RequestID FROM tblOutletCreateEditRequest " +
            "WHERE CaRequestID='[requestId]' AND Status=0 UNION ALL " +
            "SELECT '+' FROM tblOutletCreateEditRequest " +
            "WHERE CaRequestID='[requestId]' AND Status=2";


    /**
     * UNION ALL of three mutually guarded branches. The first copies the saved request with this
     * ID, giving it a fresh OrgStructureID, CreationDate and SyncStatus 1. The second inserts a
     * blank row with Status 2 when no saved request exists and no parent company has [pcompId].
     * The third builds the row from tblParentCompanies and its custom fields (FI1, FS1 through
     * FS5, FI2, FI3, FB1) when this is an edit of an existing company that has no saved request.
     * Missing sales channel and KLADR values become -2147483648.
     */
    private static final String CREATE_REQUEST_SQL = "INSERT INTO tblParentCompanyCreateEditRequest_E " +
            "(RequestID, IsCreateRequest, ContractorTypeCode, ZKPO, IPN, ShortName, FullName, NeedSecondLevelValidation, Old_ZKPO, " +
                "IsKA, SalesChannel_ID, HasHolding, IsNewHolding, Network_ID, NetworkType_Id, NetworkType2_Id, AdditionalInfo, " +
                "Phone, Email, KLADR_ID, House, Place, Block, IBAN, Assignment, GeographyID,OrgStructureID, " +
                "CreationDate, PComp_Id, Status, SyncStatus) " +
            "SELECT RequestID, IsCreateRequest, ContractorTypeCode, ZKPO, IPN, ShortName, FullName, NeedSecondLevelValidation, Old_ZKPO, " +
                "IsKA, SalesChannel_ID, HasHolding, IsNewHolding, Network_ID, NetworkType_Id, NetworkType2_Id, AdditionalInfo, " +
                "Phone, Email, KLADR_ID, House, Place, Block, IBAN, Assignment, GeographyID," +
                "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                "julianday('now','localtime'), PComp_Id, Status, 1 " +
                "FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]' UNION ALL " +
            "SELECT '[requestId]', [isCreateRequest], 0, '', null, '', '', 0, null, 0, -2147483648," +
                "0, 0, null, null, null, '', null, null, -2147483648, null, null, null, null, 0, " +
                "'',(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                "julianday('now','localtime'), null, 2, 1 " +
                "WHERE NOT EXISTS(SELECT 1 FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]') AND NOT EXISTS(SELECT 1 FROM tblParentCompanies WHERE PComp_Id='[pcompId]')" +
                "UNION ALL " +
                "SELECT '[requestId]',0 IsCreateRequest,length(p.PComp_ZKPO)!=8 ContractorTypeCode,p.PComp_ZKPO," +
                "p.PComp_TAX_Number,p.PComp_ShortName,p.PComp_Name,0 NeedSecondLevelValidation,null Old_ZKPO," +
                "p.KeyAccount,ifnull((SELECT cast(FValue as int) FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FI1'),-2147483648) SalesChannel_ID," +
                "(SELECT nullif(FValue,'') FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FS1') IS NOT NULL HasHolding, " +
                "0 IsNewHolding," +
                "(SELECT n.Network_ID FROM tblParentCompaniesCustomField cf, tblNetworks n " +
                "WHERE cf.CustomKey=p.PComp_Id AND cf.FName='FS1' AND cf.FValue=n.Network_Name LIMIT 1) Network_ID," +
                "(SELECT n.NetworkType_ID FROM tblParentCompaniesCustomField cf, tblNetworks n " +
                "WHERE cf.CustomKey=p.PComp_Id AND cf.FName='FS1' AND cf.FValue=n.Network_Name LIMIT 1) NetworkType_Id," +
                "(SELECT cast(FValue as int) FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FI2') NetworkType2_Id," +
                "ifnull(p.PComp_addr,'') AdditionalInfo,p.Pcomp_Telephone,p.Pcomp_Email," +
                "ifnull((SELECT cast(FValue as int) FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FI3'),-2147483648) KLADR_ID," +
                "(SELECT FValue FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FS2') House," +
                "(SELECT FValue FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FS3') Place," +
                "(SELECT FValue FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FS4') Block," +
                "p.PComp_Bank_Account,ifnull((SELECT cast(FValue as int) FROM tblParentCompaniesCustomField WHERE CustomKey=p.PComp_Id AND FName='FB1'),0) Assignment," +
                "ifnull((SELECT g.GeographyId FROM tblParentCompaniesCustomField f, tblGeography g " +
                "WHERE f.CustomKey=p.PComp_Id AND f.FName='FS5' AND f.FValue=g.GeographyCode),'') GeographyID," +
                "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                "julianday('now','localtime'), p.PComp_Id, 2, 1 " +
                "FROM tblParentCompanies p WHERE NOT [isCreateRequest] AND NOT EXISTS(SELECT 1 FROM tblParentCompanyCreateEditRequest WHERE RequestID='[requestId]') AND p.PComp_Id='[pcompId]'";
    private static final String GET_UNSAVED_REQUEST_SQL = "SELECT RequestID FROM tblParentCompanyCreateEditRequest_E LIMIT 1";
    private static final String GET_UNSAVED_OUTLET_REQUEST_SQL = "SELECT RequestID FROM tblOutletCreateEditRequest_E WHERE CaRequestID='[requestId]'";
    private static final String GET_NETWORK_TYPE_BY_NETWORK_SQL = "SELECT NetworkType_ID FROM tblNetworks WHERE Network_Id='[networkId]'";
    private static final String GET_NETWORK_TYPE_LIST_SQL = "SELECT NetworkType_ID ColumnId, NetworkTypeName ColumnName FROM tblNetworkTypes ORDER BY ColumnId";
    private static final String GET_NETWORK_LIST_SQL = "SELECT Network_ID ColumnId, Network_Name ColumnName FROM tblNetworks [searchStr] ORDER BY ColumnName";
    private static final String GET_GEOGRAPHY_LIST_SQL = "SELECT GeographyId ColumnId, GeographyName ColumnName FROM tblGeography WHERE Level=4 ORDER BY ColumnName";

    //запрос в основную БД для сохранения ContentId контрагентов
    private static final String [] STORE_CONTRAGENT_REQUESTS_CONTENT = {
            "DELETE FROM hContentByEntity WHERE EntityTypeId=33 AND substr(EntityId,1,38)!=(SELECT RequestId FROM tblParentCompanyCreateEditRequest_E LIMIT 1)",
            "DELETE FROM hContentFiles WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)",
            "DELETE FROM hContent WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)",

            "INSERT INTO hContentFiles (ContentFileID,ContentID,ContentFileName,ContentFileUniqueName,Hash,Status,Comment,Activity_ID,PhotoTypeId,ReadyToUse,State,TransferDirection,ContentType,LocalPath)\n" +
                "SELECT ContentFileID,ContentID,ContentFileName,ContentFileUniqueName,Hash,Status,Comment,Activity_ID,PhotoTypeId,ReadyToUse,State,TransferDirection,ContentType,LocalPath FROM tblContentFiles_E",
            "INSERT INTO hContentByEntity (ContentID,EntityTypeId,EntityId,Status) SELECT ContentID,EntityTypeId,EntityId,Status FROM tblContentByEntity_E",
            "INSERT INTO hContent (ContentID,ContentName,Description,Status,ReadyToUse,SyncStatus,SyncSessNo) SELECT ContentID,ContentName,Description,Status,ReadyToUse,SyncStatus,SyncSessNo FROM tblContent_E",
            //очистка временных таблиц от данных заявок контрагентов
            "DELETE FROM tblContentFiles_E",
            "DELETE FROM tblContentByEntity_E",
            "DELETE FROM tblContent_E",
    };

    //запрос в основную БД для восстановления ContentId контрагентов
    private static final String [] RESTORE_CONTRAGENT_REQUESTS_CONTENT = {
            "REPLACE INTO tblContentFiles_E (ContentFileID,ContentID,ContentFileName,ContentFileUniqueName,Hash,Status,Comment,Activity_ID,PhotoTypeId,ReadyToUse,State,TransferDirection,ContentType,LocalPath)\n" +
                "SELECT ContentFileID,ContentID,ContentFileName,ContentFileUniqueName,Hash,Status,Comment,Activity_ID,PhotoTypeId,ReadyToUse,State,TransferDirection,ContentType,LocalPath FROM hContentFiles",
            "REPLACE INTO tblContentByEntity_E (ContentID,EntityTypeId,EntityId,Status) SELECT ContentID,EntityTypeId,EntityId,Status FROM hContentByEntity",
            "REPLACE INTO tblContent_E (ContentID,ContentName,Description,Status,ReadyToUse,SyncStatus,SyncSessNo) SELECT ContentID,ContentName,Description,Status,ReadyToUse,SyncStatus,SyncSessNo FROM hContent",
            //очистка основной БД от данных заявок контрагентов
            "DELETE FROM hContentByEntity WHERE EntityTypeId=33 AND substr(EntityId,1,38)=(SELECT RequestId FROM tblParentCompanyCreateEditRequest_E LIMIT 1)",
            "DELETE FROM hContentFiles WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)",
            "DELETE FROM hContent WHERE ContentId NOT IN(SELECT ContentId FROM hContentByEntity)",
    };

    /**
     * When isSaved is false the where clause stays empty, so the query returns whatever row sits
     * in the working table. For example, a null requestId with an existing draft reuses that
     * draft, while a null requestId with an empty table gets a new GUID and a seeded row.
     */
    public static ContragentRequestModel getRequest(String requestId, String pcompId, boolean isCreateRequest, boolean isSaved) {
        String whereClause = "";

        // hasData is evaluated only when isSaved is false, and it may delete other drafts as a
        // side effect.
        if(!isSaved && !hasData(requestId)) {
            requestId = TextUtils.isEmpty(requestId) ? Commons.makeNewGuidForDB() : requestId;
            // A null pcompId is replaced with '', so the blank-row branch checks for a company
            // with an empty ID.
            MainDbProvider.execSQL(CREATE_REQUEST_SQL
                    .replace("[requestId]", requestId)
                    .replace("[pcompId]", pcompId == null ? "" : pcompId)
                    .replace("[isCreateRequest]", isCreateRequest?"1":"0")
            );
        }

        String sql = GET_REQUEST_SQL.replace("[table_name]", isSaved ?
                        "tblParentCompanyCreateEditRequest" : "tblParentCompanyCreateEditRequest_E")
                .replace("[where_clause]", isSaved ? "WHERE RequestID = '" + requestId +"'" : whereClause);
        return RequestsDao.get().getContragentRequestModel(sql);
    }

    /**
     * Updates only the working-table row whose RequestID is mRequestId. If getRequest has not
     * created that row yet, nothing changes.
     */
    public static void setRequest(ContragentRequestModel contactModel){
        Object[] args = new Object[] {
            contactModel.ZKPO, contactModel.IPN, contactModel.ShortName, contactModel.FullName,
            contactModel.NeedSecondLevelValidation, contactModel.Old_ZKPO, contactModel.IsKA,
            contactModel.SalesChannel_ID, contactModel.HasHolding, contactModel.IsNewHolding,
            contactModel.Network_ID, contactModel.NetworkType_Id, contactModel.NetworkType2_Id, contactModel.AdditionalInfo,
            contactModel.Phone, contactModel.Email, contactModel.KLADR_ID, contactModel.House, contactModel.Place,
            contactModel.Block, contactModel.IBAN, contactModel.Assignment,
            contactModel.GeographyID, contactModel.mStatus, contactModel.mRequestId
        };

        MainDbProvider.execSQL(SET_REQUEST_SQL ,args);
    }

    public static void saveRequest() {
         MainDbProvider.execBlock(SAVE_SQL);
    }

    public static void cancelRequest() {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * A non-empty requestId first removes every other working row, which leaves at most that
     * request's row. The result then says whether any working row exists. An empty requestId
     * deletes nothing and reports whether any draft exists at all.
     */
    private static boolean hasData(String requestId){
        if(!TextUtils.isEmpty(requestId))
            MainDbProvider.execSQL("DELETE FROM tblParentCompanyCreateEditRequest_E WHERE RequestID != '[REQUEST_ID]'".replace(
                    "[REQUEST_ID]", requestId
            ));

        final String sql = "SELECT 1 FROM tblParentCompanyCreateEditRequest_E";
        return MainDbProvider.hasRows(sql);
    }

    /**
     * Returns the ID of one working-table row, which getRequest treats as the draft in progress.
     */
    public static String getUnsavedRequestId() {
        return MainDbProvider.queryForString(GET_UNSAVED_REQUEST_SQL);
    }

    /**
     * requestId is inserted into the SQL by text replacement, so it must not be null:
     * String.replace throws NullPointerException for a null replacement.
     */
    public static String getUnsavedOutletRequest(String requestId) {
        return MainDbProvider.queryForString(GET_UNSAVED_OUTLET_REQUEST_SQL
                .replace("[requestId]", requestId)
        );
    }

    public static List<SpinnerItemModel> getSalesChannelList(boolean fullList) {
        return RequestsDao.get().getContragentSalesChannelList(GET_SALESCHANNEL_LIST_SQL
                .replace("[fullList]", fullList? "1" : "0")
        );
    }

    /**
     * The result comes from GET_OUTLET_REQUEST_SQL, so it is either a Status 0 outlet request ID
     * or '+'. The same non-null requirement on requestId applies.
     */
    public static String getOutletRequest(String requestId) {
        return MainDbProvider.queryForString(GET_OUTLET_REQUEST_SQL
                .replace("[requestId]", requestId)
        );
    }

    /**
     * Looks up the network type stored for the given network, so a form can fill the type once a
     * network is chosen.
     */
    public static int getNetworkType(int networkId) {
        return MainDbProvider.queryForInt(GET_NETWORK_TYPE_BY_NETWORK_SQL
                .replace("[networkId]", Integer.toString(networkId))
        );
    }

    public static List<SpinnerItemModel> getNetworkTypeList() {
        return RequestsDao.get().getNetworkTypeList(GET_NETWORK_TYPE_LIST_SQL);
    }

    /**
     * Null or empty search text drops the filter entirely. Otherwise the text goes through
     * Utils.fixField and becomes a substring LIKE on Network_Name. The DAO's network-type mapping
     * is reused because both queries return ColumnId and ColumnName.
     */
    public static List<SpinnerItemModel> getNetworkList(String searchStr) {
        return RequestsDao.get().getNetworkTypeList(GET_NETWORK_LIST_SQL
                .replace("[searchStr]", TextUtils.isEmpty(searchStr)?
                        "" : "WHERE Network_Name LIKE '%" + Utils.fixField(searchStr) + "%'"));
    }

    public static List<SpinnerItemModel> getGeographyList() {
        return RequestsDao.get().getGeographyList(GET_GEOGRAPHY_LIST_SQL);
    }

    /**
     * The block first drops type 33 links whose first 38 characters of EntityId differ from the
     * current working request, then drops orphaned files and content, then copies the _E content
     * tables into the h tables and clears them. If the working table is empty, the subquery yields
     * NULL, the != test is never true, and no links are dropped.
     */
    public static void storeContragentRequestsContent(){
        try{
            // setTransactionSuccessful is reached only if execBlock returns without throwing, and
            // endTransaction runs in the finally block either way.
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(STORE_CONTRAGENT_REQUESTS_CONTENT);
            MainDbProvider.setTransactionSuccessful();
        }finally {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Reverses the store step. The h tables are copied back into the _E content tables, replacing
     * rows with matching keys. The current working request's type 33 links are then removed from
     * the h side, together with any files and content left without a link.
     */
    public static void restoreContragentRequestsContent(){
        try{
            // The same begin, mark-successful and finally-end sequence as
            // storeContragentRequestsContent wraps the restore block.
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(RESTORE_CONTRAGENT_REQUESTS_CONTENT);
            MainDbProvider.setTransactionSuccessful();
        }finally {
            MainDbProvider.endTransaction();
        }
    }
}
