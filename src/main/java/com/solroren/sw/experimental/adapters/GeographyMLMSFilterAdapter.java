/*
 * Builds a tree filter over the geography rows of tblGeography. GeographyValueModel holds one row
 * (name, id, parent id, level, child count) and converts it to and from a cursor, a Parcel and
 * JSON, while DataProvider runs the SQL that fills each tree level. The adapter hands a new
 * DataProvider to TreeAdapter when it is built. getZeroNode picks the top of the tree, and
 * getChildren then branches on level: level 0 lists the level-1 rows, and deeper levels are
 * queried by ParentId. Expansion and selection state live on each model, are copied by clone, but
 * are never parceled or written to JSON.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree Adapter for Filter
 */
public class GeographyMLMSFilterAdapter extends TreeAdapter<GeographyMLMSFilterAdapter.GeographyValueModel> {
    /**
     * DataProvider keeps no fields, so every adapter getting its own instance costs only the
     * object.
     */
    public GeographyMLMSFilterAdapter(Context context) {
        super(context, new DataProvider());
    }

    public static class GeographyValueModel implements ITLWValueModel {
        /**
         * Defaults to creation time; only clone carries it over, so models rebuilt from a Parcel
         * or from JSON get a fresh value.
         */
        @Column(id = true)
        private long mId = System.currentTimeMillis();
        @Column(name = "GeographyName")
        private String mName;
        @Column(name = "GeographyId")
        private String mGuid;
        @Column(name = "ChildCount")
        private int mChildCount;
        @Column(name = "ParentId")
        private String mParentId;
        @Column(name = "Level")
        private int mLevel;
        /**
         * Not written by writeToParcel or getJsonValue, so after either round trip the selection
         * state is 0 and the node reads as collapsed.
         */
        public int mSelectedState;
        public boolean mIsExpanded = false;

        /**
         * Id given to the synthetic "all" node built by getZeroNode.
         */
        public static String FAKE_ID = "fakeId";

        public GeographyValueModel() {
        }


        /**
         * The cursor must sit on a row and expose the five columns selected by the DataProvider
         * queries; mId keeps its default.
         */
        public GeographyValueModel(Cursor c) {
            mGuid = c.getString(c.getColumnIndex("GeographyId"));
            mName = c.getString(c.getColumnIndex("GeographyName"));
            mParentId = c.getString(c.getColumnIndex("ParentId"));
            mLevel = c.getInt(c.getColumnIndex("Level"));
            mChildCount = c.getInt(c.getColumnIndex("ChildCount"));
        }

        /**
         * Must mirror writeToParcel: a three-string array (name, id, parent id) and then a two-int
         * array (child count, level). readStringArray and readIntArray need the preallocated
         * lengths to match the written ones.
         */
        private GeographyValueModel(Parcel dest) {
            final String[] stringDataArray = new String[3];
            dest.readStringArray(stringDataArray);
            mName = stringDataArray[0];
            mGuid = stringDataArray[1];
            mParentId = stringDataArray[2];
            final int[] intDataArray = new int[2];
            dest.readIntArray(intDataArray);
            mChildCount = intDataArray[0];
            mLevel = intDataArray[1];
        }

        @Override
        public String getId() {
            return mGuid;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // A row whose ParentId is SQL NULL has no parent. parseModel reads an absent ParentId
            // back as null too.
            return null != mParentId ? true : false;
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
            return mLevel;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void setExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
        }

