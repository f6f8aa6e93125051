/*
 * Supplies a three-level equipment filter tree (categories at level 0, groups at level 1, types at
 * level 2) below a synthetic "all" root at level -1. The adapter hands a private DataProvider to
 * MLAdapter. Each provider call fills the bracketed placeholders of an SQL template by string
 * replacement and maps the rows into EquipmentFilterValueModel objects through FiltersDao.
 * getItems loads one node's children, and getParents rebuilds the chain from a node's category
 * down to the node itself. When the POS classification preference equals 1, types in group 0
 * qualify by IsConcurrent instead of HasEquipment.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFilterAdapter extends MLAdapter<EquipmentFilterValueModel>
{

    public EquipmentFilterAdapter(Context context)
    {
        super(context, new DataProvider());
    }

    private static class DataProvider implements IDataProvider<EquipmentFilterValueModel>
    {
        /**
         * One level above categories, so getItems on the zero node computes -1 + 1 = 0 and loads
         * the category list.
         */
        private final static int ZERO_NODE_LEVEL = -1;

        /**
         * MembersCount counts the distinct groups of a category, and the inner join drops
         * categories that have no group. GroupId and TypeId are filled with ALL_ITEMS or a known
         * id, because category rows carry none of their own.
         */
        private static final String SQL_GET_CATEGORIES =
                "SELECT c.POSCategory_ID CategoryId, [groupId] GroupId, [typeId] TypeId, COUNT(DISTINCT g.POSGroup_ID) MembersCount, c.POSCategory_name Name, 0 Level " +
                "FROM tblPOSCategories c " +
                "INNER JOIN tblPOSGroups g ON c.POSCategory_ID=g.POSCategory_ID " +
                "WHERE c.HasEquipment [categoryClause] " +
                "GROUP BY c.POSCategory_ID [orderBy]";

        /**
         * [filterTypeValue] stands alone after AND, so it must always be replaced, at least with
         * the HasEquipment condition.
         */
        private static final String SQL_GET_GROUPS =
                "SELECT g.POSCategory_ID CategoryId,g.POSGroup_ID GroupId,[typeId] TypeId,COUNT(DISTINCT t.POSType_ID) MembersCount,g.POSGroup_Name Name, 1 Level " +
                "FROM tblPOSGroups g " +
                "INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID " +
                "WHERE g.POSCategory_ID=[categoryId] [groupClause] AND [filterTypeValue] " +
                "GROUP BY g.POSCategory_ID, g.POSGroup_ID [orderBy]";

        /**
         * Types are leaves, so MembersCount is a constant 0 and no GROUP BY is needed.
         */
        private static final String SQL_GET_TYPES =
                "SELECT g.POSCategory_ID CategoryId,t.POSGroup_ID GroupId,t.POSType_ID TypeId,0 MembersCount,t.POSType_Name Name, 2 Level " +
                "FROM tblPOSGroups g " +
                "INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID " +
                "WHERE g.POSGroup_ID=[groupId] [typeClause] AND [filterTypeValue] " +
                "[orderBy]";

        /**
         * Written into GroupId or TypeId where a row has no such id of its own.
         */
        private static final String ALL_ITEMS = "-1";

        @Override
        public List<EquipmentFilterValueModel> getParents(EquipmentFilterValueModel item)
        {
            // The chain is one UNION query. The literal Level column of each template tells the
            // rows apart, and the ORDER BY added to the last branch sorts the combined rows by
            // Level, so the category comes first.
            int level = item.getLevel();
            boolean useClassificationTypes = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 1;
            String sql = null;
            // Example: a type with mCategory 3, mGroup 5 and mType 7 yields three rows: category 3
            // at level 0, group 5 of category 3 at level 1, and type 7 of group 5 at level 2.
            switch (level)
            {
                //Type selected: parent category, parent group and the type itself
                case 2:
                    //Add parent category
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", ALL_ITEMS)
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[orderBy]", "")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + item.mCategory);
                    sql += " UNION ";
                    //Add parent group
                    sql += SQL_GET_GROUPS.replace("[categoryId]", String.valueOf(item.mCategory))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + item.mGroup)
                            .replace("[orderBy]", "")
                            .replace("[filterTypeValue]", (useClassificationTypes && item.mGroup == 0)
                                    ? "g.HasEquipment AND t.IsConcurrent " : " g.HasEquipment ");
                    //Add the selected type
                    sql += " UNION ";
                    // Uses the same IsConcurrent or HasEquipment choice as getItems does for a
                    // group's types, so the rebuilt chain agrees with the browsed one.
                    sql += SQL_GET_TYPES.replace("[groupId]", String.valueOf(item.mGroup))
                            .replace("[typeClause]", " AND t.POSType_ID = " + item.mType)
                            .replace("[orderBy]", "ORDER BY Level, t.POSType_ID")
                            .replace("[filterTypeValue]", (useClassificationTypes && item.mGroup == 0)
                                    ? "t.IsConcurrent " : " t.HasEquipment ");
                    break;
                //Group selected: parent category and the group itself
                case 1:
                    //Add parent category
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", String.valueOf(item.mGroup))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[orderBy]", "")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + item.mCategory);
                    //Add the selected group
                    sql += " UNION ";
                    sql += SQL_GET_GROUPS.replace("[categoryId]", String.valueOf(item.mCategory))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + item.mGroup)
                            .replace("[orderBy]", "ORDER BY Level, g.POSGroup_ID")
                            .replace("[filterTypeValue]", (useClassificationTypes && item.mGroup == 0)
                                    ? "g.HasEquipment AND t.IsConcurrent " : " g.HasEquipment ");
                    break;
                //Category selected: the category itself
                case 0:
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", String.valueOf(item.mGroup))
                            .replace("[typeId]", String.valueOf(item.mType))
                            .replace("[orderBy]", "ORDER BY c.POSCategory_ID")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + item.mCategory);
                    break;
            }
            // Any level other than 0, 1 or 2 leaves sql null, which returns an empty list instead
            // of running a query.
            return TextUtils.isEmpty(sql)
                    ? new ArrayList<EquipmentFilterValueModel>()
                    : FiltersDao.get().getEquipmentFilterValueModels(sql).asList(EquipmentFilterValueModel::new);
        }

        @Override
        public EquipmentFilterValueModel getZeroNode()
        {
            EquipmentFilterValueModel zeroNodeValue = new EquipmentFilterValueModel();
            zeroNodeValue.setName(CoreApplication.getContext().getString(R.string.c_svm_label_all));
            zeroNodeValue.setLevel(ZERO_NODE_LEVEL);
            return zeroNodeValue;
        }

        @Override
        public List<EquipmentFilterValueModel> getItems(EquipmentFilterValueModel value)
        {
            // The zero node (-1) gives categories, a category (0) its groups and a group (1) its
            // types. A type gives level 3, which matches no case and yields an empty list.
            int newLevel = value.getLevel() + 1;
            boolean useClassificationTypes = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 1;
            String sql = null;
            switch (newLevel)
            {
                case 0:
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", ALL_ITEMS)
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[categoryClause]", "")
                            .replace("[orderBy]", "ORDER BY c.POSCategory_ID");
                    break;
                case 1:
                    // The parent's getId() goes into the SQL unquoted as the category id.
                    sql = SQL_GET_GROUPS.replace("[categoryId]", value.getId())
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", "")
                            .replace("[orderBy]", "ORDER BY g.POSGroup_ID")
                            .replace("[filterTypeValue]", (useClassificationTypes)
                                    ? "g.HasEquipment AND ((g.POSGroup_ID = 0 AND t.IsConcurrent) OR g.POSGroup_ID <> 0) "
                                    : " g.HasEquipment ");
                    break;
                case 2:
                    sql = SQL_GET_TYPES.replace("[groupId]", value.getId())
                            .replace("[typeClause]", "")
                            .replace("[orderBy]", "ORDER BY t.POSType_ID")
                            .replace("[filterTypeValue]", (useClassificationTypes && value.mGroup == 0)
                                    ? "t.IsConcurrent " : " t.HasEquipment ");
                    break;
            }
            return TextUtils.isEmpty(sql)
                    ? new ArrayList<>()
                    : FiltersDao.get().getEquipmentFilterValueModels(sql).asList(EquipmentFilterValueModel::new);
        }
    }
}
