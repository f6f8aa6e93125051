/*
 * Supplies a product filter tree with a root, categories, groups and types, and models its nodes
 * and the resulting selection. The adapter hands a DataProvider to TreeAdapter. The provider fills
 * SQL templates by placeholder replacement and maps each row through FiltersDao into a
 * ProductFiltersTreeListValueModel. A node is identified by a category, group and type id, where
 * Long.MAX_VALUE in the group or type slot means that level is unset, both in the model's default
 * constructor and in the rows of the upper-level queries. ProductInfoModel turns the selected
 * nodes into per-level string id lists and carries them through JSON and Parcel alongside its
 * parent's state.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ProductFilterSubqueries;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFiltersTreeAdapter extends TreeAdapter<ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel> {

    /**
     * Depth of a node, matching the literal Level column (1, 2, 3) each query returns. LEVEL_ALL
     * doubles as the "no category" id in getSqlCmdCategories and in the default model constructor.
     */
    private static final int LEVEL_ALL = 0;
    private static final int LEVEL_CATEGORIES = 1;
    private static final int LEVEL_GROUPS = 2;
    private static final int LEVEL_TYPES = 3;

    /**
     * Forwards -1 as the filter context and an empty product query, as the three-argument
     * constructor does.
     */
    public ProductFiltersTreeAdapter(Context context, boolean withConcurrent) {
        this(context, withConcurrent, -1);
    }

    public ProductFiltersTreeAdapter(Context context, boolean withConcurrent, int filterContext) {
        super(context, new DataProvider(withConcurrent, filterContext, ""));
    }

    /**
     * productQuery and filterContext are only forwarded to ProductFilterSubqueries, whose result
     * is spliced into every query as the [isOrderJoins] part.
     */
    public ProductFiltersTreeAdapter(Context context, boolean withConcurrent, int filterContext, String productQuery) {
        super(context, new DataProvider(withConcurrent, filterContext, productQuery));
    }

    /**
     * Builds the SQL for a requested level from three templates and runs it through FiltersDao.
     * The concurrency flag, filter context and product query are fixed at construction and applied
     * to every query.
     */
    static class DataProvider implements IDataProvider<ProductFiltersTreeListValueModel> {

        /**
         * Substituted into the upper-level templates so category rows carry Long.MAX_VALUE as
         * group and type id, and group rows carry it as type id. These are the same sentinels the
         * default model constructor sets, so equals treats rows and fresh models alike.
         */
        private static final String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);

        /**
         * All three templates return the same six columns in the same order (category, group,
         * type, MembersCount, LevelName, Level), which the UNION in getParents relies on. The LEFT
         * JOIN keeps categories without a matching group, giving MembersCount 0. LevelName is the
         * full name when the preference value equals 1, otherwise the short name.
         */
        private static final String sSqlCmdCategories =
                "SELECT DISTINCT c.ProdCategory_Id ProdCategory_Id,([groupId])ProdGroup_Id,([typeId])ProductType_Id,COUNT(DISTINCT g.ProdGroup_Id)MembersCount," +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) LevelName," +
                    " 1 Level FROM tblProductCategory c LEFT JOIN tblProductGroups g ON c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2 [isOrderJoins]" +
                    " WHERE c.ProdCategory_Id <> 0 [categoryClause] [concurrentClause] GROUP BY c.ProdCategory_Id [orderBy]";
        /**
         * Lists groups of one category. MembersCount counts distinct joined types, so it is 0 when
         * no type row matches the join conditions.
         */
        private static final String sSqlCmdGroups =
                "SELECT DISTINCT g.ProdCategory_Id ProdCategory_Id,(g.ProdGroup_Id)ProdGroup_Id,([typeId])ProductType_Id,COUNT(DISTINCT t.ProductType_Id)MembersCount," +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) LevelName," +
                    " 2 Level FROM tblProductGroups g LEFT JOIN tblProductTypes t ON g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2 [isOrderJoins]" +
                    " WHERE g.ProdCategory_Id=[categoryId] [concurrentClause] [groupClause] GROUP BY g.ProdCategory_Id, g.ProdGroup_Id [orderBy]";
        /**
         * Type rows are leaves: MembersCount is fixed at 0, so canExpand is false for every type
         * node.
         */
        private static final String sSqlCmdTypes =
                "SELECT DISTINCT g.ProdCategory_Id ProdCategory_Id,(t.ProdGroup_Id) ProdGroup_Id,(t.ProductType_Id) ProductType_Id,(0)MembersCount," +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) LevelName," +
                    " 3 Level FROM tblProductTypes t,tblProductGroups g [isOrderJoins]" +
                " WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id AND t.Status=2 AND t.Status=g.Status [concurrentClause] [typeClause] [orderBy]";

        /**
         * When false, each query gains an IsConcurrent=0 condition on the category or group table.
         */
        protected final boolean mWithConcurrent;


        private final int mFilterContext;
        private final String mProductQuery;

        public DataProvider(boolean withConcurrent, int filterContext, String productQuery) {
            mFilterContext = filterContext;
            mWithConcurrent = withConcurrent;
            mProductQuery = productQuery;
        }

        /**
         * Returns the rows one level below parent. For example, a parent at level 1 with
         * categoryId 5 yields the groups of category 5 in sort order. A parent at level 3 or
         * deeper builds no query and gets null.
         */
        @Override
        public List<ProductFiltersTreeListValueModel> getItems(ProductFiltersTreeListValueModel parent) {
            String sqlCmd;
            int level = parent.getLevel() + 1;
            switch (level) {
                case LEVEL_CATEGORIES:
                    // Passing LEVEL_ALL as the category id drops the category clause, so every
                    // category except id 0 is listed.
                    sqlCmd = getSqlCmdCategories(mWithConcurrent, LEVEL_ALL, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC", mFilterContext, mProductQuery);
                    break;
                case LEVEL_GROUPS:
                    // Long.MAX_VALUE as group id leaves out the group clause, so all groups of the
                    // parent's category are returned.
                    sqlCmd = getSqlCmdGroups(parent.categoryId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC", mFilterContext, mProductQuery);
                    break;
                case LEVEL_TYPES:
                    sqlCmd = getSqlCmdTypes(parent.groupId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC", mFilterContext, mProductQuery);
                    break;
                default:
                    sqlCmd = "";
            }

            // null, not an empty list, is the result for levels without a query.
            if (TextUtils.isEmpty(sqlCmd)) return null;

            return FiltersDao.get().getProductFiltersTreeListValueEntitys(sqlCmd).asList(ProductFiltersTreeListValueModel::new);
        }

        /**
         * Runs the same queries as getItems. The only difference is that a level without a query
         * yields an empty list instead of null.
         */
        @Override
        public List<ProductFiltersTreeListValueModel> getChildren(ProductFiltersTreeListValueModel parent) {
            String sqlCmd;
            int level = parent.getLevel() + 1;
            switch (level) {
                case LEVEL_CATEGORIES:
                    sqlCmd = getSqlCmdCategories(mWithConcurrent, LEVEL_ALL, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC", mFilterContext, mProductQuery);
                    break;
                case LEVEL_GROUPS:
                    sqlCmd = getSqlCmdGroups(parent.categoryId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC", mFilterContext, mProductQuery);
                    break;
                case LEVEL_TYPES:
                    sqlCmd = getSqlCmdTypes(parent.groupId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC", mFilterContext, mProductQuery);
                    break;
                default:
                    sqlCmd = "";
            }

            if (TextUtils.isEmpty(sqlCmd)) return new ArrayList<>();

            return FiltersDao.get().getProductFiltersTreeListValueEntitys(sqlCmd).asList(ProductFiltersTreeListValueModel::new);
        }

        /**
         * Builds the root node: default ids (0, MAX, MAX), the localized "all" label, level 0 and
         * the caller's count as child count. It has no mFakeId, so its getId returns "".
         */
        @Override
        public ProductFiltersTreeListValueModel getZeroNode(int membersCount) {
            ProductFiltersTreeListValueModel treeListValueModel = new ProductFiltersTreeListValueModel();
            treeListValueModel.levelName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            treeListValueModel.level = 0;
            treeListValueModel.membersCount = membersCount;

            return treeListValueModel;
        }

        /**
         * Returns the path from the top category down to value itself, inclusive. Each subquery is
         * narrowed to one row by id. For a type 40 in group 12 of category 5, the category, group
         * and type queries are joined by UNION and sorted by Level, giving [category 5, group 12,
         * type 40]. Each part gets an empty orderBy because SQLite accepts ORDER BY only after the
         * last select of a compound query.
         */
        @Override
        public List<ProductFiltersTreeListValueModel> getParents(ProductFiltersTreeListValueModel value) {
            String query;
            List<ProductFiltersTreeListValueModel> result = new ArrayList<>();
            switch (value.getLevel()) {
                case LEVEL_ALL:
                    // The root level is represented by a placeholder node
                    ProductFiltersTreeListValueModel fakeModel = new ProductFiltersTreeListValueModel();
                    // getId returns this marker for a level-0 node, giving the placeholder a
                    // non-empty id.
                    fakeModel.mFakeId = "fakeId";

                    result.add(fakeModel);
                    // An empty query keeps the placeholder list as the result.
                    query = "";
                    break;
                case LEVEL_CATEGORIES:
                    query = getSqlCmdCategories(mWithConcurrent, value.categoryId, "", mFilterContext, mProductQuery);
                    break;
                case LEVEL_GROUPS:
                    String buf1 = getSqlCmdCategories(mWithConcurrent, value.categoryId, "", mFilterContext, mProductQuery);
                    String buf2 = getSqlCmdGroups(value.categoryId, value.groupId, mWithConcurrent, "", mFilterContext, mProductQuery);
                    query = String.format("%s UNION %s ORDER BY Level", buf1, buf2);
                    break;
                case LEVEL_TYPES:
                    String buf3 = getSqlCmdCategories(mWithConcurrent, value.categoryId, "", mFilterContext, mProductQuery);
                    String buf4 = getSqlCmdGroups(value.categoryId, value.groupId, mWithConcurrent, "", mFilterContext, mProductQuery);
                    String buf5 = getSqlCmdTypes(value.groupId, value.typeId, mWithConcurrent, "", mFilterContext, mProductQuery);
                    query = String.format("%s UNION %s UNION %s ORDER BY Level", buf3, buf4, buf5);
                    break;
                // Levels outside 0..3 produce no query, so the result is an empty list.
                default:
                    query = "";
            }
            // When a query exists, its rows replace the list rather than being appended.
            if (!TextUtils.isEmpty(query))
                result = FiltersDao.get().getProductFiltersTreeListValueEntitys(query).asList(ProductFiltersTreeListValueModel::new);

            return result;
        }

        /**
         * categoryId equal to LEVEL_ALL means every category. Any other id narrows to that
         * category, for example 5 adds "AND c.ProdCategory_Id = 5". The Long.MAX_VALUE group and
         * type columns make category rows union-compatible with the group and type queries.
         */
        static String getSqlCmdCategories(boolean withConcurrent, long categoryId, String orderBy, int filterContext, String productQuery) {
            final String categoryClause = (categoryId == LEVEL_ALL) ? "" : "AND c.ProdCategory_Id = " + categoryId;
            return
                    sSqlCmdCategories
                            .replace("[groupId]", sString_MAX_VALUE)
                            .replace("[typeId]", sString_MAX_VALUE)
                            .replace("[concurrentClause]", withConcurrent ? "" : " AND (c.IsConcurrent=0)")
                            .replace("[isOrderJoins]", ProductFilterSubqueries.getProductFilterSubqueryForCategories(filterContext, productQuery))
                            .replace("[categoryClause]", categoryClause)
                            .replace("[orderBy]", orderBy);
        }

        /**
         * groupId Long.MAX_VALUE selects all groups of categoryId. Any other id narrows to that
         * single group, for example 12 adds " AND g.ProdGroup_Id = 12".
         */
        static String getSqlCmdGroups(long categoryId, long groupId, boolean withConcurrent, String orderBy, int filterContext, String productQuery) {
            final String typeConcurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
            final String groupClause = (groupId == Long.MAX_VALUE) ? "" : " AND g.ProdGroup_Id = " + groupId;

            return sSqlCmdGroups.replace("[typeId]", sString_MAX_VALUE)
                    .replace("[isOrderJoins]", ProductFilterSubqueries.getProductFilterSubqueryForGroups(filterContext, productQuery))
                    .replace("[categoryId]", Long.toString(categoryId))
                    .replace("[concurrentClause]", typeConcurrentClause)
                    .replace("[groupClause]", groupClause)
                    .replace("[orderBy]", orderBy);
        }

        /**
         * typeId Long.MAX_VALUE selects all types of groupId. The concurrency condition is applied
         * to the joined group's flag, not to the type table.
         */
        static String getSqlCmdTypes(long groupId, long typeId, boolean withConcurrent, String orderBy, int filterContext, String productQuery) {
            final String typeConcurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
            final String typeClause = (typeId == Long.MAX_VALUE) ? "" : " AND t.ProductType_Id = " + typeId;
            return sSqlCmdTypes
                    .replace("[isOrderJoins]", ProductFilterSubqueries.getProductFilterSubqueryForTypes(filterContext, productQuery))
                    .replace("[groupId]", Long.toString(groupId))
                    .replace("[concurrentClause]", typeConcurrentClause)
                    .replace("[typeClause]", typeClause)
                    .replace("[orderBy]", orderBy);
        }
    }

    /**
     * One tree node, built either from a query row or as a root, placeholder or clone. Only the
     * three ids take part in equals.
     */
    public static class ProductFiltersTreeListValueModel implements ITLWValueModel {

        public long categoryId;
        public long groupId;
        public long typeId;
        public String levelName;
        public int membersCount;
        public int level;
        public String parentId;
        /**
         * Acts as the id column. It is set to the construction time unless clone or parseModel
         * copies it from another node.
         */
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        /**
         * Drives canExpand and canCollapse. Only setExpanded, clone and parseModel change it.
         */
        public boolean mIsExpanded = false;
        public int selectedState;
        /**
         * Set only on the placeholder that getParents returns for level 0.
         */
        public String mFakeId;

        /**
         * Sentinel defaults matching the SQL: category 0 and Long.MAX_VALUE for group and type, so
         * a fresh model equals the zero node.
         */
        public ProductFiltersTreeListValueModel() {
            categoryId = LEVEL_ALL;
            groupId = Long.MAX_VALUE;
            typeId = Long.MAX_VALUE;
        }

        /**
         * Copies the six query columns. pos keeps its construction time and parentId stays null
         * until setParentId is called.
         */
        public ProductFiltersTreeListValueModel(ProductFiltersTreeListValueEntity entity) {
            categoryId = entity.categoryId;
            groupId = entity.groupId;
            typeId = entity.typeId;
            levelName = entity.levelName;
            membersCount = entity.membersCount;
            level = entity.level;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and the array sizes 2 and 3
         * must match what was written. pos, expanded state, selected state, parentId and mFakeId
         * are not in the parcel, so they come back as defaults.
         */
        public ProductFiltersTreeListValueModel(Parcel in) {
            levelName = in.readString();
            int[] intArray = new int[2];
            in.readIntArray(intArray);
            membersCount = intArray[0];
            level = intArray[1];
            long[] id = new long[3];
            in.readLongArray(id);
            categoryId = id[0];
            groupId = id[1];
            typeId = id[2];
        }

        /**
         * Builds an id from the ids down to this node's level. For example, category 5 gives
         * "catId=5; ", group 12 gives "catId=5; groupId=12; ", and type 40 gives "catId=5;
         * groupId=12; typeId=40". Level 0 without mFakeId, and any other level, give "".
         */
        @Override
        public String getId() {
            switch (level) {
                case LEVEL_CATEGORIES:
                    return "catId=" + categoryId + "; ";
                case LEVEL_GROUPS:
                    return "catId=" + categoryId + "; " + "groupId=" + groupId + "; ";
                case LEVEL_TYPES:
                    return "catId=" + categoryId + "; " +
                            "groupId=" + groupId + "; " +
                            "typeId=" + typeId;
            }
            if(level == LEVEL_ALL && !TextUtils.isEmpty(mFakeId)) return mFakeId;

            return "";
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public int getLevel() {
            return level;
        }

        /**
         * Reports the MembersCount from the query, not the number of children loaded so far.
         */
        @Override
        public int getChildCount() {
            return membersCount;
        }

        /**
         * Only the root level 0 has no parent. A negative level would also report none.
         */
        @Override
        public boolean hasParent() {
            return getLevel() > 0;
        }

        @Override
        public String getParentId() {
            return parentId;
        }

        @Override
        public void setParentId(String id) {
            parentId = id;
        }

        @Override
        public String getName() {
            return levelName;
        }

        /**
         * True only when the query counted at least one child and the node is not already open.
         * Type nodes always have 0 children.
         */
        @Override
        public boolean canExpand() {
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public void setExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
        }

        @Override
        public int getSelectedState() {
            return selectedState;
        }

        @Override
        public void setSelectedState(int state) {
            selectedState = state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name, then [membersCount, level], then [category, group, type]. The Parcel
         * constructor depends on this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(levelName);
            dest.writeIntArray(new int[]{membersCount, level});
            dest.writeLongArray(new long[]{categoryId, groupId, typeId});
        }

        /**
         * Compares only the three ids, ignoring level, name, count and UI state. For example, two
         * rows for category 5 (5, MAX, MAX) are equal even if one is expanded.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ProductFiltersTreeListValueModel)) return false;
            ProductFiltersTreeListValueModel other = (ProductFiltersTreeListValueModel) obj;
            return categoryId == other.categoryId && groupId == other.groupId && typeId == other.typeId;
        }

        /**
         * Copies every field except mFakeId, including pos, UI state and parentId.
         */
        @Override
        public ITLWValueModel clone() {
            ProductFiltersTreeListValueModel cloneObj = new ProductFiltersTreeListValueModel();

            cloneObj.pos = this.pos;
            cloneObj.categoryId = this.categoryId;
            cloneObj.groupId = this.groupId;
            cloneObj.typeId = this.typeId;
            cloneObj.levelName = this.levelName;
            cloneObj.membersCount = this.membersCount;
            cloneObj.level = this.level;
            cloneObj.mIsExpanded = this.mIsExpanded;
            cloneObj.selectedState = this.selectedState;
            cloneObj.parentId = this.parentId;

            return cloneObj;
        }

        public static final String JSON_KEY_POS = "JSON_KEY_POS";
        public static final String JSON_KEY_CATEGORY_ID = "JSON_KEY_CATEGORY_ID";
        public static final String JSON_KEY_GROUP_ID = "JSON_KEY_GROUP_ID";
        public static final String JSON_KEY_TYPE_ID = "JSON_KEY_TYPE_ID";
        public static final String JSON_KEY_LEVEL_NAME = "JSON_KEY_LEVEL_NAME";
        public static final String JSON_KEY_MEMBERS_COUNT = "JSON_KEY_MEMBERS_COUNT";
        public static final String JSON_KEY_LEVEL = "JSON_KEY_LEVEL";
        public static final String JSON_KEY_EXPANDED = "JSON_KEY_EXPANDED";
        public static final String JSON_KEY_SELECTED_STATE = "JSON_KEY_SELECTED_STATE";
        public static final String JSON_KEY_PARENT_ID = "JSON_KEY_PARENT_ID";

        /**
         * Writes all fields except mFakeId. Android's JSONObject.put with a null value removes the
         * key, so a null levelName or parentId is omitted and parseModel reads it back as "".
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jObj = new JSONObject();
            jObj.put(JSON_KEY_POS, pos);
            jObj.put(JSON_KEY_CATEGORY_ID, categoryId);
            jObj.put(JSON_KEY_GROUP_ID, groupId);
            jObj.put(JSON_KEY_TYPE_ID, typeId);
            jObj.put(JSON_KEY_LEVEL_NAME, levelName);
            jObj.put(JSON_KEY_MEMBERS_COUNT, membersCount);
            jObj.put(JSON_KEY_LEVEL, level);
            jObj.put(JSON_KEY_EXPANDED, mIsExpanded);
            jObj.put(JSON_KEY_SELECTED_STATE, selectedState);
            jObj.put(JSON_KEY_PARENT_ID, parentId);
            return jObj;
        }

        /**
         * Returns a new model and leaves this one unchanged. Missing keys read as 0, "" or false
         * and overwrite the constructor defaults, so an absent group id becomes 0 rather than
         * Long.MAX_VALUE. A null object yields a default model.
         */
        @Override
        public ITLWValueModel parseModel(JSONObject obj) {
            ProductFiltersTreeListValueModel value = new ProductFiltersTreeListValueModel();
            if (obj != null) {
                value.pos = obj.optLong(JSON_KEY_POS);
                value.categoryId = obj.optLong(JSON_KEY_CATEGORY_ID);
                value.groupId = obj.optLong(JSON_KEY_GROUP_ID);
                value.typeId = obj.optLong(JSON_KEY_TYPE_ID);
                value.levelName = obj.optString(JSON_KEY_LEVEL_NAME);
                value.membersCount = obj.optInt(JSON_KEY_MEMBERS_COUNT);
                value.level = obj.optInt(JSON_KEY_LEVEL);
                value.mIsExpanded = obj.optBoolean(JSON_KEY_EXPANDED);
                value.selectedState = obj.optInt(JSON_KEY_SELECTED_STATE);
                value.parentId = obj.optString(JSON_KEY_PARENT_ID);
            }
            return value;
        }

        /**
         * Nodes keep no previous state to restore.
         */
        @Override
        public Object getPreviousState() {
            return null;
        }

        /**
         * Rebuilds nodes through the Parcel constructor, so the field order rule of writeToParcel
         * applies.
         */
        public static final Parcelable.Creator<ProductFiltersTreeListValueModel> CREATOR = new Parcelable.Creator<ProductFiltersTreeListValueModel>() {
            @Override
            public ProductFiltersTreeListValueModel createFromParcel(Parcel in) {
                return new ProductFiltersTreeListValueModel(in);
            }

            @Override
            public ProductFiltersTreeListValueModel[] newArray(int size) {
                return new ProductFiltersTreeListValueModel[size];
            }
        };

    }

    /**
     * Filter value that adds the selected ids per tree level to its parent's state. Each list
     * stays null when no node of that level is selected.
     */
    public static class ProductInfoModel extends TreeListValueModel {

        public List<String> categories;
        public List<String> groups;
        public List<String> types;

        public ProductInfoModel() {
        }

        /**
         * Each list is preceded by an int flag written by writeToParcel, read in the order
         * categories, groups, types. A flag of 0 leaves that list null, which keeps null distinct
         * from empty.
         */
        public ProductInfoModel(Parcel in) {
            super(in);
            if (in.readInt() > 0) {
                categories = in.createStringArrayList();
            }
            if (in.readInt() > 0) {
                groups = in.createStringArrayList();
            }
            if (in.readInt() > 0) {
                types = in.createStringArrayList();
            }
        }

        /**
         * Rebuilds the three lists from the selection the parent stores. For example, selecting
         * category 5 and type 40 gives categories ["5"], groups null and types ["40"]. Lists are
         * cleared first, so ids from an earlier selection never remain.
         */
        @Override
        public void setSelectedItems(List<ITLWValueModel> selectedItems) {
            super.setSelectedItems(selectedItems);
            categories = null;
            groups = null;
            types = null;

            List<ITLWValueModel> items = getSelectedItems();
            if (items != null && !items.isEmpty()) {
                for (ITLWValueModel model : items) {
                    // Every selected item must be a ProductFiltersTreeListValueModel, or this cast
                    // throws ClassCastException.
                    ProductFiltersTreeListValueModel treeModel = (ProductFiltersTreeListValueModel) model;
                    // Level 0 and any other level match no case, so the root contributes no id.
                    switch (model.getLevel()) {
                        case LEVEL_CATEGORIES:
                            if (categories == null)
                                categories = new ArrayList<>();
                            categories.add(String.valueOf(treeModel.categoryId));
                            break;
                        case LEVEL_GROUPS:
                            if (groups == null)
                                groups = new ArrayList<>();
                            groups.add(String.valueOf(treeModel.groupId));
                            break;
                        case LEVEL_TYPES:
                            if (types == null)
                                types = new ArrayList<>();
                            types.add(String.valueOf(treeModel.typeId));
                            break;
                    }
                }
            }
        }

        private static final String JSON_KEY_PROD_CATEGORIES = "prodCategories";
        private static final String JSON_KEY_PROD_GROUPS = "prodGroups";
        private static final String JSON_KEY_PROD_TYPES = "prodTypes";

        /**
         * Adds an array per non-null list on top of the parent's JSON. A null list omits the key
         * entirely, while an empty list is written as [].
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = super.getJsonValue();

            if (categories != null) {
                JSONArray array = new JSONArray();
                for (String ids : categories)
                    array.put(ids);

                jsonObject.put(JSON_KEY_PROD_CATEGORIES, array);
            }

            if (groups != null) {
                JSONArray array = new JSONArray();
                for (String ids : groups)
                    array.put(ids);

                jsonObject.put(JSON_KEY_PROD_GROUPS, array);
            }

            if (types != null) {
                JSONArray array = new JSONArray();
                for (String ids : types)
                    array.put(ids);

                jsonObject.put(JSON_KEY_PROD_TYPES, array);
            }


            return jsonObject;
        }

        /**
         * Unlike the node model's parseModel, this fills this instance and returns it, giving null
         * only for null input. A key absent from the JSON leaves the current list untouched
         * instead of clearing it.
         */
        @Override
        public FilterValueModel parseModel(JSONObject value) {

            if (value == null)
                return null;

            super.parseModel(value);

            // Each array is parsed in its own try block, so a malformed entry only logs and leaves
            // that list partly filled while the other lists are still read.
            try {
                if (value.has(JSON_KEY_PROD_CATEGORIES)) {
                    JSONArray array = value.getJSONArray(JSON_KEY_PROD_CATEGORIES);
                    categories = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String ids = array.getString(i);
                        categories.add(ids);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (value.has(JSON_KEY_PROD_GROUPS)) {
                    JSONArray array = value.getJSONArray(JSON_KEY_PROD_GROUPS);
                    groups = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String ids = array.getString(i);
                        groups.add(ids);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (value.has(JSON_KEY_PROD_TYPES)) {
                    JSONArray array = value.getJSONArray(JSON_KEY_PROD_TYPES);
                    types = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String ids = array.getString(i);
                        types.add(ids);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

        /**
         * Writes a 1 or 0 flag before each list after the parent's fields. The order categories,
         * groups, types must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            if (categories != null) {
                dest.writeInt(1);
                dest.writeStringList(categories);
            } else {
                dest.writeInt(0);
            }

            if (groups != null) {
                dest.writeInt(1);
                dest.writeStringList(groups);
            } else {
                dest.writeInt(0);
            }

            if (types != null) {
                dest.writeInt(1);
                dest.writeStringList(types);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * Resets the id lists together with the parent's data, so they become null rather than
         * empty.
         */
        @Override
        public void clearData() {
            super.clearData();
            categories = null;
            groups = null;
            types = null;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * No summary text is offered for this filter; callers get null.
         */
        @Override
        public String getFilterTextValue() {
            return null;
        }

        /**
         * Rebuilds through the Parcel constructor, which reads the parent's fields before the
         * three flagged lists.
         */
        public static final Parcelable.Creator<ProductInfoModel> CREATOR = new Parcelable.Creator<ProductInfoModel>() {
            @Override
            public ProductInfoModel createFromParcel(Parcel in) {
                return new ProductInfoModel(in);
            }

            @Override
            public ProductInfoModel[] newArray(int size) {
                return new ProductInfoModel[size];
            }
        };
    }
}
