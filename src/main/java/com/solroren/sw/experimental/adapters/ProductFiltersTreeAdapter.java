/*
 * Builds a three-level product filter tree of categories, their groups and the groups' types, read
 * from the local database, plus a model holding which nodes were selected.
 * ProductFiltersTreeAdapter hands a DataProvider to TreeAdapter. The provider turns a parent node
 * into SQL by filling the placeholders of one template per level, and DbCollection builds
 * ProductFiltersTreeListValueModel nodes from the rows. A level-0 node heads the tree, so its
 * children are categories, a category's children are groups and a group's children are types.
 * ProductInfoModel turns the selected nodes into per-level lists of id strings for JSON and
 * parcels.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.core.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.core.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree adapter whose nodes come from DataProvider; the only flag it takes is whether concurrent
 * products are listed.
 */
public class ProductFiltersTreeAdapter extends TreeAdapter<ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel> {

    /**
     * These values match the literal Level column (1, 2, 3) that each SQL template selects, and
     * the level-0 node from getZeroNode sits above them.
     */
    private static final int LEVEL_CATEGORIES = 1;
    private static final int LEVEL_GROUPS = 2;
    private static final int LEVEL_TYPES = 3;

    /**
     * When withConcurrent is false, every generated query adds an IsConcurrent=0 condition.
     */
    public ProductFiltersTreeAdapter(Context context, boolean withConcurrent) {
        super(context, new DataProvider(withConcurrent));

    }

    /**
     * One tree node. Its identity is the triple categoryId, groupId, typeId, where Long.MAX_VALUE
     * marks a level the node is not on: a category row has groupId and typeId at MAX_VALUE, and a
     * group row has typeId at MAX_VALUE.
     */
    public static class ProductFiltersTreeListValueModel implements ITLWValueModel {
        /**
         * Key names used by getJsonValue and parseModel; the two must use the same set.
         */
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

        /**
         * Starts as the creation time in milliseconds; it is not written to the parcel, so an
         * unparcelled node gets a fresh time.
         */
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        /**
         * 0 means no category; the categories query skips id 0 with c.ProdCategory_Id <> 0.
         */
        @Column(name = "ProdCategory_Id")
        public long categoryId = 0;
        /**
         * The SQL templates select Long.MAX_VALUE into this column for category rows, so the
         * default here and a category row from the database agree.
         */
        @Column(name = "ProdGroup_Id")
        public long groupId = Long.MAX_VALUE;
        @Column(name = "ProductType_Id")
        public long typeId = Long.MAX_VALUE;
        @Column(name = "LevelName")
        public String levelName;
        @Column(name = "MembersCount")
        public int membersCount;
        @Column(name = "Level")
        public int level;
        public boolean mIsExpanded = false;
        public int selectedState;
        public String parentId;

        public ProductFiltersTreeListValueModel() {
            super();
        }

        /**
         * Reads in the order writeToParcel writes: the name, then the int pair {membersCount,
         * level}, then the long triple {categoryId, groupId, typeId}. Changing either side alone
         * shifts every later field.
         */
        public ProductFiltersTreeListValueModel(Parcel in) {
            super();
            levelName = in.readString();
            int[] is = new int[2];
            in.readIntArray(is);
            membersCount = is[0];
            level = is[1];
            long[] ls = new long[3];
            in.readLongArray(ls);
            categoryId = ls[0];
            groupId = ls[1];
            typeId = ls[2];
        }

