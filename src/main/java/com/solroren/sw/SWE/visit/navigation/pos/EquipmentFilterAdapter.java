/*
 * Feeds a three-level equipment filter tree to MLAdapter through a DataProvider: categories are
 * level 0, groups level 1 and types level 2. Each query is built by replacing bracketed
 * placeholders in one of three SQL templates. Only rows flagged HasEquipment are returned.
 * getZeroNode supplies the root node at level -1, and getQuery returns the children of a given
 * node. getParrents returns the chain of rows from the top category down to a given node.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.pos.db.EquipmentFilterValueModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;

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
         * One row per category with equipment; MembersCount is its number of distinct groups, and
         * the GroupId and TypeId columns hold whatever text replaces [groupId] and [typeId].
         */
        private static final String SQL_GET_CATEGORIES = "SELECT c.POSCategory_ID CategoryId, [groupId] GroupId, [typeId] TypeId, COUNT(DISTINCT g.POSGroup_ID) MembersCount, c.POSCategory_name Name, 0 Level" +
                " FROM tblPOSCategories c" +
                " INNER JOIN tblPOSGroups g ON c.POSCategory_ID=g.POSCategory_ID" +
                " WHERE c.HasEquipment [categoryClause]" +
                " GROUP BY c.POSCategory_ID [orderBy]";

        /**
         * Rows are the groups of one category; MembersCount counts distinct types per group.
         */
        private static final String SQL_GET_GROUPS = "SELECT g.POSCategory_ID CategoryId,g.POSGroup_ID GroupId,[typeId] TypeId,COUNT(DISTINCT t.POSType_ID) MembersCount,g.POSGroup_Name Name, 1 Level" +
                " FROM tblPOSGroups g INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID" +
                " WHERE g.POSCategory_ID=[categoryId] [groupClause]" +                                 " AND g.HasEquipment" +
                " GROUP BY g.POSCategory_ID, g.POSGroup_ID [orderBy]";

        /**
         * Type rows are leaves, so MembersCount is fixed at 0.
         */
        private static final String SQL_GET_TYPES = "SELECT g.POSCategory_ID CategoryId,t.POSGroup_ID GroupId,t.POSType_ID TypeId,0 MembersCount,t.POSType_Name Name, 2 Level" +
                " FROM tblPOSGroups g INNER JOIN tblPOSTypes t ON g.POSGroup_ID=t.POSGroup_ID" +
                " WHERE g.POSGroup_ID=[groupId] [typeClause] AND t.HasEquipment [orderBy]";

        /**
         * Level of the root node; getQuery adds one to it, so the root's children are categories.
         */
        private static final int ZERO_NODE_LEVEL = -1;
        /**
         * Placed in the GroupId or TypeId column of rows above the type level.
         */
        private static final String ALL_ITEMS = "-1";

        @Override
        public List<EquipmentFilterValueModel> getParrents(EquipmentFilterValueModel model)
        {
            // The level decides how many templates are joined: a category gives its own row, a
            // group gives its category plus itself, and a type gives its category, group and
            // itself, each narrowed by an id clause.
            int level = model.getLevel();
            long categoryId = model.mCategory;
            String sql = null;
            switch (level)
            {
                case 0:
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", String.valueOf(model.mGroup))
                            .replace("[typeId]", String.valueOf(model.mType))
                            .replace("[orderBy]", "ORDER BY c.POSCategory_ID")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + categoryId);
                    break;
                case 1:
                    // For a group node, the category row carries the node's group id as GroupId
                    // and -1 as TypeId.
                    String getCatSql = SQL_GET_CATEGORIES.replace("[groupId]", String.valueOf(model.mGroup))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[orderBy]", "")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + categoryId);

                    String geGrpSql = SQL_GET_GROUPS.replace("[categoryId]", String.valueOf(categoryId))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + model.mGroup)
                            .replace("[orderBy]", "ORDER BY Level, g.POSGroup_ID");
                    // The single trailing ORDER BY sorts the combined rows, and Level puts the
                    // category row (0) before the group row (1).
                    sql = getCatSql + " UNION " + geGrpSql;
                    break;
                case 2:

                    getCatSql = SQL_GET_CATEGORIES.replace("[groupId]", ALL_ITEMS)
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[orderBy]", "")
                            .replace("[categoryClause]", " AND c.POSCategory_ID = " + categoryId);

                    geGrpSql = SQL_GET_GROUPS.replace("[categoryId]", String.valueOf(categoryId))
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", " AND t.POSGroup_ID = " + model.mGroup)
                            .replace("[orderBy]", "");

                    String getTypeSql = SQL_GET_TYPES.replace("[groupId]", String.valueOf(model.mGroup))
                            .replace("[typeClause]", " AND t.POSType_ID = " + model.mType)
                            .replace("[orderBy]", "ORDER BY Level, t.POSType_ID");
                    // Three-part union sorted by Level, giving the category, group and type rows
                    // in that order.
                    sql = getCatSql + " UNION " + geGrpSql + " UNION " + getTypeSql;
                    break;
            }

            // A level outside 0 to 2, including the root's -1, leaves sql null and yields an empty
            // list without opening a query.
            return TextUtils.isEmpty(sql)?
                    new ArrayList<EquipmentFilterValueModel>() :
                    new DbCollection<EquipmentFilterValueModel>(EquipmentFilterValueModel.class, DbBase.open(sql)).asList();
        }

        @Override
        public EquipmentFilterValueModel getZeroNode()
        {
            EquipmentFilterValueModel model = new EquipmentFilterValueModel();
            // Only the name and level are set on the root, and level -1 is what marks it.
            model.setName(SalesWorksApplication.getContext().getString(R.string.c_svm_label_all));
            model.setLevel(ZERO_NODE_LEVEL);
            return model;
        }

        @Override
        public Cursor getQuery(EquipmentFilterValueModel model)
        {
            Cursor c = null;
            // Works on the child level: the root (-1) lists all categories, a category (0) lists
            // its groups with model.getId() as the category id, and a group (1) lists its types
            // with model.getId() as the group id.
            int level = model.getLevel() + 1;
            String sql = null;
            switch (level)
            {
                case 0:
                    sql = SQL_GET_CATEGORIES.replace("[groupId]", ALL_ITEMS)
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[categoryClause]", "")
                            .replace("[orderBy]", "ORDER BY c.POSCategory_ID");
                    break;
                case 1:
                    sql = SQL_GET_GROUPS.replace("[categoryId]", model.getId())
                            .replace("[typeId]", ALL_ITEMS)
                            .replace("[groupClause]", "")
                            .replace("[orderBy]", "ORDER BY g.POSGroup_ID");
                    break;
                case 2:
                    sql = SQL_GET_TYPES.replace("[groupId]", model.getId())
                            .replace("[typeClause]", "")
                            .replace("[orderBy]", "ORDER BY t.POSType_ID");
                    break;
            }

            // Any other level, such as a type node whose children would be level 3, leaves sql
            // null and returns a null cursor.
            if (!TextUtils.isEmpty(sql))
                c = DbBase.open(sql);
            return c;
        }
    }
}
