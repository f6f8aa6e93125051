/*
 * Builds SQLite queries for a blue-book feature and runs them through MainDbProvider: it lists the
 * user's business units, reads outlet and classification data, answers yes/no checks, and reads
 * stored tokens. Most queries are text templates with bracketed placeholders that each method
 * fills by string replacement, doubling single quotes in arguments that land inside quoted
 * literals. The outlet under work comes either from the current context, chosen by the mobile
 * module mode in Preferences, or from an explicit id passed as Cust_Id. Methods returning a Cursor
 * leave closing it to the caller, while the JSONArray builders close theirs.
 */
package com.solroren.sw.general.bluebook;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.bluebook.model.BusinessUnitModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

import org.json.JSONArray;

public class DbBlueBook {
    /**
     * Distinct integer codes 1 through 5, one per validation kind; keep each value unique so the
     * codes stay tellable apart.
     */
    protected static final int VALIDATE_GEOCLUSTER = 1;
    protected static final int VALIDATE_SUB_TYPE_LINKS = 2;
    protected static final int VALIDATE_GEOGRAPHY_LINKS = 3;
    protected static final int VALIDATE_QUESTIONARY = 4;
    protected static final int VALIDATE_OUTLET_GROUP_BY_ACT_TYPE = 5 ;

    /**
     * Joins each row of tblMobileModuleUser to the activity types of its organizational structure;
     * there is no WHERE clause, so every user row in the table contributes.
     */
    private static String SQL_GET_BUSINESS_UNITS =
            "SELECT at.ActivityType, at.ActivityTypeName " +
            "FROM tblMobileModuleUser user " +
            "INNER JOIN tblOrganizationalStructureActivityTypes osat ON osat.OrgStructureID = user.OrgStructureID " +
            "INNER JOIN tblActivityTypes at ON at.ActivityType = osat.ActivityType";

    /**
     * Carries the same joins as SQL_GET_BUSINESS_UNITS so the count equals the list size; change
     * both together.
     */
    private static String SQL_GET_COUNT_BUSINESS_UNITS =
            "SELECT COUNT(*) " +
            "FROM tblMobileModuleUser user " +
            "INNER JOIN tblOrganizationalStructureActivityTypes osat ON osat.OrgStructureID = user.OrgStructureID " +
            "INNER JOIN tblActivityTypes at ON at.ActivityType = osat.ActivityType";


    /**
     * Context outlet for SalesWorks mode: the outlets whose card header has a non-zero Edit flag.
     */
    private static String SQL_GET_CONTEXT_OUTLET_MM =
            "SELECT och.OL_Id,ol.OLSubType_Id,ol.Network_Id " +
            "FROM tblOutletCardH och " +
            "INNER JOIN tblOutlets ol ON ol.Ol_id = och.OL_Id " +
            "WHERE Edit <> 0";

    /**
     * Context outlet for the other mode: session detail items with ItemTypeId 0, aliased to OL_Id;
     * ItemId is cast to INTEGER to join against tblOutlets.
     */
    private static String SQL_GET_CONTEXT_OUTLET_SM =
            "SELECT och.ItemId OL_Id,ol.OLSubType_Id,ol.Network_Id " +
            "FROM tblEventExecutionSessionH_E eesh " +
            "INNER JOIN tblEventExecutionSessionD_E och ON och.ItemTypeId = 0 AND och.SessionId = eesh.SessionId " +
            "INNER JOIN tblOutlets ol ON ol.Ol_id = CAST(och.ItemId AS INTEGER) ";

    /**
     * The [OUTLET] placeholder sits inside quotes, so callers must double any single quote before
     * substituting it; the value compared is an OL_Id even though callers pass it as Cust_Id.
     */
    private static String SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT =
            "SELECT OL_Id,OLSubType_Id,Network_Id FROM tblOutlets WHERE OL_Id='[OUTLET]' ";


    /**
     * [EDITED_OUTLET] becomes one of the context outlet queries inside the CTE, and
     * [BUSINESS_UNIT] narrows actType; the joins walk outlet, subtype, type, group and
     * group-to-activity-type, and LIMIT 1 keeps at most one row. Ids are cast to TEXT so the
     * cursor reads them as strings.
     */
    private static String SQL_GET_BLUEBOOK_DATA =
            "WITH editedOutlet AS ([EDITED_OUTLET]), " +
            "actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = '[BUSINESS_UNIT]')" +
            "SELECT " +
            "eo.OL_Id OL_Id," +
            "CAST(ot.OLType_Id AS TEXT) salesChannel," +
            "CAST(ost.OLSubType_Id AS TEXT) OLSubType_Id," +
            "CAST(o.Cust_Id AS TEXT) Cust_Id " +
            "FROM editedOutlet eo " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id " +
            "INNER JOIN tblOutlets o ON eo.OL_Id = o.OL_Id " +
            "INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id " +
            "INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id " +
            "INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id " +
            "INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id " +
            "INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType LIMIT 1;";

