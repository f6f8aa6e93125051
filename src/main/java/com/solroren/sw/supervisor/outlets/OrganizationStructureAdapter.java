/*
 * Supplies the nodes of an organizational-structure tree to a multi-level list. The adapter writes
 * each node's name into a row, and its DataProvider builds and runs one SQL query for each level
 * that is expanded. getItems picks a root-level or child condition from the parent node. It then
 * queries either the whole structure or only the branches that own the given outlets plus their
 * ancestors, with the outlets coming from an id list or from the tmpOutletsIds table. The
 * organization-structure limit and MARS mode preferences change the root level, the outlet sources
 * and the vacancy label.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.supervisor.outlets.db.OrgStrValueModel;

import java.util.List;

public class OrganizationStructureAdapter extends MLAdapter<OrgStrValueModel> {

    public OrganizationStructureAdapter(Context context, String outletIds) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all), outletIds));
    }

    public OrganizationStructureAdapter(Context context, boolean isLimitedByOutlets) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all), isLimitedByOutlets));
    }

    @Override
    protected void bindView(View view, int position) {
        // Relies on the row's tag already holding the MLAdapter ViewHolder; the name is set first
        // and the base class then finishes binding.
        final MLAdapter.ViewHolder viewHolder = (ViewHolder) view.getTag();

        final OrgStrValueModel orgStrNode = getItem(position);
        viewHolder.mValue.setText(orgStrNode.mName);

        super.bindView(view, position);
    }

    public OrgStrValueModel getZeroNode() {
        return mDataProvider.getZeroNode();
    }

    private static class DataProvider implements IDataProvider<OrgStrValueModel> {

        private String mZeroLabel;
        private String mOutletIds;
        /**
         * Set only by the boolean constructor; outlet ids then come from tmpOutletsIds, and only
         * when mIsLimitedOutlets is true.
         */
        private boolean mUseTmpTable;
        private boolean mIsLimitedOutlets;

        /**
         * Whole-structure query where [condition] selects a level and [staffName] is the last
         * fallback in the name expression, which appends the main staff member as ' (L F S)' or '
         * (Name)'; e.g. node N with last name L, first name F and no middle name gives 'N (L F)'.
         * GROUP BY keeps one row per node even with several main links.
         */
        private static final String SQL_GET_ORG_STRUCT_ITEM =
                "SELECT " +
                        "os.OrgStructureID Id, " +
                        "os.ParentID ParentId, " +
                        "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('|| st.Name || ')', '[staffName]') Name, " +
                        "os.ListLevel Level, " +
                        "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount, " +
                        "os.TreeNodeHierarchy TreeNodeHierarchy, " +
                        "os.Delegated Delegated " +
                        "FROM tblOrganizationalStructure os " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                        "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                        "WHERE os.Status <> 9 " +
                        "and [condition] " +
                        "GROUP BY os.OrgStructureID " +
                        "ORDER BY Level, Name COLLATE LOCALIZED ";

        /**
         * Recursive query whose seed takes the structures owning the given outlets, while UNION
         * ALL adds each parent in turn, so ancestors up to the root are included and GROUP BY
         * merges branches that meet.
         */
        private static final String SQL_ORGSTRUCTURE_BY_OUTLETS =
                "WITH orgStructWithOutlets(OrgStructureID, ParentID, Name, ListLevel, Delegated) AS( " +
                        "SELECT os.OrgStructureID, os.ParentID, os.Name, os.ListLevel, os.Delegated " +
                        "FROM tblOrganizationalStructure os " +
                        "WHERE os.OrgStructureID IN( " +
                        "SELECT DISTINCT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.OL_Id IN([ol_Ids]) " +
                        "[not_mars_orgstructure] " +
                        "[not_mars_orgstructure_id] ) " +
                        "UNION ALL " +
                        " SELECT  os.OrgStructureID, os.ParentID, os.Name, os.ListLevel, os.Delegated " +
                        "FROM tblOrganizationalStructure os " +
                        "INNER JOIN orgStructWithOutlets oso " +
                        "ON os.OrgStructureID= oso.ParentID " +
                        ") " +
                        "SELECT os.OrgStructureID Id, " +
                        "os.ParentID ParentId, " +
                        "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('|| st.Name || ')', '[staffName]') " +
                        " Name, " +
                        "os.ListLevel Level, " +
                        "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID = os.OrgStructureID) " +
                        "ChildCount, os.Delegated Delegated " +
                        "FROM orgStructWithOutlets os " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
                        "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                        "WHERE [condition] " +
                        "GROUP BY os.OrgStructureID " +
                        "ORDER BY os.ListLevel, os.Name ";

        /**
         * Adds structures that tblOutlets assigns to the outlets directly; its own [ol_Ids] is
         * filled by the later replacement.
         */
        private static final String SQL_ORGSTRUCTURE_NOT_MARS = "UNION ALL " +
                "SELECT DISTINCT o.OrgStructureID FROM tblOutlets o WHERE o.OL_Id IN([ol_Ids])";

        private static final String SQL_TEMP_TABLE = "SELECT OL_Id FROM tmpOutletsIds ";

        /**
         * Begins with ')' to close the seed's IN( early, giving 'IN(...) OR EXISTS (...', which
         * the template's own ')' then closes; if any given outlet has no OrgStructureID the EXISTS
         * holds for every row, so all structures become seeds.
         */
        private static final String SQL_ORGSTRUCTURE_ID_NOT_MARS = ") OR EXISTS (" +
                " SELECT DISTINCT 1 FROM tblOutlets o WHERE o.OL_id IN ( [is_temp_table] ) AND o.OrgStructureID ISNULL ";

        /**
         * Root rows when the limit is off: nodes without a parent, plus nodes listed with IsMain=0
         * in tblMobileModuleUserByOrgStructure.
         */
        private static final String SQL_ROOT_LEVEL_CONDITION =
                "(os.ParentID ISNULL OR " +
                        "(os.ParentID IS NOT NULL " +
                        "AND os.OrgStructureID IN( " +
                        "SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure WHERE IsMain=0 ))) ";

        public DataProvider(String zeroLabel, String outletIds) {
            mZeroLabel = zeroLabel;
            mOutletIds = outletIds;
        }

        public DataProvider(String zeroLabel, boolean isLimitedByOutlets) {
            mZeroLabel = zeroLabel;
            mIsLimitedOutlets = isLimitedByOutlets;
            mUseTmpTable = true;
        }

        @Override
        public List<OrgStrValueModel> getItems(OrgStrValueModel parent) {
            String rawSql = SQL_GET_ORG_STRUCT_ITEM;
            // With the limit preference on, the top level is the lowest ListLevel among structures
            // linked to mobile-module users.
            final String rootlevel = Preferences.getObj().B_ORG_STRUCTURE_LIMITED.get() ?
                    "os.ListLevel = " +
                            "(SELECT min(Listlevel) FROM tblOrganizationalStructure os1 INNER JOIN " +
                            "tblMobileModuleUserByOrgStructure mmuos ON os1.OrgStructureID = mmuos.OrgStructureID)"
                    : SQL_ROOT_LEVEL_CONDITION;
            String sqlCondition = rootlevel;
            boolean useTmpTable = mUseTmpTable;
            // A parent with an id narrows the query to its direct children, with the id embedded
            // as a quoted literal.
            if (parent.getId() != null)
                sqlCondition = "os.ParentID ='" + parent.getId() + "'";
            boolean isMars = Preferences.getObj().B_MARS_MODE.get() ? true : false;
            String outlets = isMars ? "tblOutletOwners" : "(SELECT OrgStructureID, OL_Id FROM tblOutlets " +
                    "UNION SELECT OrgStructureID, OL_Id FROM tblOutletOwners)";
            String notMarsOrgstruct = isMars ? "" : SQL_ORGSTRUCTURE_NOT_MARS ;
            // Doubling apostrophes keeps the localized label valid inside the '[staffName]' SQL
            // string literal; outside MARS mode the fallback is an empty string.
            String staffName = isMars ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''")+")": "";

            // The tmp-table path filters only when limited by outlets; otherwise, as with an empty
            // id list, the whole-structure query stays.
            if (useTmpTable) {
                if (mIsLimitedOutlets) {
                    String notMarsOrgstructId = isMars ? "" : SQL_ORGSTRUCTURE_ID_NOT_MARS.replace("[is_temp_table]", SQL_TEMP_TABLE);
                    // [not_mars_orgstructure] must be replaced before [ol_Ids] so the placeholder
                    // inside the inserted fragment is filled too.
                    rawSql = SQL_ORGSTRUCTURE_BY_OUTLETS.replace("[not_mars_orgstructure]", notMarsOrgstruct)
                            .replace("[not_mars_orgstructure_id]", notMarsOrgstructId)
                            .replace("[ol_Ids]", SQL_TEMP_TABLE)
                            .replace("[Outlets]", outlets);
                }
            } else if (!TextUtils.isEmpty(mOutletIds)) {
                // mOutletIds is pasted in as SQL text, so it must already be a valid IN list.
                String notMarsOrgstructId = isMars ? "" : SQL_ORGSTRUCTURE_ID_NOT_MARS.replace("[is_temp_table]", mOutletIds);
                rawSql = SQL_ORGSTRUCTURE_BY_OUTLETS.replace("[not_mars_orgstructure]", notMarsOrgstruct)
                        .replace("[not_mars_orgstructure_id]", notMarsOrgstructId)
                        .replace("[ol_Ids]", mOutletIds)
                        .replace("[Outlets]", outlets);
            }

            // Both templates carry [condition] and [staffName], so this runs on every path.
            rawSql = rawSql.replace("[condition]", sqlCondition).replace("[staffName]", staffName);

            // Each result row becomes one OrgStrValueModel, in query order.
            return FiltersDao.get().getOrgStrValueEntitys(rawSql).asList(OrgStrValueModel::new);
        }

        @Override
        public OrgStrValueModel getZeroNode() {
            // The synthetic 'all' node gets no id, level 0 and a child count of 1.
            final OrgStrValueModel topItem = new OrgStrValueModel();
            topItem.mName = mZeroLabel;
            topItem.mChildCount = 1;
            topItem.mLevel = 0;
            return topItem;
        }

        @Override
        public List<OrgStrValueModel> getParents(OrgStrValueModel item) {
            // No parent chain is computed; callers receive null.
            return null;
        }
    }
}
