/*
 * Builds and runs SQL against the main database for information messages: the filtered list, the
 * destination and type filter choices, marking messages as viewed, fetching a message image and
 * counting unviewed messages. Each helper takes a constant query template, swaps its bracketed
 * placeholders with String.replace, and hands the text to MainDbProvider or a DAO.
 * DbInformationListCmd assembles its filter expression and final command in update, storing them
 * in the inherited mSqlFilterExpression and mSqlCmd. getItems then runs whatever update last
 * built. Text placed inside SQL quotes has its single quotes doubled first.
 */
package com.solroren.sw.SWE.information.db;

import android.content.res.Resources;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.information.InformationDao;
import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbInformation {

    /**
     * Passing -1 as the destination or type filter leaves that condition out of the list query
     * entirely.
     */
    public static int ITEMS_ALL = -1;
    /**
     * Compared with ViewStatus_ in getUnViewedReadOnLoginInfoCount, where 0 marks a message not
     * yet viewed.
     */
    public static int NEW_INFORMATION_MESSAGE = 0;
    private static final String[] SEARCH_PROJECTION = new String[]{
            "Info_ShortName",
            "InformationTypeName",
            "LValue"
    };
    /**
     * Columns are aliased to FilterIntId, FilterStringId and FilterValue, the row shape FiltersDao
     * maps into ListItemValueModel.
     */
    private static final String GET_DESTINATION_QUERY =
            "SELECT LKey FilterIntId,'' FilterStringId, LValue FilterValue " +
                    "FROM tblGlobalLookup " +
                    "WHERE TableName LIKE 'tblInformation' AND FieldName LIKE 'Destination' " +
                    "ORDER BY LKey";

    /**
     * The first row is synthetic, with id -2 and a placeholder label swapped in by
     * getTypeInformation; -2 matches the ifnull(InformationType_id, -2) used by the list query, so
     * choosing it selects messages with no type.
     */
    private static final String GET_TYPE_QUERY =
            "SELECT -2 FilterIntId, '' FilterStringId, '[OTHER]' FilterValue " +
                    "UNION ALL " +
                    "SELECT InformationType_id FilterIntId,'' FilterStringId, InformationTypeName FilterValue " +
                    "FROM tblInformationTypes " +
                    "ORDER BY InformationTypeName COLLATE LOCALIZED";

    /**
     * Adds a history row for each message active today that counts as viewed: no image or a
     * nonzero ViewStatus, and all content files viewed (no content defaults to 1).
     * min(v.ContentFileId IS NOT NULL) is 1 only when every file of the entity has a viewed row.
     * The H.Info_Id IS NULL condition keeps repeated calls from inserting duplicates.
     */
    private static final String SET_VIEWED_INFORMATION = "INSERT INTO tblInformationViewedHistory (Info_Id, OrgStructureID, ViewedDate, SyncStatus) " +
            "SELECT " +
            "I.Info_Id, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), julianday('now', 'localtime'), 1 FROM tblInformation I " +
            "LEFT JOIN tblInformationViewedHistory H " +
            "ON I.Info_Id = H.Info_Id " +
            "LEFT JOIN ( " +
            "SELECT " +
            " e.EntityId, " +
            "min(v.ContentFileId IS NOT NULL) ViewStatus " +
            "FROM tblContentByEntity e  " +
            "INNER JOIN tblContentFiles f " +
            "ON e.ContentID=f.ContentID " +
            "LEFT JOIN vwContentFilesViewed v " +
            "ON v.EntityTypeId=1 AND v.Item_id=e.EntityId AND v.ContentFileId=f.ContentFileId " +
            "WHERE e.EntityTypeId=1 " +
            "GROUP BY e.EntityId " +
            ") c on i.Info_Id=c.EntityId " +
            "WHERE " +
            "date('now','localtime') BETWEEN date(i.StartDate) AND date(i.EndDate) " +
            "AND " +
            "((i.Image IS NULL OR i.ViewStatus!=0) AND ifnull(c.ViewStatus,1)<>0) " +
            "AND H.Info_Id IS NULL ";

    /**
     * Only static members are used, so instances are not created.
     */
    private DbInformation() {
    }

    /**
     * The inner query m unions two branches: messages without an image or with linked content take
     * ReadyToUse, ViewStatus and LoadContent from their content, and messages with an image take
     * fixed values 1, 1, 0. ViewStatus_ is 1 once a history row exists, otherwise the row's
     * ViewStatus or 1 when null. [SORTORDER] is followed directly by ViewStatus, so it must be
     * empty or end with a comma. The inner join on tblGlobalLookup drops messages whose
     * Destination has no lookup row.
     */
    private static final String GET_LIST_ITEMS_QUERY =
            "SELECT m.Info_Id Info_Id, m.Info_ShortName ShortName, m.Info_Name Name, " +
                    "case when h.Info_id is null then ifnull(m.ViewStatus, 1) else 1 end ViewStatus_, " +
                    "m.LoadContent LoadContent, m.ReadyToUse ReadyToUse, m.Destination Destination, " +
                    "ifnull(m.InformationType_id, -2) InformationType_id, ifnull(it.InformationTypeName, '[OTHER_LABEL]') InformationTypeName, " +
                    "gl.LValue DestinationName, m.ReadOnLogin ReadOnLogin, m.DLM " +
                    "FROM ( " +
                    "SELECT " +
                    "i.Info_Id, i.Info_ShortName, i.Info_Name, i.InformationType_id, i.Destination, i.Image IS NOT NULL hasMHT, ifnull(c.ContentID, 1), " +
                    "c.ReadyToUse, " +
                    "(CASE WHEN ifnull(c.ContentID, 1) = 1 THEN 0 else 1 END) LoadContent, c.ViewStatus, i.DLM,i.StartDate,i.EndDate, i.ReadOnLogin " +
                    "FROM tblInformation i " +
                    "LEFT JOIN ( " +
                    "SELECT " +
                    "e.EntityId, min(f.ReadyToUse) ReadyToUse, " +
                    "min(v.ContentFileId IS NOT NULL) ViewStatus, e.ContentID " +
                    "FROM tblContentByEntity e " +
                    "INNER JOIN tblContentFiles f " +
                    "ON e.ContentID=f.ContentID " +
                    "LEFT JOIN vwContentFilesViewed v " +
                    "ON v.EntityTypeId=1 AND v.Item_id=e.EntityId AND v.ContentFileId=f.ContentFileId " +
                    "WHERE e.EntityTypeId=1 " +
                    "GROUP BY e.EntityId ) c " +
                    "ON i.Info_Id=c.EntityId " +
                    "WHERE (ifnull(i.Image,0)=0) OR (ifnull(c.ContentID, 1)!=1) " +
                    "UNION ALL " +
                    "SELECT " +
                    "Info_Id, Info_ShortName, Info_Name, InformationType_id, Destination, Image, 1, 1, 0, ViewStatus,DLM,StartDate,EndDate, ReadOnLogin " +
                    "FROM tblInformation " +
                    "WHERE Image NOT NULL) m " +
                    "LEFT JOIN tblInformationTypes it " +
                    "ON m.InformationType_id=it.InformationType_id " +
                    "LEFT JOIN tblInformationViewedHistory h " +
                    "ON m.Info_Id = h.Info_Id " +
                    "INNER JOIN tblGlobalLookup gl " +
                    "on m.Destination = gl.LKey AND gl.TableName LIKE 'tblInformation' AND gl.FieldName LIKE 'Destination' " +
                    // select only active informations for current date
                    "WHERE date('now','localtime') BETWEEN date(m.StartDate) AND date(m.EndDate) AND Status = 2 [$$filter$$] [SELECTION] " +
                    "ORDER BY [SORTORDER] ViewStatus ASC, ReadOnLogin DESC, DLM DESC, Destination ";

    /**
     * The id goes inside single quotes, so callers double any quotes in it first.
     */
    private static final String CHANGE_VIEW_SATUS_QUERY = "UPDATE tblInformation SET ViewStatus = 1 " +
            "WHERE Info_Id = '[INFO_ID]'";

    /**
     * The image is cast to text in SQL and then read back as bytes by queryForBlob.
     */
    private static final String GET_IMAGE = "SELECT cast(Image as text) FROM tblInformation WHERE Info_Id = '[INFO_ID]'";

    /**
     * Active messages with an image or content, minus those with a history row or fully viewed
     * content. For example, 5 such messages with 2 viewed gives 3.
     */
    private static final String GET_MESSAGE_COUNT = "SELECT COUNT(i.Info_Id) - sum(iw.Info_Id IS NOT NULL OR (c.ViewStatus IS NOT NULL AND c.ViewStatus = 1)) msgCount " +
            "FROM tblInformation i " +
            "LEFT JOIN tblInformationViewedHistory iw " +
            "ON iw.Info_Id = i.Info_Id " +
            "LEFT JOIN (SELECT e.EntityId, min(v.ContentFileId IS NOT NULL)ViewStatus FROM tblContentByEntity e " +
            "INNER JOIN tblContentFiles f " +
            "ON e.ContentID = f.ContentID " +
            "LEFT JOIN vwContentFilesViewed v " +
            "ON v.ContentFileId = f.ContentFileId AND v.Item_id = e.EntityId AND v.EntityTypeId = 1 " +
            "WHERE e.EntityTypeId = 1 " +
            "GROUP BY e.EntityId ) c " +
            "ON i.Info_Id = c.EntityId " +
            "WHERE date('now','localtime') BETWEEN date(i.StartDate) AND date(i.EndDate) AND (i.Image IS NOT NULL OR c.EntityId IS NOT NULL)";

    /**
     * Returns the shared array itself, so changing its elements changes it for every caller.
     */
    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    public static DbInformationListCmd createInformationListList(int destinationFilter, int typeFilter,
                                                                 String sortOrderFilter, String selectionFilter,
                                                                 String clientLocationSql, String authorFilter, boolean isUnViewedFilter) {
        // Same as calling the constructor, which builds the SQL immediately through update.
        return new DbInformationListCmd(destinationFilter, typeFilter, sortOrderFilter, selectionFilter, clientLocationSql, authorFilter, isUnViewedFilter);
    }

    /**
     * Runs the destination lookup and maps each row through the ListItemValueModel constructor.
     */
    public static List<ListItemValueModel> getDestinationInformation() {
        return FiltersDao.get().
                getListItemValueModels(GET_DESTINATION_QUERY).
                asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getTypeInformation() {
        // Quotes in the localized label are doubled so it stays a valid SQL string literal once it
        // replaces the placeholder.
        Resources res = SalesWorksApplication.getContext().getResources();
        return FiltersDao.get()
                .getListItemValueModels(
                        GET_TYPE_QUERY.replace(
                                "[OTHER]",
                                res.getString(R.string.label_information_filter_spinner_other_items).replace("'", "''")))
                .asList(ListItemValueModel::new);
    }

    public static boolean validateInformationListQuery(int destinationFilter, int typeFilter, String byOtherFilterExpression) {
        // Only the destination, type and extra expression are set, and the expression goes in the
        // clientLocationSql position. The resulting SQL is passed to MainDbProvider.validateSql,
        // whose result is returned.
        DbInformationListCmd cmd = new DbInformationListCmd(destinationFilter, typeFilter, null, null, byOtherFilterExpression, null, false);
        return MainDbProvider.validateSql(cmd.getSqlCommand());
    }

    public static void setViewStatus(String infoID) {
        // Sets ViewStatus 1 on the single tblInformation row whose Info_Id matches.
        MainDbProvider.execSQL(CHANGE_VIEW_SATUS_QUERY.replace("[INFO_ID]", infoID.replace("'", "''")));
    }

    public static int getUnViewedReadOnLoginInfoCount(){
        // Wraps the full list query with every placeholder blanked and sums ReadOnLogin over rows
        // whose ViewStatus_ is 0, so it counts unviewed messages that must be read on login.
        return MainDbProvider.queryForInt(("SELECT sum(ReadOnLogin) FROM ("+
                        DbInformation.GET_LIST_ITEMS_QUERY +
                        ") WHERE ViewStatus_ = " + String.valueOf(NEW_INFORMATION_MESSAGE))
                .replace("[OTHER_LABEL]", "")
                .replace("[$$filter$$]", "")
                .replace("[SORTORDER]", "")
                .replace("[SELECTION]", ""));
    }

    public static byte[] getInformationImageCursor(String infoID) {
        // The id's quotes are doubled before it is placed inside the quoted literal.
        return MainDbProvider.queryForBlob(GET_IMAGE.replace("[INFO_ID]", infoID.replace("'", "''")));
    }

    /**
     * @return unviewed messages total count
     */
    public static int getMessageCount() {
        // Returns 0 without querying while the database is not open.
        return MainDbProvider.isOpened() ? MainDbProvider.queryForInt(GET_MESSAGE_COUNT) : 0;
    }

    public static void setViewedInformation() {
        // Takes no id; it marks every qualifying message in one statement.
        MainDbProvider.execSQL(SET_VIEWED_INFORMATION);
    }

    /**
     * All state is rebuilt by each update call, so one instance can be reused as the filters
     * change.
     */
    public static class DbInformationListCmd extends FilterSqlCommand {
        public DbInformationListCmd(int destinationFilter, int typeFilter, String sortOrderFilter,
                                    String selectionFilter, String clientLocationSql,
                                    String authorFilter, boolean isUnViewedFilter) {
            update(destinationFilter, typeFilter, sortOrderFilter, selectionFilter, clientLocationSql, authorFilter, isUnViewedFilter);
        }

        public List<InformationListModel> getItems() {
            // Runs mSqlCmd as built by the most recent update.
            return InformationDao.get().getInformationList(mSqlCmd);
        }


        public void update(int destinationFilter, int typeFilter, String sortOrderFilter,
                           String selectionFilter, String clientLocationSql,
                           String authorFilter, boolean isUnViewedFilter) {
            String filterDestination = "";
            // For example, destinationFilter 3 yields " AND m.Destination=3", while -1 adds
            // nothing.
            if (destinationFilter != ITEMS_ALL) {
                filterDestination = " AND m.Destination=" + destinationFilter;
            }

            String filterInformationType = "";
            if (typeFilter != ITEMS_ALL) {
                // Uses the same -2 default as the query, so the synthetic type row from
                // GET_TYPE_QUERY matches untyped messages.
                filterInformationType = " AND ifnull(m.InformationType_id, -2)=" + typeFilter;
            }

            // A sort of "Name" becomes "Name,", giving ORDER BY Name, ViewStatus ASC and so on.
            String sortOrder = TextUtils.isEmpty(sortOrderFilter) ? "" : sortOrderFilter + ",";
            // null and empty both leave the selection out, and any other text is prefixed with AND
            // so it extends the WHERE clause.
            if (selectionFilter == null) {
                selectionFilter = "";
            } else if (!selectionFilter.isEmpty()) {
                selectionFilter = " AND " + selectionFilter;
            }
            clientLocationSql = clientLocationSql == null ? "" : clientLocationSql;
            authorFilter = authorFilter == null ? "" : authorFilter;
            Resources resources = SalesWorksApplication.getContext().getResources();
            // A fresh builder is made on each call, so filters from an earlier update do not pile
            // up.
            mSqlFilterExpression = new StringBuilder();

            // The unviewed filter refers to the outer ViewStatus_ alias rather than the raw
            // column.
            mSqlFilterExpression.append(filterDestination).append(" ")
                    .append(filterInformationType).append(" ")
                    .append(clientLocationSql).append(" ")
                    .append(authorFilter).append(isUnViewedFilter ? " AND ViewStatus_=0" : "");

            // The combined filter expression goes through FilterHelper.setupGps before it replaces
            // the filter placeholder.
            mSqlCmd = GET_LIST_ITEMS_QUERY
                            .replace("[OTHER_LABEL]",
                                    resources.getString(R.string.label_information_filter_spinner_other_items).replace("'", "''"))
                            .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                            .replace("[SORTORDER]", sortOrder)
                            .replace("[SELECTION]", selectionFilter);
        }
    }
}
