/*
 * Supplies a three-level picker of local point-of-sale equipment (category, then group, then type)
 * to the shared multi-level list adapter. The adapter calls the nested DataProvider in three ways:
 * getItems for the children of a selected node, getParents for the chain above a node, and
 * getZeroNode for the root. Each call fills one or more SQL templates, runs them through
 * FiltersDao and wraps every returned row in a LocalPosFiltersMLValueModel. The lvl field ties the
 * levels together: 0 is the root, 1 a category, 2 a group and 3 a type, and the queries return the
 * same numbers in their Lvl column.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.local_pos.LocalPosFiltersMLValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class LocalPosMultiLevelAdapter extends MLAdapter<LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel>
{
    /**
     * One node of the tree, built from a database entity, a Parcel or JSON. The queries return -1
     * for the ids of levels deeper than the node, so a category row has groupId and typeId -1 and
     * a group row has typeId -1.
     */
    public static class LocalPosFiltersMLValueModel implements IMLWValueModel
    {
        public long categoryId, groupId, typeId;
        public String levelName;
        public int membersCount;
        public int lvl;

        @Override
        public Object getPreviousState()
        {
            return null;
        }

        @Override
        public String getId()
        {
            // Returns categoryId as text at every level.
            return String.valueOf(categoryId);
        }

        @Override
        public int getChildCount()
        {
            // The types query fixes MembersCount at 0, so type nodes report no children.
            return membersCount;
        }

        @Override
        public String getSQL()
        {
            return null;
        }

        @Override
        public boolean hasParent()
        {
            // Only the root from getZeroNode, or a model parsed from null JSON, has lvl 0 and
            // therefore no parent.
            return lvl > 0;
        }

        @Override
        public String getName()
        {
            return levelName;
        }

        @Override
        public String getFilterTextValue()
        {
            return getName();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Parcel reads values back by position, so this order (a string, a two-int array, then
            // a three-long array) must match the private Parcel constructor exactly.
            dest.writeString(levelName);
            dest.writeIntArray(new int[]{membersCount ,lvl});
            dest.writeLongArray(new long[]{categoryId, groupId, typeId});
        }

        @Override
        public JSONObject getJsonValue() throws JSONException
        {
            // These six key names must stay in step with parseModel, which reads the same keys
            // back.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("POSCategory_ID", categoryId);
            jsonObj.put("POSGroup_Id", groupId);
            jsonObj.put("POSType_Id", typeId);
            jsonObj.put("LevelName", levelName);
            jsonObj.put("MembersCount", membersCount);
            jsonObj.put("Lvl", lvl);
            return jsonObj;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject)
        {
            // Missing keys fall back to the org.json defaults: 0 for numbers and an empty string
            // for the name. A null object yields a model with every field at its Java default,
            // including lvl 0.
            LocalPosFiltersMLValueModel entity = new LocalPosFiltersMLValueModel();
            if (jsonObject != null){
                entity.categoryId = jsonObject.optLong("POSCategory_ID");
                entity.groupId = jsonObject.optLong("POSGroup_Id");
                entity.typeId = jsonObject.optLong("POSType_Id");
                entity.levelName = jsonObject.optString("LevelName");
                entity.membersCount = jsonObject.optInt("MembersCount");
                entity.lvl = jsonObject.optInt("Lvl");
            }
            return entity;
        }

        public LocalPosFiltersMLValueModel() {
        }

        public LocalPosFiltersMLValueModel(LocalPosFiltersMLValueEntity e){
            categoryId = e.categoryId;
            groupId = e.groupId;
            typeId = e.typeId;
            levelName = e.levelName;
            membersCount = e.membersCount;
            lvl = e.lvl;
        }

        private LocalPosFiltersMLValueModel(Parcel in){
            levelName = in.readString();
            // The arrays are sized 2 and 3 to match what writeToParcel stored; Parcel's array
            // readers fail when the stored length differs.
            int []arr = new int[2];
            in.readIntArray(arr);
            membersCount = arr[0];
            lvl = arr[1];
            long []arrLong = new long[3];
            in.readLongArray(arrLong);
            categoryId = arrLong[0];
            groupId = arrLong[1];
            typeId = arrLong[2];
        }


        public static final Parcelable.Creator<LocalPosFiltersMLValueModel> CREATOR = new Parcelable.Creator<LocalPosFiltersMLValueModel>() {
            @Override
            public LocalPosFiltersMLValueModel createFromParcel(Parcel source) {
                return new LocalPosFiltersMLValueModel(source);
            }

            @Override
            public LocalPosFiltersMLValueModel[] newArray(int size) {
                return new LocalPosFiltersMLValueModel[size];
            }
        };
    }

    /**
     * Builds the SQL for each level by replacing the bracketed placeholders in three templates
     * with String.replace. An optional id of -1 leaves its AND clause out, and the ORDER BY text
     * is passed in by the caller.
     */
    static class DataProvider implements IDataProvider<LocalPosFiltersMLValueModel>
    {


        /**
         * Selects categories that have equipment, each with its count of distinct groups. The LEFT
         * OUTER JOIN keeps a category with no groups, and COUNT ignores the null group id, so such
         * a category gets MembersCount 0. Rows with id -1 are left out.
         */
        private final static String sSqlCmdCategories = "SELECT c.POSCategory_ID POSCategory_ID, -1 POSGroup_Id, -1 POSType_Id, COUNT(DISTINCT g.POSGroup_Id) MembersCount, c.POSCategory_name LevelName, 1 Lvl "
                + "FROM tblPOSCategories c "
                + "LEFT OUTER JOIN tblPOSGroups g ON c.POSCategory_ID=g.POSCategory_ID "
                + "WHERE c.HasEquipment=1 AND c.POSCategory_ID <> -1 "
                + "[categoryClause] "
                + "GROUP BY c.POSCategory_ID [orderBy] ";

        /**
         * Selects groups that have equipment in the category placed at [categoryId], each with its
         * count of distinct types; a group with no types also counts 0.
         */
        private final static String sSqlCmdGroups = "SELECT g.POSCategory_ID POSCategory_ID, g.POSGroup_Id POSGroup_Id, -1 POSType_Id, COUNT(DISTINCT t.POSType_Id) MembersCount, g.POSGroup_Name LevelName, 2 Lvl "
                + "FROM tblPOSGroups g "
                + "LEFT OUTER JOIN tblPOSTypes t ON g.POSGroup_Id=t.POSGroup_Id "
                + "WHERE g.HasEquipment=1 AND g.POSCategory_ID=[categoryId] "
                + "[groupClause] "
                + "GROUP BY g.POSCategory_ID,g.POSGroup_Id [orderBy]";

        /**
         * Selects types that have equipment in the group placed at [groupId]. The join with
         * tblPOSGroups supplies the category id.
         */
        private final static String sSqlCmdTypes = "SELECT g.POSCategory_ID POSCategory_ID, t.POSGroup_Id POSGroup_Id, t.POSType_Id POSType_Id, (0) MembersCount, t.POSType_Name LevelName, "
                + " 3 Lvl "
                + "FROM tblPOSTypes t, tblPOSGroups g "
                + "WHERE g.POSGroup_Id=[groupId] "
                + "[typeClause] "
                + "AND g.POSGroup_Id=t.POSGroup_Id AND t.HasEquipment=1 [orderBy]";

        @Override
        public List<LocalPosFiltersMLValueModel> getItems(LocalPosFiltersMLValueModel parent) {
            String sqlCmd = "";
            // Children sit one level below the parent: the root (lvl 0) reaches the categories
            // through the default branch, a category (lvl 1) yields its groups, and a group (lvl
            // 2) yields its types.
            int level = parent.lvl + 1;
            switch (level) {
                case LEVEL_GROUPS:
                        // A group id of -1 omits the group clause, so every group of the parent
                        // category is listed, sorted by name with the id breaking ties.
                        sqlCmd = getSqlCmdGroups(parent.categoryId, -1,
                                "ORDER BY LevelName ASC, g.POSGroup_Id ASC");
                    break;
                case LEVEL_TYPES:
                    sqlCmd = getSqlCmdTypes(parent.groupId, -1,
                            "ORDER BY LevelName ASC, t.POSType_Id ASC");
                    break;
                default:
                    sqlCmd = getSqlCmdCategories(-1, "ORDER BY LevelName ASC, c.POSCategory_ID ASC");
                    break;

            }
            if (TextUtils.isEmpty(sqlCmd))
                return new ArrayList<>();
            // Each entity row is copied into a model through the entity constructor.
            return FiltersDao.get().getLocalPosFiltersMLValueEntitys(sqlCmd).asList(
                    LocalPosFiltersMLValueModel::new);
        }

        @Override
        public List<LocalPosFiltersMLValueModel> getParents(LocalPosFiltersMLValueModel child) {
            String sqlCmd = "";
            // Builds the chain from the top level down to the child itself. Each part is filtered
            // by id, and the parts get an empty orderBy so that one ORDER BY Lvl sorts the whole
            // union. For example, a type with categoryId 4, groupId 9 and typeId 17 yields
            // category 4, then group 9, then type 17.
            switch (child.lvl) {
                case LEVEL_GROUPS:
                    sqlCmd = String.format("%s UNION %s ORDER BY Lvl",
                            getSqlCmdCategories(child.categoryId, ""),
                            getSqlCmdGroups(child.categoryId, child.groupId, ""));
                    break;
                case LEVEL_TYPES:
                    sqlCmd = String.format("%s UNION %s UNION %s ORDER BY Lvl",
                            getSqlCmdCategories(child.categoryId, ""),
                            getSqlCmdGroups(child.categoryId, child.groupId, ""),
                            getSqlCmdTypes(child.groupId, child.typeId, ""));
                    break;
                // For lvl 1 this returns only the child's own category; for lvl 0 every category.
                default:
                    sqlCmd = getSqlCmdCategories(child.lvl == 1 ? child.categoryId : -1, "ORDER BY LevelName ASC, c.POSCategory_ID ASC");
                    break;

            }
            if (TextUtils.isEmpty(sqlCmd))
                return new ArrayList<>();

            return FiltersDao.get().getLocalPosFiltersMLValueEntitys(sqlCmd).asList(
                    LocalPosFiltersMLValueModel::new);
        }

        @Override
        public LocalPosFiltersMLValueModel getZeroNode() {

            LocalPosFiltersMLValueModel entity = new LocalPosFiltersMLValueModel();
            // The root has no table row: its ids stay 0 and its name comes from the
            // c_svm_label_all string resource.
            entity.levelName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            entity.lvl = 0;
            return entity;
        }

        /**
         * Example: categoryId 5 adds " AND c.POSCategory_ID = 5" to the WHERE clause; with -1 the
         * placeholder becomes empty and every category is selected.
         */
        static String getSqlCmdCategories(long categoryId, String orderBy) {
            return sSqlCmdCategories
                    .replace("[categoryClause]", categoryId == -1 ? "" : " AND c.POSCategory_ID = " + categoryId)
                    .replace("[orderBy]", orderBy);
        }

        /**
         * [categoryId] is always filled, so this query is always limited to one category. For
         * example, categoryId 5 and groupId 7 give "g.POSCategory_ID=5 AND g.POSGroup_Id = 7".
         */
        static String getSqlCmdGroups(long categoryId, long groupId, String orderBy) {
            return sSqlCmdGroups
                    .replace("[categoryId]", Long.toString(categoryId))
                    .replace("[groupClause]", groupId == -1 ? "" : " AND g.POSGroup_Id = " + groupId)
                    .replace("[orderBy]", orderBy);

        }

        static String getSqlCmdTypes(long groupId, long typeId, String orderBy) {
            return sSqlCmdTypes
                    .replace("[groupId]", Long.toString(groupId))
                    .replace("[typeClause]", typeId == -1 ? "" : " AND t.POSType_Id = " + typeId)
                    .replace("[orderBy]", orderBy);
        }
    }

    /**
     * These values are matched against lvl in the DataProvider switches and equal the Lvl
     * constants returned by the groups and types queries.
     */
    private final static int LEVEL_GROUPS = 2;

    private final static int LEVEL_TYPES = 3;
    public LocalPosMultiLevelAdapter(Context context)
    {
        super(context, new DataProvider());
    }

    @Override
    protected void bindView(View v, int position) {
        // The base class binds the row first; the value text is then overwritten with this node's
        // levelName.
        super.bindView(v, position);
        ((MLAdapter.ViewHolder) v.getTag()).mValue.setText(getItem(position).levelName);
    }


}
