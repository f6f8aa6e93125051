/*
 * Supplies the MLAdapter base with a private data provider for a two-level equipment filter:
 * groups, then the types inside one group. The provider fills bracketed placeholders in two SQL
 * templates by string replacement, runs the text through FiltersDao and wraps each row in an
 * EquipmentFilterModel. getItems loads the level below a node, starting from an "all" zero node,
 * and getParents rebuilds the rows leading to a selected node. The POS category mode is read once,
 * when the provider is built.
 */
package com.solroren.sw.supervisor.inventorization.filters;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFilterAdapter extends MLAdapter<EquipmentFilterModel> {
    public EquipmentFilterAdapter(Context context) {
        super(context, new DataProvider());
    }

    private static class DataProvider implements IDataProvider<EquipmentFilterModel> {

        // Category mode that selects both categories 1 and 2
        private static final int POS_CATEGORY_BOTH = 100;

        /**
         * Either one category id used as-is in the IN list or POS_CATEGORY_BOTH; mode 1 gives IN
         * (1), mode 100 gives IN (1, 2).
         */
        private int mPosCategoryMode;

        private DataProvider() {
            mPosCategoryMode = DbInventorization.getPosCategoryMode();
        }

        /**
         * The inner join keeps only groups that have types, and group 0 is excluded. MembersCount
         * counts distinct types per group, TypeId is filled with ALL_ITEMS, and Level is fixed at
         * 0 so group rows can be merged and ordered with type rows.
         */
        private static final String SQL_GET_GROUPS =
                "SELECT g.POSGroup_ID GroupId," +
                        "[typeId] TypeId," +
                        "COUNT(DISTINCT t.POSType_ID) MembersCount," +
                        "g.POSGroup_Name Name, 0 Level " +
                        "FROM tblPOSGroups g " +
                        "INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID " +
                        "WHERE g.POSGroup_ID!=0 " +
                        "AND g.POSCategory_Id IN ([POS_CATEGORY_ID]) " +
                        "[groupClause] " +
                        "GROUP BY g.POSCategory_ID, g.POSGroup_ID [orderBy]";

        /**
         * Types of one group that have equipment, with Level 1 and MembersCount 0, so type rows
         * report no children.
         */
        private static final String SQL_GET_TYPES =
                "SELECT t.POSGroup_ID GroupId," +
                        "t.POSType_ID TypeId," +
                        "0 MembersCount," +
                        "t.POSType_Name Name, 1 Level " +
                        "FROM tblPOSGroups g " +
                        "INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID " +
                        "WHERE g.POSGroup_ID=[groupId] " +
                        "[typeClause] " +
                        "AND t.HasEquipment [orderBy]";

        private static final String ALL_ITEMS = "-1";

        private static final int ZERO_NODE_LEVEL = -1;

        @Override
        public List<EquipmentFilterModel> getParents(EquipmentFilterModel entity) {
            String sql;

            // A group node yields its single group row. A type node yields its group row plus its
            // type row, joined by UNION and ordered by Level, so the group (0) comes first. Any
            // other level gives an empty list.
            switch (entity.getLevel()) {
                case EquipmentFilterModel.LEVEL_GROUPS:
                    sql = SQL_GET_GROUPS
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + entity.mTypeId)
                            .replace("[POS_CATEGORY_ID]", (mPosCategoryMode!=POS_CATEGORY_BOTH)?String.valueOf(mPosCategoryMode):"1, 2")
                            .replace("[orderBy]", "ORDER BY Level, g.POSGroup_ID");
                    break;
                case EquipmentFilterModel.LEVEL_TYPES:
                    sql = SQL_GET_GROUPS
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + entity.mTypeId)
                            .replace("[POS_CATEGORY_ID]", (mPosCategoryMode!=POS_CATEGORY_BOTH)?String.valueOf(mPosCategoryMode):"1, 2")
                            .replace("[orderBy]", "")
                            + " UNION "
                            + SQL_GET_TYPES
                            .replace("[groupId]", String.valueOf(entity.mTypeId))
                            .replace("[typeClause]", " AND t.POSType_ID = " + entity.mModelId)
                            .replace("[orderBy]", "ORDER BY Level, t.POSType_ID");
                    break;
                default:
                    sql = null;
            }

            // TextUtils.isEmpty is true for null, so unknown levels return an empty list without
            // querying.
            return TextUtils.isEmpty(sql)
                    ? new ArrayList<>()
                    : FiltersDao.get().getEquipmentFilterEntitys(sql).asList(EquipmentFilterModel::new);
        }

        @Override
        public EquipmentFilterModel getZeroNode() {
            EquipmentFilterModel model = new EquipmentFilterModel();
            model.setName(SalesWorksApplication.getContext().getString(R.string.c_svm_label_all));
            // A level of -1 makes getItems ask for level 0, so the zero node's children are the
            // groups.
            model.setLevel(ZERO_NODE_LEVEL);
            return model;
        }

        @Override
        public List<EquipmentFilterModel> getItems(EquipmentFilterModel entity) {
            String sql;

            // Asks for the level below the entity. The zero node gives -1 + 1 = 0, which selects
            // groups. A group gives 0 + 1 = 1, which selects its types, and getId returns the
            // group id. A type gives 2, which falls to default and has no children.
            switch (entity.getLevel() + 1) {
                case EquipmentFilterModel.LEVEL_GROUPS:
                    sql = SQL_GET_GROUPS
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", "")
                            .replace("[POS_CATEGORY_ID]", (mPosCategoryMode!=POS_CATEGORY_BOTH)?String.valueOf(mPosCategoryMode):"1, 2")
                            .replace("[orderBy]", "ORDER BY g.POSGroup_ID");
                    break;
                case EquipmentFilterModel.LEVEL_TYPES:
                    sql = SQL_GET_TYPES
                            .replace("[groupId]", entity.getId())
                            .replace("[typeClause]", "")
                            .replace("[orderBy]", "ORDER BY t.POSType_ID");
                    break;
                default:
                    sql = null;
            }

            return TextUtils.isEmpty(sql)
                    ? new ArrayList<>()
                    : FiltersDao.get().getEquipmentFilterEntitys(sql).asList(EquipmentFilterModel::new);
        }
    }
}