        /**
         * Builds a key from the ids down to the node's own level, e.g. a group with category 5 and
         * group 12 gives "catId=5; groupId=12; ". Level 0, or any other level, gives the empty
         * string.
         */
        @Override
        public String getId() {
            String res = "";

            switch (level) {
                case LEVEL_CATEGORIES:
                    res += "catId=" + categoryId + "; ";
                    break;
                case LEVEL_GROUPS:
                    res += "catId=" + categoryId + "; groupId=" + groupId + "; ";
                    break;
                case LEVEL_TYPES:
                    res += "catId=" + categoryId + "; groupId=" + groupId + "; typeId=" + typeId;
                    break;
            }

            return res;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public int getChildCount() {
            return membersCount;
        }

        /**
         * Only the level-0 node from getZeroNode answers false.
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
        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getName() {
            return levelName;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        /**
         * Type rows always have MembersCount 0 in the SQL, so types never expand; categories and
         * groups expand only when the join counted at least one child.
         */
        @Override
        public boolean canExpand() {
            return getChildCount() > 0 && !mIsExpanded;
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
        public void setSelectedState(int selectedState) {
            this.selectedState = selectedState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only the name, the two ints and the three ids are written; pos, expansion, selection and
         * parentId take their defaults on the reading side.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(levelName);
            dest.writeIntArray(new int[]{membersCount, level});
            dest.writeLongArray(new long[]{categoryId, groupId, typeId});
        }

        /**
         * Compares only the three ids, so two nodes differing in name, level, count or selection
         * are still equal.
         */
        @Override
        public boolean equals(Object o) {
            return o != null
                    && o instanceof ProductFiltersTreeListValueModel
                    && categoryId == ((ProductFiltersTreeListValueModel) o).categoryId
                    && groupId == ((ProductFiltersTreeListValueModel) o).groupId
                    && typeId == ((ProductFiltersTreeListValueModel) o).typeId;
        }

        /**
         * Copies every field, including the state that the parcel drops.
         */
        @Override
        public ITLWValueModel clone() {
            ProductFiltersTreeListValueModel clone = new ProductFiltersTreeListValueModel();

            clone.pos = pos;
            clone.categoryId = categoryId;
            clone.groupId = groupId;
            clone.typeId = typeId;
            clone.levelName = levelName;
            clone.membersCount = membersCount;
            clone.level = level;
            clone.mIsExpanded = mIsExpanded;
            clone.selectedState = selectedState;
            clone.parentId = parentId;

            return clone;
        }

        /**
         * Writes all fields. If parentId or levelName is null, org.json's put removes the key
         * instead of storing a value.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_KEY_POS, pos);
            jsonObject.put(JSON_KEY_CATEGORY_ID, categoryId);
            jsonObject.put(JSON_KEY_GROUP_ID, groupId);
            jsonObject.put(JSON_KEY_TYPE_ID, typeId);
            jsonObject.put(JSON_KEY_LEVEL_NAME, levelName);
            jsonObject.put(JSON_KEY_MEMBERS_COUNT, membersCount);
            jsonObject.put(JSON_KEY_LEVEL, level);
            jsonObject.put(JSON_KEY_EXPANDED, mIsExpanded);
            jsonObject.put(JSON_KEY_SELECTED_STATE, selectedState);
            jsonObject.put(JSON_KEY_PARENT_ID, parentId);

            return jsonObject;
        }

        /**
         * Returns a new node and leaves this one unchanged. Absent keys fall back to the opt
         * defaults: 0 for the ids and ints, false for expanded, "" for strings. So a missing group
         * id reads back as 0, not Long.MAX_VALUE, and a parentId saved as null reads back as "".
         */
        @Override
        public ITLWValueModel parseModel(JSONObject jsonObject) {
            ProductFiltersTreeListValueModel res = new ProductFiltersTreeListValueModel();
            if (jsonObject != null) {
                res.pos = jsonObject.optLong(JSON_KEY_POS);
                res.categoryId = jsonObject.optLong(JSON_KEY_CATEGORY_ID);
                res.groupId = jsonObject.optLong(JSON_KEY_GROUP_ID);
                res.typeId = jsonObject.optLong(JSON_KEY_TYPE_ID);
                res.levelName = jsonObject.optString(JSON_KEY_LEVEL_NAME);
                res.membersCount = jsonObject.optInt(JSON_KEY_MEMBERS_COUNT);
                res.level = jsonObject.optInt(JSON_KEY_LEVEL);
                res.mIsExpanded = jsonObject.optBoolean(JSON_KEY_EXPANDED);
                res.selectedState = jsonObject.optInt(JSON_KEY_SELECTED_STATE);
                res.parentId = jsonObject.optString(JSON_KEY_PARENT_ID);
            }
            return res;
        }

    }

    /**
     * Builds SQL by plain text replacement of bracketed placeholders; every id inserted is a long
     * turned into a string. An id equal to Long.MAX_VALUE means "no filter" for groups and types,
     * and 0 means "no filter" for categories.
     */
    static class DataProvider implements IDataProvider<ProductFiltersTreeListValueModel> {
        /**
         * The text form of the "no level" sentinel, pasted into the templates as literal
         * ProdGroup_Id or ProductType_Id values.
         */
        private static final String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);
        /**
         * One row per category. MembersCount counts distinct groups joined only when the
         * category's Status is 2 and the group's Status equals it. Because the join is LEFT OUTER
         * and Status is not tested in WHERE, other categories still appear with a count of 0. A
         * preference value of 1 picks the full name, anything else the short name.
         */
        private static final String sSqlCmdCategories = "SELECT(c.ProdCategory_Id)ProdCategory_Id,([groupId])ProdGroup_Id," +
                "([typeId])ProductType_Id,COUNT(DISTINCT g.ProdGroup_Id)MembersCount," +
                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName " +
                "ELSE c.ProdCategoryShortName END) LevelName, 1 Level FROM tblProductCategory c " +
                "LEFT OUTER JOIN tblProductGroups g ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)" +
                "WHERE c.ProdCategory_Id <> 0 [categoryClause] [concurrentClause] " +
                "GROUP BY c.ProdCategory_Id [orderBy]";

        /**
         * One row per group of [categoryId], counting distinct types whose Status matches a group
         * Status of 2; groups with no such types get 0.
         */
        private static final String sSqlCmdGroups = "SELECT(g.ProdCategory_Id)ProdCategory_Id,(g.ProdGroup_Id)ProdGroup_Id," +
                "([typeId])ProductType_Id,COUNT(DISTINCT t.ProductType_Id)MembersCount," +
                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName " +
                "ELSE g.ProdGroupShortName END) LevelName, 2 Level FROM tblProductGroups g " +
                "LEFT OUTER JOIN tblProductTypes t ON(g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2)" +
                "WHERE g.ProdCategory_Id=[categoryId] [concurrentClause] [groupClause] " +
                "GROUP BY g.ProdCategory_Id, g.ProdGroup_Id [orderBy]";

        /**
         * Types of one group, kept only when both type and group have Status 2; MembersCount is
         * fixed at 0, so types are leaves.
         */
        private static final String sSqlCmdTypes = "SELECT(g.ProdCategory_Id) ProdCategory_Id,(t.ProdGroup_Id) ProdGroup_Id,(t.ProductType_Id) ProductType_Id,(0)MembersCount," +
                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END)" +
                " LevelName, 3 Level FROM tblProductTypes t,tblProductGroups g WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id " +
                "AND t.Status=2 AND t.Status=g.Status [concurrentClause] [typeClause] " +
                "[orderBy]";