        /**
         * True only for a collapsed node that has children; canCollapse looks at the expanded flag
         * alone.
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
        public ITLWValueModel clone() {
            GeographyValueModel clone = new GeographyValueModel();
            clone.mId = mId;
            clone.mName = mName;
            clone.mGuid = mGuid;
            clone.mParentId = mParentId;
            clone.mChildCount = mChildCount;
            clone.mLevel = mLevel;
            clone.mIsExpanded = mIsExpanded;
            clone.mSelectedState = mSelectedState;
            return clone;
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int value) {
            mSelectedState = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only id, name and parent id take part, so level, child count, expansion and selection
         * state never affect equality.
         */
        @Override
        public boolean equals(Object value) {
            boolean result = false;
            if (null != value && value instanceof GeographyValueModel) {
                GeographyValueModel geographyValue = (GeographyValueModel) value;
                if (TextUtils.equals(mGuid, geographyValue.mGuid) && TextUtils.equals(mName, geographyValue.mName)
                        && TextUtils.equals(mParentId, geographyValue.mParentId)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{mName, mGuid, mParentId});
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>() {
            @Override
            public GeographyValueModel createFromParcel(Parcel source) {
                return new GeographyValueModel(source);
            }

            @Override
            public GeographyValueModel[] newArray(int size) {
                return new GeographyValueModel[size];
            }
        };

        /**
         * JSONObject.put with a null value stores no key, so a root's null ParentId is simply
         * absent from the output.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("GeographyName", mName);
            result.put("GeographyId", mGuid);
            result.put("ParentId", mParentId);
            result.put("ChildCount", mChildCount);
            result.put("Level", mLevel);
            return result;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            // Absent keys become "" or 0, except ParentId, which stays null. A null jsonObject
            // yields a model whose fields are all null or zero.
            GeographyValueModel model = new GeographyValueModel();
            if (null != jsonObject) {
                model.mName = jsonObject.optString("GeographyName");
                model.mGuid = jsonObject.optString("GeographyId");
                // isNull is true both for a missing key and for JSONObject.NULL, which keeps a
                // root's parent null after the JSON round trip instead of turning it into "".
                model.mParentId = jsonObject.isNull("ParentId") ? null : jsonObject.optString("ParentId");
                model.mChildCount = jsonObject.optInt("ChildCount");
                model.mLevel = jsonObject.optInt("Level");
            }
            return model;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public Object getPreviousState() {
            return null;
        }
    }

    static class DataProvider implements IDataProvider<GeographyValueModel> {

        /**
         * Every level-1 row, including childless ones, each with a correlated count of rows that
         * name it as parent, sorted by name.
         */
        private static final String SQL_CMD_GEOGRAPHY_CHILD_FIRST_SQL = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId," +
                " g1.Level, (SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount" +
                " FROM tblGeography g1" +
                " WHERE g1.Level=1" +
                " ORDER BY g1.GeographyName";
        /**
         * "[parentId]" is replaced with an escaped id before the query runs.
         */
        private static final String SQL_CMD_GEOGRAPHY_CHILDS_SQL = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId," +
                " g1.Level, (SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount" +
                " FROM tblGeography g1" +
                " WHERE g1.ParentId = '[parentId]'" +
                " ORDER BY g1.GeographyName";
        /**
         * The inner join keeps only level-1 rows that have at least one child, and the count over
         * the joined rows gives that child count; the result is not sorted.
         */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId," +
                " g1.Level, count(g2.GeographyId) ChildCount" +
                " FROM tblGeography g1"
                + " INNER JOIN tblGeography g2 ON g1.GeographyId = g2.ParentId" +
                " WHERE  g1.Level=1" +
                " GROUP BY g1.GeographyId";

        /**
         * The item is ignored, so every call returns the same level-1 roots that have children.
         */
        @Override
        public List<GeographyValueModel> getParents(GeographyValueModel item) {
            List<GeographyValueModel> result = new ArrayList<>();
            String query = SQL_CMD_GEOGRAPHY_ROOTS;
            makeArray(result, query);
            return result;
        }

        @Override
        public List<GeographyValueModel> getChildren(GeographyValueModel item) {
            List<GeographyValueModel> result = new ArrayList<>();
            String query;
            // Level 0 is the synthetic "all" node, or any level-0 model, and lists all level-1
            // rows; any other level lists the rows whose ParentId equals this item's id.
            switch (item.mLevel) {
                case 0:
                    query = SQL_CMD_GEOGRAPHY_CHILD_FIRST_SQL;
                    break;
                default:
                    query = SQL_CMD_GEOGRAPHY_CHILDS_SQL;
                    // escape quotes for the SQL string literal
                    query = query.replace("[parentId]", item.getId().replace("'", "''"));
                    break;
            }

            makeArray(result, query);
            return result;
        }

        @Override
        public GeographyValueModel getZeroNode(int childCount) {
            // The childCount argument is not used; the result depends only on the roots query.
            DbCollection<GeographyValueModel> models = new DbCollection<GeographyValueModel>(GeographyValueModel.class,
                    DbBase.open(SQL_CMD_GEOGRAPHY_ROOTS));
            GeographyValueModel result = models.getItem(0);
            // With exactly one root, that root is the top node. With more than one root, or with
            // no item at index 0, a level-0 "all" node is made. For example, three roots give the
            // fake node a child count of 3.
            if (null == result || models.getCount() > 1) {
                result = new GeographyValueModel();
                result.mGuid = GeographyValueModel.FAKE_ID;
                result.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
                result.mLevel = 0;
                result.mChildCount = models.getCount();
            }
            return result;
        }

        /**
         * Hands back an open cursor over the parent's children; the caller owns it and must close
         * it.
         */
        @Override
        public Cursor getQuery(GeographyValueModel parent) {
            String sqlQuery = getSqlCmdChilds(parent.mGuid);
            return DbBase.open(sqlQuery);
        }

        /**
         * Appends one model per row in cursor order; a null cursor or an empty result leaves the
         * list unchanged.
         */
        private void makeArray(List<GeographyValueModel> array, String query) {
            Cursor c = DbBase.open(query);
            if (null != c && c.moveToFirst()) {
                do {
                    array.add(new GeographyValueModel(c));
                }
                while (c.moveToNext());
                c.close();
            }
        }

        /**
         * Same substitution and quote doubling as in getChildren; parentId must not be null.
         */
        private String getSqlCmdChilds(String parentId) {
            String sql = SQL_CMD_GEOGRAPHY_CHILDS_SQL;
            // escape quotes for the SQL string literal
            sql = sql.replace("[parentId]", parentId.replace("'", "''"));
            return sql;
        }
    }
}