    /**
     * Returns each distinct geography id with braces removed and lowercased, e.g. {AB12-CD}
     * becomes ab12-cd, for territories of the outlet in the selected activity type whose type name
     * contains [SEARCH_TEXT]; a % or _ in that text still matches as a LIKE wildcard.
     */
    private static String SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION =
            "WITH editedOutlet AS ( [EDITED_OUTLET]), " +
            "actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = '[BUSINESS_UNIT]')" +
            "SELECT DISTINCT lower(replace(replace(g.GeographyId, '{',''), '}', '')) geoCluster " +
            "FROM editedOutlet eo " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id " +
            "INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id " +
            "INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id " +
            "INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id " +
            "INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id " +
            "INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType " +
            "INNER JOIN tblGeographyTerritories gt ON gt.ActivityType = ogbat.ActivityType AND gt.OL_id = eo.OL_Id " +
            "INNER JOIN tblGeography g ON g.GeographyId = gt.GeographyId " +
            "INNER JOIN tblGeographyType gty ON gty.GeographyTypeId = g.GeographyTypeId AND lower(gty.GeographyTypeName) LIKE '%[SEARCH_TEXT]%' ";

    /**
     * Selects the same columns and joins as SQL_GET_BLUEBOOK_DATA, also limited to one row.
     */
    private static String SQL_GET_BLUEBOOK_QUESTIONARIE_DATA =
            "WITH editedOutlet AS ( [EDITED_OUTLET]), " +
            "actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = '[BUSINESS_UNIT]')" +
            "SELECT " +
            "eo.OL_Id," +
            "CAST(ot.OLType_Id AS TEXT) salesChannel," +
            "CAST(ost.OLSubType_Id AS TEXT) OLSubType_Id," +
            "CAST(o.Cust_Id AS TEXT) Cust_Id " +
            "FROM editedOutlet eo " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id " +
            "INNER JOIN tblOutlets o ON eo.OL_Id = o.OL_Id " +
            "INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id " +
            "INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id " +
            "INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id " +
            "INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id " +
            "INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType " +
            "LIMIT 1;";

    /**
     * Unlike the SM variant this query has no LIMIT, so it can return one row per matching link.
     */
    private static String SQL_HAS_SUB_TYPE_LINK_MM =
            "SELECT 1 " +
            "FROM tblOutletCardH och " +
            "INNER JOIN tblOutlets ol ON ol.Ol_id = och.OL_Id " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON och.OL_Id = ostl.OL_Id " +
            "WHERE Edit <> 0";

    /**
     * SM counterpart of SQL_HAS_SUB_TYPE_LINK_MM, using the same session-item outlet context as
     * SQL_GET_CONTEXT_OUTLET_SM.
     */
    private static String SQL_HAS_SUB_TYPE_LINK_SM =
            "SELECT 1 " +
            "FROM tblEventExecutionSessionH_E eesh " +
            "INNER JOIN tblEventExecutionSessionD_E och ON och.ItemTypeId = 0 AND och.SessionId = eesh.SessionId " +
            "INNER JOIN tblOutlets ol ON ol.Ol_id = CAST(och.ItemId AS INTEGER) " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON ol.Ol_id = ostl.OL_Id LIMIT 1";

    /**
     * Matches geography type names case-insensitively against a fixed text anywhere in the name.
     */
    private static String SQL_HAS_GEOCLUSTER =
            "SELECT 1 FROM tblGeographyType WHERE lower(GeographyTypeName) LIKE '%географический кластер%'";

    /**
     * Yields a row only when the context outlet's group is linked to the given activity type
     * through the same join chain as the data queries.
     */
    private static String SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE =
            "WITH editedOutlet AS ([EDITED_OUTLET]), " +
            "actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = '[BUSINESS_UNIT]' ) " +
            "SELECT 1 FROM editedOutlet eo " +
            "INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id " +
            "INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id " +
            "INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id " +
            "INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id " +
            "INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id " +
            "INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType LIMIT 1";


    /**
     * Uses [ACTIVITY_TYPE] instead of [BUSINESS_UNIT] and only checks tblGeographyTerritories for
     * the context outlet ids.
     */
    private static String SQL_HAS_GEOGRAPHY_TERR_LINK =
            "WITH editedOutlet AS ([EDITED_OUTLET])" +
            "SELECT 1 FROM tblGeographyTerritories WHERE ActivityType = '[ACTIVITY_TYPE]' " +
            "AND OL_id IN(SELECT OL_id FROM editedOutlet)";