        /**
         * Shared by all three builders: when false, each query gets an IsConcurrent=0 condition.
         */
        protected final boolean mWithConcurrent;

        public DataProvider(boolean withConcurrent) {
            mWithConcurrent = withConcurrent;
        }

        /**
         * Returns an open cursor over the parent's children, or null when the parent is a type,
         * whose next level has no template.
         */
        @Override
        public Cursor getQuery(ProductFiltersTreeListValueModel parent) {
            Cursor res = null;
            String q = "";

            // The child level picks the template: level 0 gives all categories (category 0 adds no
            // filter), level 1 gives groups of parent.categoryId, and level 2 gives types of
            // parent.groupId. Long.MAX_VALUE removes the single-group or single-type condition.
            switch (parent.getLevel() + 1) {
                case LEVEL_CATEGORIES:
                    q = getSqlCmdCategories(mWithConcurrent, 0, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC");
                    break;
                case LEVEL_GROUPS:
                    q = getSqlCmdGroups(parent.categoryId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC");
                    break;
                case LEVEL_TYPES:
                    q = getSqlCmdTypes(parent.groupId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC");
                    break;
            }

            if (!TextUtils.isEmpty(q)) {
                res = DbBase.open(q);
            }
            return res;
        }

        /**
         * Runs the same level choice as getQuery but hands back the rows as nodes. A type parent
         * gives an empty list without touching the database.
         */
        @Override
        public List<ProductFiltersTreeListValueModel> getChildren(ProductFiltersTreeListValueModel parent) {
            String q = "";

            switch (parent.getLevel() + 1) {
                case LEVEL_CATEGORIES:
                    q = getSqlCmdCategories(mWithConcurrent, 0, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC");
                    break;
                case LEVEL_GROUPS:
                    q = getSqlCmdGroups(parent.categoryId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC");
                    break;
                case LEVEL_TYPES:
                    q = getSqlCmdTypes(parent.groupId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC");
                    break;
            }

            // DbCollection receives the cursor that DbBase.open returns for the query.
            return TextUtils.isEmpty(q) ? new ArrayList<>() : new DbCollection<ProductFiltersTreeListValueModel>(ProductFiltersTreeListValueModel.class, DbBase.open(q)).asList();
        }

        /**
         * Builds the synthetic root: level 0, the localized "all" label and the given child count;
         * its ids keep their defaults (0, MAX_VALUE, MAX_VALUE), so getQuery and getChildren treat
         * it as the parent of all categories.
         */
        @Override
        public ProductFiltersTreeListValueModel getZeroNode(int count) {
            ProductFiltersTreeListValueModel zeroNode = new ProductFiltersTreeListValueModel();

            zeroNode.levelName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            zeroNode.level = 0;
            zeroNode.membersCount = count;

            return zeroNode;
        }

        /**
         * Returns the chain from the top down to the item, the item included, e.g. for a type: its
         * category row, its group row, then the type row. Levels other than 1 to 3 give an empty
         * list.
         */
        @Override
        public List<ProductFiltersTreeListValueModel> getParents(ProductFiltersTreeListValueModel item) {
            String q = "";

            switch (item.getLevel()) {
                case LEVEL_CATEGORIES:
                    q = getSqlCmdCategories(mWithConcurrent, item.categoryId, "");
                    break;
                case LEVEL_GROUPS:
                    // The per-level builders get an empty orderBy because a compound SELECT in
                    // SQLite takes one ORDER BY at its end; ordering by Level places category,
                    // group and type in that order. UNION also drops duplicate rows.
                    q = String.format("%s UNION %s ORDER BY Level",
                            getSqlCmdCategories(mWithConcurrent, item.categoryId, ""),
                            getSqlCmdGroups(item.categoryId, item.groupId, mWithConcurrent, ""));
                    break;
                case LEVEL_TYPES:
                    q = String.format("%s UNION %s UNION %s ORDER BY Level",
                            getSqlCmdCategories(mWithConcurrent, item.categoryId, ""),
                            getSqlCmdGroups(item.categoryId, item.groupId, mWithConcurrent, ""),
                            getSqlCmdTypes(item.groupId, item.typeId, mWithConcurrent, ""));
                    break;
            }

            return TextUtils.isEmpty(q) ? new ArrayList<>() : new DbCollection<ProductFiltersTreeListValueModel>(ProductFiltersTreeListValueModel.class, DbBase.open(q)).asList();
        }

        /**
         * Fills the category template. Category 0 adds no id condition, so every category except
         * id 0 is returned; any other value restricts the result to that one category, e.g. 7
         * appends "AND c.ProdCategory_Id = 7".
         */
        static String getSqlCmdCategories(boolean withConcurrent, long category, String orderBy) {
            return sSqlCmdCategories
                    .replace("[groupId]", sString_MAX_VALUE)
                    .replace("[typeId]", sString_MAX_VALUE)
                    .replace("[concurrentClause]", withConcurrent ? "" : " AND (c.IsConcurrent=0)")
                    .replace("[categoryClause]", (category == 0) ? "" : "AND c.ProdCategory_Id = " + category)
                    .replace("[orderBy]", orderBy);
        }


        /**
         * Fills the group template for one category. A group of Long.MAX_VALUE lists all its
         * groups, any other value keeps only that group; typeId is selected as the sentinel.
         */
        static String getSqlCmdGroups(long category, long group, boolean withConcurrent, String orderBy) {
            return sSqlCmdGroups
                    .replace("[typeId]", sString_MAX_VALUE)
                    .replace("[categoryId]", Long.toString(category))
                    .replace("[concurrentClause]", withConcurrent ? "" : "AND(g.IsConcurrent=0)")
                    .replace("[groupClause]", (group == Long.MAX_VALUE) ? "" : " AND g.ProdGroup_Id = " + group)
                    .replace("[orderBy]", orderBy);
        }


        /**
         * Fills the type template for one group; a type of Long.MAX_VALUE lists all its types, any
         * other value keeps only that type.
         */
        static String getSqlCmdTypes(long group, long type, boolean withConcurrent, String orderBy) {
            return sSqlCmdTypes
                    .replace("[groupId]", Long.toString(group))
                    .replace("[concurrentClause]", withConcurrent ? "" : "AND(g.IsConcurrent=0)")
                    .replace("[typeClause]", (type == Long.MAX_VALUE) ? "" : " AND t.ProductType_Id = " + type)
                    .replace("[orderBy]", orderBy);
        }
    }

    /**
     * Filter value that keeps the selected tree nodes split by level as string lists of ids. Each
     * list stays null when nothing of its level is selected.
     */
    public static class ProductInfoModel extends TreeListValueModel {
        public List<String> categories;
        public List<String> groups;
        public List<String> types;

        public ProductInfoModel() {
        }

        /**
         * The three lists are read in the order categories, groups, types, the same order
         * writeToParcel uses for them.
         */
        public ProductInfoModel(Parcel in) {
            super(in);
            categories = in.createStringArrayList();
            groups = in.createStringArrayList();
            types = in.createStringArrayList();
        }

        /**
         * Recomputes the three lists from what super now holds as the selection, so lists from an
         * earlier selection never linger.
         */
        @Override
        public void setSelectedItems(List<ITLWValueModel> selectedItems) {
            super.setSelectedItems(selectedItems);
            // Reset before sorting so that an empty or null selection leaves all three lists null.
            categories = null;
            groups = null;
            types = null;

            List<ITLWValueModel> items = getSelectedItems();
            if (items != null && !items.isEmpty()) {
                for (ITLWValueModel i : items) {
                    // Every selected item must be a ProductFiltersTreeListValueModel, or the cast
                    // throws. The level-0 node matches no case and is skipped, and only the id of
                    // the item's own level is kept, e.g. a group node adds just its groupId.
                    ProductFiltersTreeListValueModel model = (ProductFiltersTreeListValueModel) i;
                    switch (i.getLevel()) {
                        case LEVEL_CATEGORIES:
                            if (categories == null) {
                                categories = new ArrayList<>();
                            }
                            categories.add(String.valueOf(model.categoryId));
                            break;
                        case LEVEL_GROUPS:
                            if (groups == null) {
                                groups = new ArrayList<>();
                            }
                            groups.add(String.valueOf(model.groupId));
                            break;
                        case LEVEL_TYPES:
                            if (types == null) {
                                types = new ArrayList<>();
                            }
                            types.add(String.valueOf(model.typeId));
                            break;
                    }
                }
            }
        }

        /**
         * Adds a JSON array only for a list that is not null, so a level with no selection has no
         * key at all.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = super.getJsonValue();
            if (categories != null) {
                JSONArray catArray = new JSONArray();
                for (String category : categories) {
                    catArray.put(category);
                }
                jsonObject.put("prodCategories", catArray);
            }
            if (groups != null) {
                JSONArray catGroup = new JSONArray();
                for (String group : groups) {
                    catGroup.put(group);
                }
                jsonObject.put("prodGroups", catGroup);
            }
            if (types != null) {
                JSONArray catTypes = new JSONArray();
                for (String type : types) {
                    catTypes.put(type);
                }
                jsonObject.put("prodTypes", catTypes);
            }
            return jsonObject;
        }

        /**
         * Fills this instance in place and returns it, or returns null for null input. A key that
         * is absent leaves the matching list as it was.
         */
        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            super.parseModel(jsonObject);
            // The list is created before its loop, so if an element fails to read, the exception
            // is printed and the list keeps the elements read before it.
            if (jsonObject.has("prodCategories")) {
                try {
                    JSONArray prodCat = jsonObject.getJSONArray("prodCategories");
                    categories = new ArrayList<>();
                    for (int i = 0; i < prodCat.length(); i++) {
                        String category = prodCat.getString(i);
                        categories.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject.has("prodGroups")) {
                try {
                    JSONArray prodGr = jsonObject.getJSONArray("prodGroups");
                    groups = new ArrayList<>();
                    for (int i = 0; i < prodGr.length(); i++) {
                        String group = prodGr.getString(i);
                        groups.add(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject.has("prodTypes")) {
                try {
                    JSONArray prodTypes = jsonObject.getJSONArray("prodTypes");
                    types = new ArrayList<>();
                    for (int i = 0; i < prodTypes.length(); i++) {
                        String type = prodTypes.getString(i);
                        types.add(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        @Override
        public String getFilterTextValue() {
            return null;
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
         * Writes only the three lists; Parcel stores a null list as null, so createStringArrayList
         * gives null back for it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(categories);
            dest.writeStringList(groups);
            dest.writeStringList(types);
        }

        /**
         * Clears the per-level lists along with whatever super clears, which gives the same empty
         * state as a fresh selection.
         */
        @Override
        public void clearData() {
            super.clearData();
            categories = null;
            groups = null;
            types = null;
        }

        /**
         * Parcelable factory that rebuilds the model through the Parcel constructor.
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
