/*
 * Builds a four-level tree filter over outlet classifications: a root "all" node, then groups,
 * types and subtypes. The adapter hands TreeAdapter a DataProvider. The provider turns a node's
 * level into SQL by filling placeholders through string replacement, runs the query with
 * MainDbProvider, and maps each cursor row into an OutletClassificationValueModel. An optional
 * outlet-id scope limits each level to classifications linked to those outlets, and the
 * B_MARS_MODE preference, read on every query, picks which linking tables are used. Value models
 * also hold tree state (expansion, selection, parent id) and can be parcelled, cloned and
 * serialized to JSON.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds only the level-based child test to the generic tree adapter; loading is delegated to the
 * DataProvider passed to the super constructor.
 */
public class OutletClassificationMLMSFilterAdapter extends TreeAdapter<OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel> {

    /**
     * With this constructor mAddAllOutl stays false, so no extra "other outlets" group row is
     * unioned into the queries.
     */
    public OutletClassificationMLMSFilterAdapter(Context context, String olIdScope) {
        super(context, new DataProvider(olIdScope));
    }

    /**
     * When addAllOutlets is true, the group level gains a synthetic "other outlets" row and the
     * root's child count goes up by one.
     */
    public OutletClassificationMLMSFilterAdapter(Context context, boolean addAllOutlets, String olIdScope) {
        super(context, new DataProvider(addAllOutlets, olIdScope));
    }

    /**
     * Level constants run from 0 (root) to 3 (subtype), and each query below emits its level as a
     * literal Lvl column.
     */
    public static class OutletClassificationValueModel implements ITLWValueModel {
        public static final int LVL_ALL = 0;
        public static final int LVL_GROUP = 1;
        public static final int LVL_TYPE = 2;
        public static final int LVL_SUB_TYPE = 3;

        @Column(name = "Id")
        public int mId;

        @Column(name = "Name")
        public String mName;

        @Column(name = "ChildCount")
        public int mChildCount;

        @Column(name = "Lvl")
        public int mLvl;

        /**
         * Selection, expansion, parent id and fake id are tree state only; they are not written to
         * the parcel or to JSON.
         */
        public int mSelectedState;
        public boolean mIsExpanded = false;
        public String mParentId;
        /**
         * Read only by getId, and only when the level is LVL_ALL.
         */
        public String mFakeId;

        /**
         * A random value per instance; clone carries it over, but equals and hashCode ignore it.
         */
        private String mUniqueId = UUID.randomUUID().toString();

        public OutletClassificationValueModel() {
        }

