/*
 * Builds a two-level filter tree of outlet alternative classifications, with groups at level 1 and
 * types at level 2 under a level-0 root. DataProvider fills bracketed placeholders in SQL
 * templates according to its two constructor values, runs the query through MainDbProvider, and
 * makeArray turns each cursor row into a value model. The value model holds the row columns plus
 * UI state (expanded, selected, parent id) and can travel through a Parcel or JSON. isChild
 * relates nodes by level alone.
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
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletAltClassificationMLMSFilterAdapter extends TreeAdapter<OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel>
{
    static class DataProvider implements IDataProvider<OutletAltClassificationValueModel>
    {
        /**
         * Group query: children counts each group's types, and positionorder 1 keeps real groups
         * ahead of the optional other-outlets row that [OTHER_OUTLETS] unions in with
         * positionorder 2. [ol_ids_scope] becomes a WHERE clause placed before the union, so it
         * filters only the real groups and never the appended row.
         */
        private static final String SQL_FETCH_ALT_CLASS_GROUP = "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name,"
                + "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, 1 level,"
                + "NULL AS parrent,1 positionorder FROM tblOutletAltGroups g [ol_ids_scope] [OTHER_OUTLETS]"
                 + " ORDER BY positionorder ASC, g.OAGroup_Name COLLATE LOCALIZED ASC";


        /**
         * Type query for one group. [GROUP] becomes the group id, and [ol_ids_scope] becomes an
         * AND clause, which is why it sits after the WHERE. Types are leaves with 0 children.
         */
        private static final String SQL_FETCH_ALT_CLASS_TYPE = "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children,"
                + "2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE t.OAGroup_Id = [GROUP] [ol_ids_scope]"
                + " ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";


        /**
         * Root node: children counts groups with Status other than 9 and a positive id. Replacing
         * [ALL_OUTLETS] with "UNION ALL SELECT 1,2" adds a row with id 1 and Status 2 that passes
         * both tests. For example, 3 counted groups give children = 4, matching the extra
         * other-outlets entry.
         */
        private static final String SQL_GET_ZERO_NODE = "SELECT 0 Id, '[name]' Name, count(*) children, 0 level, NULL AS parrent FROM" +
                " (SELECT OAGroup_Id,Status FROM tblOutletAltGroups [ALL_OUTLETS]) t WHERE t.Status <> 9 AND t.OAGroup_Id > 0 ";

        /**
         * Keeps only types linked to at least one outlet in [ol_ids]. The scope string is pasted
         * verbatim inside IN(...), so it has to be a SQL list such as 5,7,9.
         */
        private static final String SQL_ALT_TYPES_BY_OUTLETS = "AND t.OAType_Id IN(SELECT oat.OAType_Id FROM tblOutletAltClassificationLinks oacl " +
                "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = oacl.OAType_Id WHERE oacl.Ol_Id IN ([ol_ids]))";

        /**
         * Keeps only groups that own at least one type linked to one of the listed outlets.
         */
        private static final String SQL_ALT_GROUPS_BY_OUTLETS = "WHERE g.OAGroup_Id IN(SELECT oag.OAGroup_Id FROM tblOutletAltClassificationLinks oacl " +
                "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = oacl.OAType_Id INNER JOIN tblOutletAltGroups oag " +
                "ON oag.OAGroup_Id = oat.OAGroup_Id WHERE oacl.Ol_Id IN ([ol_ids]))";


        /**
         * Returns the type row (level 2) and its owning group row (level 1), both for [typeId].
         * Ordering by level puts the group before the type.
         */
        private static final String SQL_GET_PARENTS_TYPES = "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children,"
                + "\t2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE Id = [typeId]"
                + " UNION ALL SELECT g.OAGroup_Id Id, g.OAGroup_Name Name,"
                + "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id)children, 1 level, NULL AS parrent "
                + "FROM tblOutletAltGroups g WHERE g.OAGroup_Id IN(SELECT t.OAGroup_Id Id FROM\ttblOutletAltTypes t"
                + "\tWHERE t.OAType_Id = [typeId]) ORDER BY level, Name COLLATE LOCALIZED ASC";

        /**
         * When true, the group level gains an other-outlets row with id -2, and the root count
         * gains one.
         */
        private boolean mAddOthOut;
        /**
         * Outlet id list limiting groups and types; empty or null means no limit.
         */
        private String mOlIdsScope;

        public DataProvider(boolean addOther, String olIdsScope) {
            mAddOthOut = addOther;
            mOlIdsScope = olIdsScope;
        }

        @Override
        public List<OutletAltClassificationValueModel> getItems(OutletAltClassificationValueModel parent)
        {
            // Levels without a query (2 and above) yield null here, while getChildren returns an
            // empty list for the same case.
            String sql = getLevelQuery(parent);
            return TextUtils.isEmpty(sql) ? null : makeArray(sql);
        }

        @Override
        public List<OutletAltClassificationValueModel> getParents(OutletAltClassificationValueModel model)
        {
            List<OutletAltClassificationValueModel> result = new ArrayList<>();

            // Level 2 loads the group and the type from the database, and level 1 returns the
            // model itself. Level 0 returns a new node, and any other level gives an empty list.
            switch (model.level) {
                case 2:
                    return makeArray(SQL_GET_PARENTS_TYPES.replace("[typeId]", String.valueOf(model.id)));
                case 1:
                    result.add(model);
                    break;
                case 0:
                    // The new node keeps the default level 0, so getId returns "fakeId" for it.
                    OutletAltClassificationValueModel zeroNode = new OutletAltClassificationValueModel();
                    zeroNode.mFakeId = "fakeId";
                    result.add(zeroNode);
                    break;
            }
            return result;
        }

        @Override
        public List<OutletAltClassificationValueModel> getChildren(OutletAltClassificationValueModel model)
        {
            String sql = getLevelQuery(model);
            if (TextUtils.isEmpty(sql))
                return new ArrayList<>();
            return makeArray(sql);
        }

        @Override
        public OutletAltClassificationValueModel getZeroNode(int olId)
        {
            // The localized "all" label is pasted inside a quoted SQL string literal.
            String sql = SQL_GET_ZERO_NODE
                            .replace("[name]", CoreApplication.getContext().getString(R.string.c_svm_label_all));

            if (mAddOthOut) {
                sql = sql.replace("[ALL_OUTLETS]", "UNION ALL SELECT 1,2 ");
            } else {
                sql = sql.replace("[ALL_OUTLETS]", "");
            }

            // The count aggregate yields one row; a model is built from it, and null is returned
            // only if the cursor has no row.
            try(Cursor c = MainDbProvider.query(sql))
            {
                if (c.moveToNext())
                    return new OutletAltClassificationValueModel(c);
            }
            return null;
        }

        /**
         * Builds the child query for a node. Any level other than 0 or 1 gives an empty string,
         * which callers read as no query.
         */
        private String getLevelQuery(OutletAltClassificationValueModel model)
        {
            String res = "";
            switch (model.level)
            {
                case 0:
                    // The other-outlets row has id -2, zero children and positionorder 2. It
                    // therefore sorts after every real group whatever its localized name.
                    res = SQL_FETCH_ALT_CLASS_GROUP
                            .replace("[OTHER_OUTLETS]", mAddOthOut ?
                                    "UNION ALL SELECT -2 Id,'" + CoreApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets)
                                            + "' Name,0 children,1 level,NULL AS parrent,2 positionorder "
                                    : "");
                    if (!TextUtils.isEmpty(mOlIdsScope)) {
                        res = res.replace("[ol_ids_scope]", SQL_ALT_GROUPS_BY_OUTLETS.replace("[ol_ids]", mOlIdsScope));
                    } else {
                        res = res.replace("[ol_ids_scope]", "");
                    }
                    break;
                case 1:
                    // At level 1 the model's id is the group id whose types are wanted.
                    res = SQL_FETCH_ALT_CLASS_TYPE
                            .replace("[GROUP]", String.valueOf(model.id));
                    if (!TextUtils.isEmpty(mOlIdsScope)) {
                        res = res.replace("[ol_ids_scope]", SQL_ALT_TYPES_BY_OUTLETS.replace("[ol_ids]", mOlIdsScope));
                    } else {
                        res = res.replace("[ol_ids_scope]", "");
                    }
                    break;
            }

            return res;
        }
    }

    /**
     * Runs the query and maps rows in cursor order, giving an empty list when there are no rows.
     * try-with-resources closes the cursor even if mapping throws.
     */
    private static List<OutletAltClassificationValueModel> makeArray(String sql)
    {
        List<OutletAltClassificationValueModel> res = new ArrayList<>();

        try(Cursor c = MainDbProvider.query(sql))
        {
            while (c.moveToNext())
            {
                res.add(new OutletAltClassificationValueModel(c));
            }
        }
        return res;
    }

    public OutletAltClassificationMLMSFilterAdapter(Context context, boolean addOther, String olIdsScope)
    {
        // Both values are fixed for the adapter's lifetime because the provider stores them once.
        super(context, new DataProvider(addOther, olIdsScope));
    }


    public static class OutletAltClassificationValueModel implements ITLWValueModel
    {
        /**
         * A random per-instance key. clone copies it and equals requires it, so a clone equals its
         * source, but two models loaded separately for the same row do not.
         */
        private String mUniqueId = UUID.randomUUID().toString();

        /**
         * No constructor sets this; it is only assigned through setParentId.
         */
        public String mParentId;

        @Column(name = "Id")
        public int id;
        @Column(name = "Name")
        public String name;

        @Column(name = "children")
        public int childrenCount;
        @Column(name = "level")
        public int level;
        @Column(name = "parrent")
        public int parrent;

        public boolean mIsExpanded = false;
        public int mSelectedState;
        public String mFakeId;

        public OutletAltClassificationValueModel() {
        }

        /**
         * Reads by column alias, so every query feeding this must select Id, Name, children, level
         * and parrent.
         */
        public OutletAltClassificationValueModel(Cursor cursor)
        {
            id = cursor.getInt(cursor.getColumnIndex("Id"));
            name = cursor.getString(cursor.getColumnIndex("Name"));
            childrenCount = cursor.getInt(cursor.getColumnIndex("children"));
            level = cursor.getInt(cursor.getColumnIndex("level"));
            parrent = cursor.getInt(cursor.getColumnIndex("parrent"));
        }

        /**
         * Reads name, id, childrenCount and level in the same order writeToParcel writes them.
         * Other fields keep their defaults, and mUniqueId is newly generated.
         */
        public OutletAltClassificationValueModel(Parcel parcel)
        {
            name = parcel.readString();
            id = parcel.readInt();
            childrenCount = parcel.readInt();
            level = parcel.readInt();
        }

        @Override
        public String getId()
        {
            // The fake id is used only for a level-0 node that has one. Otherwise the numeric id
            // is used, so the other-outlets group gives "-2".
            return !TextUtils.isEmpty(mFakeId) && level == 0
                    ? mFakeId
                    : String.valueOf(id);
        }

        @Override
        public int getChildCount()
        {
            return childrenCount;
        }

        @Override
        public boolean hasParent() {
            // Only the level-0 root has no parent.
            return level > 0;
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
        public int getLevel()
        {
            return level;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public void setExpanded(boolean expand)
        {
            mIsExpanded = expand;
        }

        @Override
        public boolean canExpand() {
            // Leaves with zero children and nodes already expanded cannot expand.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null || !(obj instanceof OutletAltClassificationValueModel))
                return false;

            OutletAltClassificationValueModel model = (OutletAltClassificationValueModel)obj;

            // Equality needs both the shared unique key and the same row id.
            return this.mUniqueId.equals(model.mUniqueId) && this.id == model.id;
        }

        @Override
        public ITLWValueModel clone()
        {
            OutletAltClassificationValueModel model = new OutletAltClassificationValueModel();
            model.mUniqueId = this.mUniqueId;
            model.id = this.id;
            model.name = this.name;
            model.childrenCount = this.childrenCount;
            model.level = this.level;
            model.parrent = this.parrent;
            model.mParentId = this.mParentId;
            model.mIsExpanded = this.mIsExpanded;
            model.mSelectedState = this.mSelectedState;

            return model;
        }

        @Override
        public int getSelectedState()
        {
            return mSelectedState;
        }


        @Override
        public void setSelectedState(int state)
        {
            mSelectedState = state;
        }

        @Override
        public Object getPreviousState()
        {
            return null;
        }

        @Override
        public String getFilterTextValue()
        {
            return getName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must stay in step with the Parcel constructor, or fields will be read
         * into the wrong members.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeString(name);
            parcel.writeInt(id);
            parcel.writeInt(childrenCount);
            parcel.writeInt(level);
        }

        @Override
        public JSONObject getJsonValue() throws JSONException
        {
            JSONObject res = new JSONObject();
            // Keys match the column aliases and the keys parseModel reads back.
            res.put("Id", id);
            res.put("Name", name);
            res.put("children", childrenCount);
            res.put("level", level);
            res.put("parrent", parrent);
            return res;
        }

        @Override
        public FilterValueModel parseModel(JSONObject object)
        {
            // Missing keys fall back to optInt's 0 and optString's empty string. A null object
            // gives a default model at level 0.
            OutletAltClassificationValueModel model = new OutletAltClassificationValueModel();
            if (object != null)
            {
                model.id = object.optInt("Id");
                model.name = object.optString("Name");
                model.childrenCount = object.optInt("children");
                model.level = object.optInt("level");
                model.parrent = object.optInt("parrent");
            }
            return model;
        }

        public static final Parcelable.Creator<OutletAltClassificationValueModel> CREATOR = new Parcelable.Creator<OutletAltClassificationValueModel>() {
            @Override
            public OutletAltClassificationValueModel createFromParcel(Parcel parcel) {
                return new OutletAltClassificationValueModel(parcel);
            }

            @Override
            public OutletAltClassificationValueModel[] newArray(int i) {
                return new OutletAltClassificationValueModel[i];
            }
        };
    }

    @Override
    public boolean isChild(OutletAltClassificationValueModel child,
            OutletAltClassificationValueModel parent)
    {
        // Compares levels only, not parent ids, so any type (level 2) counts as a child of any
        // group (level 1).
        return child.getLevel() == parent.getLevel() + 1;
    }


}