    /**
     * Matches any document item of a temp questionnaire response whose lowercased display value
     * equals the fixed text.
     */
    private static String SQL_HAS_REQ_QUEST_DATA =
            "SELECT 1 FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tmpResponsesH rh ON rh.Response_Id = qr.Response_Id " +
            "INNER JOIN tblDocuments dc ON dc.Document_Id = rh.Document_Id " +
            "INNER JOIN tblDocumentSections ds ON ds.Document_Id = dc.Document_Id " +
            "INNER JOIN tblDocumentItems di ON di.Section_Id = ds.Section_Id " +
            "WHERE LOWER(di.DisplayValue) = 'метраж полки' ";

    /**
     * The LEFT JOIN still yields a row for a document without a classification entry, with a null
     * id in that case.
     */
    private static String SQL_GET_QUESTIONARY_CLASSIFICATION =
            "SELECT dcl.DocumentClassificationId FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tmpResponsesH rh ON rh.Response_Id = qr.Response_Id " +
            "INNER JOIN tblDocuments dc ON dc.Document_Id = rh.Document_Id " +
            "LEFT JOIN tblDocumentClassification dcl ON dc.DocumentClassificationId = dcl.DocumentClassificationId " +
            "WHERE dc.Document_Id = '[DOCUMENT_ID]'" +
            "LIMIT 1";

    private static String SQL_FETCH_BB_TOKEN =
            "SELECT Token FROM tblMMUBluebookTokens";

    /**
     * Maps each result row to a BusinessUnitModel through its constructor.
     */
    public static List<BusinessUnitModel> getBusinesUnits(){
        return MainDbProvider.queryForList(BusinessUnitModel::new,
                SQL_GET_BUSINESS_UNITS);
    }

    public static long getTotalBusinessUnits(){
        return MainDbProvider.queryForLong(SQL_GET_COUNT_BUSINESS_UNITS);
    }

