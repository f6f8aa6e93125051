/*
 * Supplies a three-level outlet classification tree (group, type, sub type) under a root node to a
 * TreeAdapter, reading each level from the local database when asked. The private DataProvider
 * picks an SQL template by the parent's level plus one, puts the parent's numeric id into it, and
 * wraps each result row in an OutletClassificationValueModel. The value model holds the row's id,
 * name, level and child count, along with UI state (selection, expansion, parent id) that the tree
 * sets. Only the four database fields survive a Parcel or JSON round trip. Node identity rests on
 * a random per-instance key, except for the root, whose id is "0".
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
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletClassificationMLMSFilterAdapter extends TreeAdapter<OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel> {

    public OutletClassificationMLMSFilterAdapter(Context context) {
        // Each adapter gets its own DataProvider, which keeps no fields, so all state lives in the
        // value models.
        super(context, new DataProvider());
    }

    private static class DataProvider implements IDataProvider<OutletClassificationValueModel> {
        /**
         * Root row: Id and Lvl are 0 and Name comes from the [name] placeholder. ChildCount counts
         * groups with Status not 9 and a positive id, which are the same rows SQL_GET_GROUP
         * returns.
         */
        private static final String SQL_GET_ZERO_NODE = "SELECT 0 Id, '[name]' Name, count(*) ChildCount, 0 Lvl FROM tblOutletGroups t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 ";
        /**
         * Types of one group, with [id] replaced by the group id. ChildCount counts each type's
         * sub types with the same Status and positive-id filter that SQL_GET_SUB_TYPE applies.
         */
        private static final String SQL_GET_TYPE = "SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl, ( SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id == t.OLType_Id ) ChildCount FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLType_Id > 0 AND t.OLGroup_Id = [id]";
        /**
         * All groups. There is no placeholder because groups sit directly below the root.
         * ChildCount counts each group's types.
         */
        private static final String SQL_GET_GROUP = "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl, ( SELECT count(*) FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND t.OLGroup_Id == g.OLGroup_Id ) ChildCount FROM tblOutletGroups g WHERE g.Status <> 9 AND g.OLGroup_Id > 0 ";
        /**
         * Sub types of one type. ChildCount is a literal 0, so these leaves never offer expansion.
         */
        private static final String SQL_GET_SUB_TYPE = "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, 3 Lvl, 0 ChildCount FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id = [id] ";

        /**
         * Given a type id in [type], returns that type's row and the row of its group, each with
         * its own child count. The union is sorted by Name and then Lvl, so the group row need not
         * come first.
         */
        private static final String SQL_GET_PARENT_TYPE = "SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl,(SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id == t.OLType_Id)ChildCount FROM tblOutletTypes t WHERE t.Status <> 0 AND t.OLType_Id = [type] " +
                "UNION ALL " +
                "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl,(SELECT count(*) FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND t.OLGroup_Id == g.OLGroup_Id)ChildCount FROM tblOutletGroups g WHERE g.OLGroup_Id IN" +
                "(SELECT t.OLGroup_Id FROM tblOutletTypes t WHERE t.Status <> 0 AND t.OLType_Id = [type]) ORDER BY Name, Lvl COLLATE LOCALIZED ASC";
        /**
         * Given a sub type id in [subType], returns up to three rows: the sub type, its type and
         * that type's group, at levels 3, 2 and 1. They are sorted by name and then level, like
         * SQL_GET_PARENT_TYPE.
         */
        private static final String SQL_GET_PARENT_SUB_TYPE = "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, 3 Lvl, 0 ChildCount FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id = [subType] " +
                "UNION ALL " +
                "SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl,(SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id == t.OLType_Id)ChildCount FROM tblOutletTypes t WHERE t.Status <> 0 AND t.OLType_Id IN" +
                "(SELECT st.OLType_Id FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id = [subType]) " +
                "UNION ALL " +
                "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl,(SELECT count(*) FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLGroup_Id > 0 AND t.OLGroup_Id == g.OLGroup_Id)ChildCount FROM tblOutletGroups g WHERE g.OLGroup_Id IN" +
                "(SELECT t.OLGroup_Id FROM tblOutletTypes t WHERE t.Status <> 0 AND t.OLType_Id IN(SELECT st.OLType_Id FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id = [subType])) " +
                "ORDER BY Name, Lvl COLLATE LOCALIZED ASC";

        @Override
        public Cursor getQuery(OutletClassificationValueModel parentItem) {
            String q = "";
            int parentLvl = parentItem.mLvl;
            // Selects the query for the level below the parent. The root (0) yields groups, a
            // group (1) yields its types and a type (2) yields its sub types. A sub type gives 3 +
            // 1 = 4, which matches no case, so q stays empty.
            switch (parentLvl + 1) {
                case OutletClassificationValueModel.LVL_GROUP:
                    q = SQL_GET_GROUP;
                    break;
                case OutletClassificationValueModel.LVL_TYPE:
                    // Example: a group with mId 7 gives a query ending in t.OLGroup_Id = 7. The id
                    // is an int, so the text substituted is always a plain integer literal.
                    q = SQL_GET_TYPE.replace("[id]", Integer.toString(parentItem.mId));
                    break;
                case OutletClassificationValueModel.LVL_SUB_TYPE:
                    q = SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(parentItem.mId));
                    break;
            }

            // An empty query means the parent has no child level, so the caller receives null
            // instead of a cursor.
            return TextUtils.isEmpty(q) ? null : DbBase.open(q);
        }

        /**
         * Returns the item's ancestors together with the item itself. For a type or sub type, the
         * rows are re-read from the database as new models with new keys. A group is added as the
         * same instance, since only the root is above it. The root, or any other level, yields an
         * empty list.
         */
        @Override
        public List<OutletClassificationValueModel> getParents(OutletClassificationValueModel chItem) {
            String q = "";
            List<OutletClassificationValueModel> parents = new ArrayList<>();
            switch (chItem.mLvl) {
                case OutletClassificationValueModel.LVL_TYPE:
                    q = SQL_GET_PARENT_TYPE.replace("[type]", Integer.toString(chItem.mId));
                    break;
                case OutletClassificationValueModel.LVL_SUB_TYPE:
                    q = SQL_GET_PARENT_SUB_TYPE.replace("[subType]", Integer.toString(chItem.mId));
                    break;
                case OutletClassificationValueModel.LVL_GROUP:
                    parents.add(chItem);
                    break;
            }

            if (!TextUtils.isEmpty(q))
                makeArray(parents, q);

            return parents;
        }

        /**
         * Uses the same level dispatch as getQuery, but turns the rows into models. It returns an
         * empty list rather than null when there is no child level.
         */
        @Override
        public List<OutletClassificationValueModel> getChildren(OutletClassificationValueModel parentItem) {
            String q = "";
            switch (parentItem.mLvl + 1) {
                case OutletClassificationValueModel.LVL_GROUP:
                    q = SQL_GET_GROUP;
                    break;
                case OutletClassificationValueModel.LVL_TYPE:
                    q = SQL_GET_TYPE.replace("[id]", Integer.toString(parentItem.mId));
                    break;
                case OutletClassificationValueModel.LVL_SUB_TYPE:
                    q = SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(parentItem.mId));
                    break;
            }

            List<OutletClassificationValueModel> children = new ArrayList<>();

            if (!TextUtils.isEmpty(q))
                makeArray(children, q);

            return children;
        }

        @Override
        public OutletClassificationValueModel getZeroNode(int countAll) {
            // The root's name is the localized "all" label taken from string resources, inserted
            // into the [name] placeholder.
            DbCollection<OutletClassificationValueModel> items = new DbCollection<>(OutletClassificationValueModel.class, DbBase.open(
                    SQL_GET_ZERO_NODE.replace("[name]", SalesWorksApplication.getContext().getString(R.string.c_svm_label_all))));
            return items.getItem(0);
        }


        /**
         * Appends one model per cursor row, in cursor order, then closes the cursor. A null cursor
         * or an empty result leaves the list unchanged.
         */
        private void makeArray(List<OutletClassificationValueModel> array, String query) {
            Cursor cursor = DbBase.open(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        array.add(new OutletClassificationValueModel(cursor));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }
    }

    @SuppressWarnings("unused")
    public static class OutletClassificationValueModel implements ITLWValueModel {

        /**
         * These match the Lvl values the queries emit. The root uses 0, which none of these
         * constants names.
         */
        public static final int LVL_GROUP = 1;
        public static final int LVL_TYPE = 2;
        public static final int LVL_SUB_TYPE = 3;

        @Column(name = "Id")
        public int mId;
        @Column(name = "Name")
        public String mName;
        /**
         * mSelectedState, mParentId and mIsExpanded stay in memory only. They are not read from
         * the cursor, written to a Parcel or put in JSON; only clone copies them.
         */
        public int mSelectedState;
        @Column(name = "ChildCount")
        public int mChildCount;
        @Column(name = "Lvl")
        public int mLvl;
        public String mParentId;
        /**
         * Random identity key used by getId and equals. Only clone carries it over, so a model
         * rebuilt from a cursor, a Parcel or JSON counts as a distinct node.
         */
        private String mUniqueId;
        public boolean mIsExpanded = false;

        public OutletClassificationValueModel() {
            mUniqueId = UUID.randomUUID().toString();
        }

        /**
         * Reads the four columns that every DataProvider query selects under these aliases.
         */
        public OutletClassificationValueModel(Cursor cursor) {
            this();
            mId = cursor.getInt(cursor.getColumnIndex("Id"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mLvl = cursor.getInt(cursor.getColumnIndex("Lvl"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
        }

        public OutletClassificationValueModel(Parcel parcel) {
            this();
            // Array sizes must match those written in writeToParcel
            String[] stringData = new String[1];
            parcel.readStringArray(stringData);
            mName = stringData[0];
            int[] intData = new int[3];
            parcel.readIntArray(intData);
            mId = intData[0];
            mChildCount = intData[1];
            mLvl = intData[2];
        }

        @Override
        public String getId() {
            // The root (Id 0) reports the fixed id "0". Every other node reports its random key,
            // so two models read for the same database row have different ids.
            return mId == 0 ? "0" : mUniqueId;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // Only the root, at level 0, reports no parent.
            return mLvl > 0;
        }

        @Override
        public String getParentId() {
            return mParentId;
        }

        @Override
        public void setParentId(String id) {
            mParentId = id;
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
        public void setExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
        }

        @Override
        public boolean canExpand() {
            // A leaf (zero children) or a node that is already expanded cannot be expanded.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies every field including mUniqueId, so the clone reports the same id and equals
            // the original.
            OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel item = new OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel();
            item.mId = mId;
            item.mName = mName;
            item.mChildCount = mChildCount;
            item.mLvl = mLvl;
            item.mIsExpanded = mIsExpanded;
            item.mSelectedState = mSelectedState;
            item.mParentId = mParentId;
            item.mUniqueId = mUniqueId;
            return item;
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object != null && object instanceof OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel) {
                OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel item = (OutletClassificationValueModel) object;
                // Matches only when both models hold the same key reference, which is the case for
                // a model and its clones.
                result = mUniqueId == item.mUniqueId;
            }
            return result;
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
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is name, then id, child count and level, which is the order the
            // Parcel constructor reads them back.
            dest.writeStringArray(new String[]{mName});
            dest.writeIntArray(new int[]{mId, mChildCount, mLvl});
        }


        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", mId);
            jsonObject.put("Name", mName);
            jsonObject.put("ChildCount", mChildCount);
            jsonObject.put("Lvl", mLvl);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            // A null object leaves the defaults: Id 0, a null name and level 0. Missing keys read
            // as 0 or an empty name. In every case the new model gets a fresh key.
            OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel filterValueModel = new OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel();
            if (jsonObject != null) {
                filterValueModel.mId = jsonObject.optInt("Id");
                filterValueModel.mName = jsonObject.optString("Name");
                filterValueModel.mChildCount = jsonObject.optInt("ChildCount");
                filterValueModel.mLvl = jsonObject.optInt("Lvl");
            }
            return filterValueModel;
        }

        /**
         * Builds each model through the Parcel constructor, so an unparcelled node gets a new key
         * and starts with default UI state.
         */
        public static final Parcelable.Creator<OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel> CREATOR = new Parcelable.Creator<OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel>() {
            @Override
            public OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel createFromParcel(Parcel in) {
                return new OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel(in);
            }

            @Override
            public OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel[] newArray(int size) {
                return new OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel[size];
            }
        };

        @Override
        public Object getPreviousState() {
            // This model records no earlier state, so it always returns null.
            return null;
        }
    }
}