        /**
         * Every query in DataProvider aliases its columns as Id, Name, Lvl and ChildCount, so any
         * row from them can be mapped here.
         */
        public OutletClassificationValueModel(Cursor cursor) {
            mId = cursor.getInt(cursor.getColumnIndex("Id"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mLvl = cursor.getInt(cursor.getColumnIndex("Lvl"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
        }

        /**
         * Must read in the same order writeToParcel writes: one string array holding the name,
         * then an int array of id, child count and level.
         */
        public OutletClassificationValueModel(Parcel in) {
            String[] stringData = new String[1];
            in.readStringArray(stringData);
            mName = stringData[0];
            int [] intData = new int[3];
            in.readIntArray(intData);
            mId = intData[0];
            mChildCount = intData[1];
            mLvl = intData[2];
        }

        @Override
        public String getId() {
            // A root read by getZeroNode has Id 0 and no fake id, so its id is "0"; the root made
            // in getParents has fake id "fakeId", so its id is "fakeId".
            if (!TextUtils.isEmpty(mFakeId) && mLvl == LVL_ALL)
                return mFakeId;
            else
                return String.valueOf(mId);
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // Only the level-0 root reports no parent; every group, type and subtype does.
            return mLvl > LVL_ALL;
        }

        @Override
        public String getParentId() {
            return mParentId;
        }

        @Override
        public void setParentId(String parentId) {
            mParentId = parentId;
        }

        @Override
        public int getLevel() {
            return mLvl;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @Override
        public boolean canExpand() {
            // Subtypes are always loaded with ChildCount 0, so they never become expandable.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies the data columns, the expansion and selection state, the parent id and the
            // unique id into a fresh instance.
            OutletClassificationValueModel model = new OutletClassificationValueModel();
            model.mId = mId;
            model.mName = mName;
            model.mChildCount = mChildCount;
            model.mLvl = mLvl;
            model.mIsExpanded = mIsExpanded;
            model.mSelectedState = mSelectedState;
            model.mParentId = mParentId;
            model.mUniqueId = mUniqueId;
            return model;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OutletClassificationValueModel that = (OutletClassificationValueModel) o;
            // Compares only the four database columns, so copies that differ in selection or
            // expansion still count as equal; hashCode uses the same four fields.
            return mId == that.mId &&
                    mChildCount == that.mChildCount &&
                    mLvl == that.mLvl &&
                    Objects.equals(mName, that.mName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mId, mName, mChildCount, mLvl);
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int selectedState) {
            mSelectedState = selectedState;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The array layout here must match the Parcel constructor's reads.
            dest.writeStringArray(new String[] {mName});
            dest.writeIntArray(new int[] {mId, mChildCount, mLvl});
        }

        /**
         * Lets Android rebuild models from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<OutletClassificationValueModel> CREATOR
                = new Parcelable.Creator<OutletClassificationValueModel>() {
            public OutletClassificationValueModel createFromParcel(Parcel in) {
                return new OutletClassificationValueModel(in);
            }

            public OutletClassificationValueModel[] newArray(int size) {
                return new OutletClassificationValueModel[size];
            }
        };

        @Override
        public JSONObject getJsonValue() throws JSONException {
            // Keys match the @Column names, and parseModel reads the same keys back.
            JSONObject serialized = new JSONObject();
            serialized.put("Id", mId);
            serialized.put("Name", mName);
            serialized.put("ChildCount", mChildCount);
            serialized.put("Lvl", mLvl);
            return serialized;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            OutletClassificationValueModel model = new OutletClassificationValueModel();
            if (jsonObject != null) {
                model.mId = jsonObject.optInt("Id");
                model.mName = jsonObject.optString("Name");
                model.mChildCount = jsonObject.optInt("ChildCount");
                model.mLvl = jsonObject.optInt("Lvl");
            }
            return model;
        }
    }

    /**
     * Supplies tree nodes by level; every method here builds a query string and maps its rows
     * through makeArray or the cursor constructor.
     */
    private static class DataProvider implements IDataProvider<OutletClassificationValueModel> {

        /**
         * Counts group rows whose Status is not 9 and whose id is positive or that are flagged
         * fake. Example: five such groups plus the unioned fake row give a root ChildCount of 6.
         * [name] becomes the localized "all" label.
         */
        private static final String SQL_GET_ZERO_NODE = "SELECT 0 Id, '[name]' Name, count(*) ChildCount, 0 Lvl " +
                "FROM (SELECT OLGroup_Id,Status,0 isFake FROM tblOutletGroups [ALL_OUTLETS]) t " +
                "WHERE t.Status <> 9 AND (t.OLGroup_Id > 0 OR t.isFake = 1) ";

        /**
         * The real groups carry sortOrder 1 and the unioned fake row carries 2, so the fake row
         * sorts last. The fake row's id is -2, and the inner count requires OLGroup_Id > 0, so its
         * ChildCount is 0.
         */
        private static final String SQL_GET_GROUP = "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl, " +
                "( SELECT count(*) FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND t.OLGroup_Id == " +
                "g.OLGroup_Id ) ChildCount FROM (SELECT OLGroup_Id,OLGroup_Name,Status,1 sortOrder,0 isFake FROM tblOutletGroups [ALL_OUTLETS]) g " +
                "WHERE g.Status <> 9 AND (g.OLGroup_Id > 0 OR g.isFake = 1) [ol_ids_scope] ORDER BY g.sortOrder ASC";

        /**
         * Types belonging to the group whose id replaces [id]; each child count is the number of
         * matching subtypes.
         */
        private static final String SQL_GET_TYPE = "SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl, " +
                "( SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND " +
                "st.OLType_Id == t.OLType_Id ) ChildCount FROM tblOutletTypes t WHERE t.Status <> 9 AND " +
                "t.OLType_Id > 0 AND t.OLGroup_Id = [id] [ol_ids_scope]";

        /**
         * Subtypes are leaves, so ChildCount is the literal 0.
         */
        private static final String SQL_GET_SUB_TYPE = "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, " +
                "3 Lvl, 0 ChildCount FROM tblOutletSubTypes st WHERE st.Status <> 9 AND " +
                "st.OLSubType_Id > 0 AND st.OLType_Id = [id] [ol_ids_scope]";

        /**
         * Built once when the class is initialized, so the label is resolved from the application
         * context at that time. Status 2 passes the <> 9 filter and isFake 1 passes the id test.
         */
        private static final String SQL_ALL_OUTLETS = "UNION ALL SELECT -2 OLGroup_Id," +
                "'" + CoreApplication.getContext().getString(R.string.label_svm_filter_other_outlets) +
                "' OLGroup_Name,2 Status,2 sortOrder,1 isFake";

        /**
         * [ol_ids] is replaced verbatim inside IN(...), so the scope must already be a
         * comma-separated id list. Non-MARS fragments reach outlets through
         * tblOutlets.OLSubType_Id.
         */
        private static final String SQL_GROUPS_BY_OUTLETS =
                "AND g.OLGroup_Id IN " +
                "(" +
                    "SELECT DISTINCT ot.OLGroup_Id " +
                    "FROM tblOutletTypes ot " +
                    "INNER JOIN tblOutletSubTypes ost ON ot.OLType_Id = ost.OLType_Id " +
                    "INNER JOIN tblOutlets o ON o.OLSubType_Id = ost.OLSubType_Id " +
                    "WHERE o.OL_Id IN([ol_ids])" +
                ")";
        /**
         * The MARS variant reaches outlets through tblOutletSubTypeLinks instead of the outlet's
         * own subtype column.
         */
        private static final String SQL_MARS_GROUPS_BY_OUTLETS =
                "AND g.OLGroup_Id IN " +
                        "(" +
                            "SELECT DISTINCT ot.OLGroup_Id " +
                            "FROM tblOutletTypes ot " +
                            "INNER JOIN tblOutletSubTypes ost ON ot.OLType_Id = ost.OLType_Id " +
                            "INNER JOIN tblOutletSubTypeLinks ostl ON ost.OLSubType_Id = ostl.OLSubType_Id " +
                            "WHERE ostl.OL_id IN ([ol_ids])" +
                        ")";
        /**
         * Keeps types that have a subtype used by one of the scoped outlets.
         */
        private static final String SQL_TYPES_BY_OUTLETS =
                "AND t.OLType_Id IN " +
                "(SELECT ost.OLType_Id FROM tblOutletSubTypes ost INNER JOIN tblOutlets o ON o.OLSubType_Id = ost.OLSubType_Id" +
                " WHERE o.OL_Id IN([ol_ids]))";
        /**
         * Same type restriction, resolved through the subtype link table.
         */
        private static final String SQL_MARS_TYPES_BY_OUTLETS =
                "AND t.OLType_Id IN " +
                "(SELECT OLType_Id FROM tblOutletSubTypes ost INNER JOIN tblOutletSubTypeLinks ostl ON ost.OLSubType_Id = ostl.OLSubType_Id" +
                        " WHERE ostl.OL_id IN ([ol_ids]))";
        /**
         * Keeps subtypes assigned directly to a scoped outlet.
         */
        private static final String SQL_SUBTYPES_BY_OUTLET =
                "AND st.OLSubType_Id IN (SELECT o.OLSubType_Id FROM tblOutlets o WHERE o.OL_Id IN([ol_ids]))";
        /**
         * Keeps subtypes linked to a scoped outlet through the link table.
         */
        private static final String SQL_MARS_SUBTYPES_BY_OUTLET =
                "AND st.OLSubType_Id IN (SELECT ostl.OLSubType_Id FROM tblOutletSubTypeLinks ostl INNER JOIN tbloutlets o ON o.OL_Id = ostl.OL_Id WHERE o.OL_Id IN([ol_ids]))";

        /**
         * Returns the type's own row at Lvl 2 and its group at Lvl 1, ordered by level so the
         * group comes first.
         */
        private static final String SQL_GET_PARENT_TYPE = "SELECT t.OLType_Id Id, t.OLType_Name Name, " +
                "2 Lvl,(SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > " +
                "0 AND st.OLType_Id == t.OLType_Id)ChildCount FROM tblOutletTypes t WHERE t.Status <> 0 AND " +
                "t.OLType_Id = [type] UNION ALL SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl," +
                "(SELECT count(*) FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND " +
                "t.OLGroup_Id == g.OLGroup_Id)ChildCount FROM tblOutletGroups g WHERE " +
                "g.OLGroup_Id IN(SELECT t.OLGroup_Id FROM tblOutletTypes t WHERE t.Status <> 0 AND " +
                "t.OLType_Id = [type]) ORDER BY Lvl, Name COLLATE LOCALIZED ASC";

        /**
         * Returns the whole chain for a subtype, with the group first, then the type, then the
         * subtype's own row, because the rows are ordered by Lvl.
         */
        private static final String SQL_GET_PARENT_SUB_TYPE = "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, 3 Lvl, " +
                "0 ChildCount FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id = [subType] " +
                "UNION ALL SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl,(SELECT count(*) FROM " +
                "tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 " +
                "AND st.OLType_Id == t.OLType_Id)ChildCount FROM tblOutletTypes t WHERE " +
                "t.Status <> 0 AND t.OLType_Id IN(SELECT st.OLType_Id FROM tblOutletSubTypes st " +
                "WHERE st.Status <> 9 AND st.OLSubType_Id = [subType])" +
                " UNION ALL SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl,(SELECT count(*) " +
                "FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND " +
                "t.OLGroup_Id == g.OLGroup_Id)ChildCount FROM tblOutletGroups g WHERE " +
                "g.OLGroup_Id IN(SELECT t.OLGroup_Id FROM tblOutletTypes t " +
                "WHERE t.Status <> 0 AND t.OLType_Id IN(SELECT st.OLType_Id FROM " +
                "tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id = [subType])) " +
                "ORDER BY Lvl, Name COLLATE LOCALIZED ASC";

        /**
         * Both fields are fixed at construction and read by every query build.
         */
        private boolean mAddAllOutl = false;
        private String mOlIdsScope;

        public DataProvider(String olIdScope) {
            this.mOlIdsScope = olIdScope;
        }

        public DataProvider(boolean addAllOutlets, String olIdScope) {
            this.mAddAllOutl = addAllOutlets;
            this.mOlIdsScope = olIdScope;
        }

        @Override
        public List<OutletClassificationValueModel> getItems(OutletClassificationValueModel object) {

            // Returns null when no query exists for the next level, for example for a subtype,
            // whereas getChildren returns an empty list in that case.
            String query = TextUtils.isEmpty(getLevelQuery(object)) ? null : getLevelQuery(object);
            return query == null ? null : makeArray(query);
        }

        @Override
        public List<OutletClassificationValueModel> getParents(OutletClassificationValueModel model) {
            String query = "";
            List<OutletClassificationValueModel> parents = new ArrayList<>();
            // The returned list always ends with the node itself, or a stand-alone root for level
            // 0, rather than holding ancestors only.
            switch (model.mLvl) {
                case OutletClassificationValueModel.LVL_SUB_TYPE:
                    query = SQL_GET_PARENT_SUB_TYPE
                            .replace("[subType]", Integer.toString(model.mId));
                    break;
                case OutletClassificationValueModel.LVL_TYPE:
                    query = SQL_GET_PARENT_TYPE
                            .replace("[type]", Integer.toString(model.mId));
                    break;
                case OutletClassificationValueModel.LVL_GROUP:
                    // A group's chain is just the group itself, with no query needed.
                    parents.add(model);
                    break;
                case OutletClassificationValueModel.LVL_ALL:
                    // The root is not queried; a blank level-0 model gets a fake id so that getId
                    // yields "fakeId" rather than "0".
                    OutletClassificationValueModel zeroModel = new OutletClassificationValueModel();
                    zeroModel.mFakeId =  "fakeId";
                    parents.add(zeroModel);
                    break;
            }

            // The query stays empty for levels 0 and 1 and for any unknown level; an unknown level
            // returns an empty list.
            if (!TextUtils.isEmpty(query)) {
                return makeArray(query);
            }

            return parents;
        }

        @Override
        public List<OutletClassificationValueModel> getChildren(OutletClassificationValueModel model) {
            // Children of a subtype, or of any level with no case below, come back as an empty
            // list rather than null.
            final String query  = getLevelQuery(model);
            List<OutletClassificationValueModel> parents = new ArrayList<>();
            return TextUtils.isEmpty(query) ? parents :  makeArray(query);
        }

        /**
         * Picks the query for the level one below the model. Example: a type with Lvl 2 and mId 17
         * selects the subtype case with [id] set to 17. A subtype (3 + 1 = 4) matches no case and
         * gets "". Each case always replaces [ol_ids_scope], so no placeholder reaches SQLite.
         */
        private String getLevelQuery(OutletClassificationValueModel model) {
            String query = "";
            switch(model.mLvl + 1) {
                case OutletClassificationValueModel.LVL_GROUP:
                    // The group query ignores the model's id; [ALL_OUTLETS] is filled inside the
                    // FROM subquery so the fake row passes the same filters and ordering.
                    query = SQL_GET_GROUP.replace("[ALL_OUTLETS]", mAddAllOutl ? SQL_ALL_OUTLETS : "");
                    if (!TextUtils.isEmpty(mOlIdsScope)) {
                        // The mode is read from preferences on every call, so switching it changes
                        // which link tables later loads use.
                        String sql = Preferences.getObj().B_MARS_MODE.get() ? SQL_MARS_GROUPS_BY_OUTLETS : SQL_GROUPS_BY_OUTLETS;
                        query = query.replace("[ol_ids_scope]", sql.replace("[ol_ids]", mOlIdsScope));
                    } else {
                        query = query.replace("[ol_ids_scope]", "");
                    }
                    break;
                case OutletClassificationValueModel.LVL_TYPE:
                    // The parent's id selects its types; the scope fragment is then added after
                    // the group condition.
                    query = SQL_GET_TYPE.replace("[id]", Integer.toString(model.mId));
                    if (!TextUtils.isEmpty(mOlIdsScope)) {
                        String sql = Preferences.getObj().B_MARS_MODE.get() ? SQL_MARS_TYPES_BY_OUTLETS : SQL_TYPES_BY_OUTLETS;
                        query = query.replace("[ol_ids_scope]", sql.replace("[ol_ids]", mOlIdsScope));
                    } else {
                        query = query.replace("[ol_ids_scope]", "");
                    }
                    break;
                case OutletClassificationValueModel.LVL_SUB_TYPE:
                    // The parent type's id selects its subtypes.
                    query = SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(model.mId));
                    if (!TextUtils.isEmpty(mOlIdsScope)) {
                        String sql = Preferences.getObj().B_MARS_MODE.get() ? SQL_MARS_SUBTYPES_BY_OUTLET : SQL_SUBTYPES_BY_OUTLET;
                        query = query.replace("[ol_ids_scope]", sql.replace("[ol_ids]", mOlIdsScope));
                    } else {
                        query = query.replace("[ol_ids_scope]", "");
                    }
                    break;
            }
            return query;
        }

        /**
         * oldItemCount is not used. The fake row unioned here uses id 1, which passes the
         * positive-id test and adds one to the count.
         */
        @Override
        public OutletClassificationValueModel getZeroNode(int oldItemCount) {
            String zeroNodeQuery = SQL_GET_ZERO_NODE.replace("[name]", CoreApplication.getContext().getString(R.string.c_svm_label_all))
                            .replace("[ALL_OUTLETS]", mAddAllOutl ? "UNION ALL SELECT 1 OLGroup_Id,2 Status,1 isFake " : "");

            // count(*) with no GROUP BY yields exactly one row, so the null return after the block
            // is reached only if that row is missing; try-with-resources closes the cursor.
            try (Cursor cursor = MainDbProvider.query(zeroNodeQuery)) {
                if (cursor.moveToNext()) {
                    return new OutletClassificationValueModel(cursor);
                }
            }
            return null;
        }
    }

    /**
     * Only levels are compared, so any type counts as a child of any group, whatever their ids.
     */
    @Override
    public boolean isChild(OutletClassificationValueModel child,
                           OutletClassificationValueModel parent) {
        return child.getLevel() == parent.getLevel() + 1;
    }

    /**
     * Maps every row in cursor order; an empty result gives an empty list. Parent ids are left
     * unset and the cursor is closed on return or on exception.
     */
    private static List<OutletClassificationValueModel> makeArray(String query) {
        List<OutletClassificationValueModel> values = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                OutletClassificationValueModel model = new OutletClassificationValueModel(cursor);
                values.add(model);
            }
            return values;
        }
    }
}