    /**
     * The returned cursor stays open; the caller must close it. Quote doubling turns a unit like
     * O'X into O''X so it stays one SQL literal.
     */
    public static Cursor getBlueBookData(String businessUnit){
        return MainDbProvider.query(SQL_GET_BLUEBOOK_DATA
                .replace("[BUSINESS_UNIT]", businessUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]",
                        Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                                ? SQL_GET_CONTEXT_OUTLET_MM
                                : SQL_GET_CONTEXT_OUTLET_SM));
    }

    /**
     * [OUTLET] is replaced last because it only appears after SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT
     * has been inserted; reversing the order would leave the placeholder in the SQL.
     */
    public static Cursor getBlueBookData(String businessUnit, String Cust_Id){
        return MainDbProvider.query(SQL_GET_BLUEBOOK_DATA
                .replace("[BUSINESS_UNIT]", businessUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT)
                .replace("[OUTLET]", Cust_Id.replace("'", "''")));
    }

    /**
     * Same mode-based outlet choice as getBlueBookData, over the questionnaire template; the
     * cursor is the caller's to close.
     */
    public static Cursor getBlueBookDataFromQuestinary(String businessUnit){
        return MainDbProvider.query(SQL_GET_BLUEBOOK_QUESTIONARIE_DATA
                .replace("[BUSINESS_UNIT]", businessUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]",
                        Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                                ? SQL_GET_CONTEXT_OUTLET_MM
                                : SQL_GET_CONTEXT_OUTLET_SM));
    }

    public static boolean hasGeoCluster(){
        // True only when the first value read is 1, which SELECT 1 yields whenever a type name
        // matches.
        return MainDbProvider.queryForLong(SQL_HAS_GEOCLUSTER) == 1;
    }

    /**
     * Fills the template with the mode-selected context outlet; true only when a territory link
     * row yields 1.
     */
    public static boolean hasGeographyTerrLink(String activityType) {
        return MainDbProvider.queryForLong(SQL_HAS_GEOGRAPHY_TERR_LINK
                .replace("[ACTIVITY_TYPE]", activityType.replace("'", "''"))
                .replace("[EDITED_OUTLET]",
                        Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                                ? SQL_GET_CONTEXT_OUTLET_MM
                                : SQL_GET_CONTEXT_OUTLET_SM)) == 1;
    }

    /**
     * As with getBlueBookData, [OUTLET] is filled after the out-of-visit query is spliced into
     * [EDITED_OUTLET].
     */
    public static boolean hasGeographyTerrLink(String activityType, String Cust_Id) {
        return MainDbProvider.queryForLong(SQL_HAS_GEOGRAPHY_TERR_LINK
                .replace("[ACTIVITY_TYPE]", activityType.replace("'", "''"))
                .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT)
                .replace("[OUTLET]", Cust_Id.replace("'", "''"))) == 1;
    }

    /**
     * Picks the MM query in SalesWorks mode and the SM query otherwise, then compares the first
     * value with 1.
     */
    public static boolean hasSubTypeLink() {
        return MainDbProvider.queryForLong(
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                ? SQL_HAS_SUB_TYPE_LINK_MM
                : SQL_HAS_SUB_TYPE_LINK_SM) == 1;
    }

    /**
     * Binds Cust_Id as a query argument instead of splicing it, so no quote doubling is needed;
     * any positive value counts as found.
     */
    public static boolean hasSubTypeLink(String Cust_Id) {
        return MainDbProvider.queryForLong("SELECT 1 FROM tblOutletSubTypeLinks ostl "
                + "INNER JOIN tblOutlets o ON o.OL_Id = ostl.OL_Id WHERE o.OL_Id = ? LIMIT 1", Cust_Id) > 0;
    }

    /**
     * True when at least one questionnaire item with the fixed display value exists, read as the
     * value 1.
     */
    public static boolean hasReqQuestData() {
        return MainDbProvider.queryForLong(SQL_HAS_REQ_QUEST_DATA) == 1;
    }

    /**
     * Chooses the context outlet query once and reuses it for the placeholder.
     */
    public static boolean hasOutletGroupByActType(String businesUnit) {
        String editedOutlet =
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                        ? SQL_GET_CONTEXT_OUTLET_MM
                        : SQL_GET_CONTEXT_OUTLET_SM;

        return MainDbProvider.queryForLong(SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE
                .replace("[BUSINESS_UNIT]", businesUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]", editedOutlet)) == 1;
    }

    /**
     * Here the outlet id is substituted into the out-of-visit query before it is spliced in, so
     * replacement order does not matter for this overload.
     */
    public static boolean hasOutletGroupByActType(String businesUnit, String Cust_Id) {
        String editedOutlet = SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT.replace("[OUTLET]", Cust_Id.replace("'", "''"));

        return MainDbProvider.queryForLong(SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE
                .replace("[BUSINESS_UNIT]", businesUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]", editedOutlet)) == 1;
    }

    /**
     * brickTag ends up inside LIKE '%...%', so quote doubling keeps it one literal; results are
     * the cleaned geography ids from SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION.
     */
    public static JSONArray getAdditionalData(String brickTag, String businessUnit, boolean fetchClusters){
        String geoClusterSql = SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION
                .replace("[BUSINESS_UNIT]", businessUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]",
                        Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                                ? SQL_GET_CONTEXT_OUTLET_MM
                                : SQL_GET_CONTEXT_OUTLET_SM)
                .replace("[SEARCH_TEXT]", brickTag.replace("'", "''"));
        // Stays empty if no territory matches, so callers get an empty array rather than null.
        JSONArray geoClusters = new JSONArray();

        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = MainDbProvider.query(geoClusterSql)) {
            while (cursor.moveToNext()) {
                geoClusters.put(cursor.getString(0));
            }
        }
        return geoClusters;
    }

    /**
     * The argument named sql is used as the search text for the type name, not as a query;
     * [OUTLET] is replaced last since it only exists after the out-of-visit query is inserted.
     */
    public static JSONArray getAdditionalData(String sql, String businessUnit, boolean fetchClusters, String Cust_Id){
        String geoClusterSql = SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION
                .replace("[BUSINESS_UNIT]", businessUnit.replace("'", "''"))
                .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT)
                .replace("[SEARCH_TEXT]", sql.replace("'", "''"))
                .replace("[OUTLET]", Cust_Id.replace("'", "''"));

        JSONArray geoClusters = new JSONArray();
        // Each row's single column is added in cursor order; DISTINCT in the query keeps
        // duplicates out.
        try (Cursor cursor = MainDbProvider.query(geoClusterSql)) {
            while (cursor.moveToNext()) {
                geoClusters.put(cursor.getString(0));
            }
        }
        return geoClusters;
    }

    /**
     * Reads the first column of the first row through queryForString, which may be a null id
     * because of the LEFT JOIN.
     */
    public static String getQuestionaryClassification(String Document_Id) {
        String questinarySql = SQL_GET_QUESTIONARY_CLASSIFICATION.replace("[DOCUMENT_ID]", Document_Id.replace("'", "''"));
        String questinaryClassrification = MainDbProvider.queryForString(questinarySql);
        return questinaryClassrification;
    }

    /**
     * Returns every row of the token table as an open cursor that the caller must close.
     */
    public static Cursor getToken(){
        return MainDbProvider.query(SQL_FETCH_BB_TOKEN);
    }
}
