/*
 * Builds SQL for an information-catalog screen. Two fixed queries supply the activity-type and
 * outlet-group filter lists, and DbInfoCatalogsCmd turns a ListState into a statement over
 * tblFileManagerItems. The command fills placeholders in a catalog template to pick a reference
 * folder row and the rows around it. It then adds AND conditions for the selected activity types,
 * groups and search text, and stores the result in mSqlCmd. Callers call update whenever the state
 * changes and then getItems, which runs the current statement.
 */
package com.solroren.sw.SWE.informational_catalogs.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItemDao;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.informational_catalogs.ListState;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbInfoCatalogs {

    /**
     * Both filter queries return the same three columns: FilterIntId, an empty FilterStringId, and
     * FilterValue. Rows are sorted by name with Android's locale-aware LOCALIZED collation, and
     * group id -1 is left out.
     */
    private static final String SQL_FETCH_GROUPS = "" +
            "SELECT OLGroup_Id AS FilterIntId, '' AS FilterStringId, OLGroup_Name AS FilterValue " +
            "FROM tblOutletGroups " +
            "WHERE OLGroup_Id!=-1 " +
            "ORDER BY OLGroup_Name COLLATE LOCALIZED";

    private static final String SQL_FETCH_ACTIVITY_TYPES = "" +
            "SELECT ActivityType AS FilterIntId, '' AS FilterStringId, ActivityTypeName AS FilterValue " +
            "FROM tblActivityTypes " +
            "ORDER BY ActivityTypeName COLLATE LOCALIZED ASC";

    /**
     * The subquery p picks a reference row: either the folder with the given id, or every row that
     * has no parent. The outer WHERE keeps rows related to p. Both bracketed markers are replaced
     * as plain text in update.
     */
    private static final String SQL_FETCH_CATALOGS = "" +
            "SELECT fmi.ID Id,        " +
            "       Name,        " +
            "       ParentId ,        " +
            "       IsFolder ,        " +
            "       FileUniqueName ,        " +
            "       Details ,        " +
            "       Status ,        " +
            "       ReadyToUse ,        " +
            "       State ,        " +
            "       LocalPath    " +
            "   FROM tblFileManagerItems fmi,        " +
            "       (           " +
            "           SELECT ID pId,            \t\t   ParentId pParentId              " +
            "               FROM tblFileManagerItems             " +
            "               WHERE [inner_fetch_content_clause]        " +
            "       ) p  " +
            "WHERE [outer_fetch_content_clause];";


    /**
     * The t alias is tblTags as joined in the search subqueries built in update.
     */
    private static final String[] SEARCH_PROJECTION = new String[] {
            "t.Tag"
    };

    private DbInfoCatalogs() {
    }

    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    public static List<ListItemValueModel> getActivityTypes() {
        return FiltersDao.get()
                .getListItemValueModels(SQL_FETCH_ACTIVITY_TYPES)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getGroups() {
        return FiltersDao.get()
                .getListItemValueModels(SQL_FETCH_GROUPS)
                .asList(ListItemValueModel::new);
    }

    public static DbInfoCatalogsCmd getCatalogs(ListState listState) {
        return new DbInfoCatalogsCmd(listState);
    }

    /**
     * Turns selected ids into a quoted SQL list; for example, ids 3 and 7 give "('3' , '7' ) ". An
     * empty list would give only ") ", so callers call it only after checking that something is
     * selected.
     */
    private static String makeFilter(ArrayList<ListItemValueModel> selected) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selected.size(); i++) {
            if (sb.length() == 0) {
                sb.append("('" + selected.get(i).filterIntId + "' ");
            } else {
                sb.append(", '" + selected.get(i).filterIntId + "' ");
            }
        }
        sb.append(") ");
        return sb.toString();
    }

    private static String makeMultiLevelFilter(List<ITLWValueModel> selected) {
        StringBuilder sb = new StringBuilder();
        for (ITLWValueModel val : selected) {
            if (sb.length() == 0) {
                sb.append("('" + val.getId() + "' ");
            } else {
                sb.append(", '" + val.getId() + "' ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public static class DbInfoCatalogsCmd extends FilterSqlCommand {

        public DbInfoCatalogsCmd(ListState listState) {
            update(listState);
        }

        /**
         * Runs whatever statement the most recent update call built.
         */
        public List<FileManagerItem> getItems() {
            return FileManagerItemDao.get().getFileManagerItemList(mSqlCmd);
        }

        /**
         * Each call rebuilds mSqlCmd from scratch, so conditions from an earlier state do not
         * carry over.
         */
        public void update(ListState listState) {
            StringBuilder outletFilterString = new StringBuilder();

            // An activity or group selection each adds an AND condition that limits fmi.ID to
            // items linked to any of the selected ids.
            if (listState.activity != null && listState.activity.getSelected().size() > 0) {
                outletFilterString.append(" AND fmi.ID IN (SELECT FileManagerItem_Id FROM tblFileManagerItemActivityTypeLinks WHERE ActivityType IN "
                        + makeFilter(listState.activity.getSelected()) + ")");
            }

            if (listState.group != null && listState.group.getSelected().size() > 0) {
                outletFilterString.append(" AND fmi.ID IN (SELECT FileManagerItem_Id FROM tblFileManagerItemOutletGroupLinks WHERE OLGroup_id IN "
                        + makeFilter(listState.group.getSelected()) + ")");
            }

            // Search text that is empty or only whitespace adds nothing. Otherwise the fragment
            // built by Utils.genSearchStr is appended after a 1=1 condition, once over the tag
            // column from SEARCH_PROJECTION and once over fmi.Name.
            if (!TextUtils.isEmpty(listState.getSearchString()) && listState.getSearchString().trim().length() > 0) {
                String searchFilter = listState.getSearchString();
                outletFilterString.append(" AND fmi.ID IN (SELECT FileManagerItem_Id FROM tblFileManagerItemTags mit LEFT JOIN tblTags t ON mit.Tag_id = t.ID WHERE 1=1"
                        +  Utils.genSearchStr(getSearchProjection(), searchFilter)+")"
                        + " OR fmi.ID IN (SELECT FileManagerItem_Id FROM tblFileManagerItemTags mit LEFT JOIN tblTags t ON mit.Tag_id = t.ID WHERE 1=1"
                        +  Utils.genSearchStr(getSearchProjection(), searchFilter)+")"
                        + " OR 1=1"
                        +  Utils.genSearchStr(new String[]{"fmi.Name"}, searchFilter));
            }

            // With fetchFolderContent set, the rows are the children of p plus p itself. The
            // filter conditions sit inside the parentheses with the child test, so the p row is
            // returned whether or not it matches them. With no parent id, p is every root row,
            // which yields the root rows and their children.
            if (listState.fetchFolderContent) {
                // The replace calls must run in this order, because the [filters] marker only
                // exists once the outer clause has been substituted. The parent id is written into
                // the SQL as an int.
                mSqlCmd = SQL_FETCH_CATALOGS
                        .replace("[inner_fetch_content_clause]",
                                listState.getParentId() != null
                                        ? "ID = " + listState.getParentId().intValue()
                                        : "ParentID IS NULL")
                        .replace("[outer_fetch_content_clause]",
                                "(fmi.ParentID = p.pId [filters]) OR fmi.Id = p.pId ORDER BY ParentId")
                        .replace("[filters]",
                                !TextUtils.isEmpty(outletFilterString.toString())
                                        ? outletFilterString.toString()
                                        : "");
            }
            else {
                // Otherwise the result is the rows sharing p's parent plus that parent row. For
                // example, parent id 12 whose ParentId is 5 gives the rows with ParentId 5 plus
                // row 5. The ORDER BY sits inside the outer clause so that it ends the statement
                // before the semicolon.
                mSqlCmd = SQL_FETCH_CATALOGS
                        .replace("[inner_fetch_content_clause]",
                                listState.getParentId() != null
                                        ? "ID = " + listState.getParentId().intValue()
                                        : "ParentID IS NULL")
                        .replace("[outer_fetch_content_clause]",
                                "(fmi.ParentID = p.pParentID [filters]) OR fmi.Id = p.pParentId ORDER BY ParentId ")
                        .replace("[filters]",
                                !TextUtils.isEmpty(outletFilterString.toString())
                                        ? outletFilterString.toString()
                                        : "");
            }
        }
    }
}
