/*
 * Supplies a geography tree for an Android toolbar filter. A provider builds SQL over
 * tblGeography, runs it through MainDbProvider and turns each cursor row into a
 * GeographyValueModel. The tree covers geographies linked to outlets, or to territories when that
 * preference is on, optionally only for outlets in an id scope, plus every ancestor a recursive
 * query finds. The adapter asks once for a zero node, then expands nodes through getChildren,
 * whose query depends on whether the node's level is 0. Value models hold expand and selection
 * state, and go to and from Parcel and JSON with matching field orders and keys.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree adapter whose data comes entirely from the nested DataProvider, with nodes typed as
 * GeographyValueModel.
 */
public class GeographyMLMSFilterAdapter extends TreeAdapter<GeographyMLMSFilterAdapter.GeographyValueModel> {

    /**
     * The scope string is kept by the provider and pasted into every scoped query as the body of
     * an IN list, so it must already be a comma-separated list of outlet ids in SQL form, or empty
     * for no outlet restriction.
     */
    public GeographyMLMSFilterAdapter(Context context, String olIdsScope) {
        super(context, new DataProvider(olIdsScope));
    }

    static class DataProvider implements IDataProvider<GeographyValueModel> {

        /**
         * The CTE geo starts from geographies joined to the outlet table and walks up ParentId to
         * collect all ancestors, and geoScope removes duplicates. Roots are in-scope rows whose
         * parent is not in tblGeography, with ParentID forced to null and Level fixed at 1;
         * ChildCount counts only in-scope children.
         */
        private final static String SQL_CMD_GEOGRAPHY_ROOTS =
                "WITH geo AS (SELECT DISTINCT g.GeographyId, g.ParentId FROM [outletGeoTable] WHERE [outletFilter] "
                        + "UNION ALL SELECT g.GeographyId, g.ParentId FROM tblGeography g, geo r WHERE g.GeographyId=r.ParentId )"
                        + ", geoScope AS (SELECT DISTINCT * FROM geo)"
                        + "SELECT g.GeographyId,null ParentID,(SELECT count(*) FROM geoScope gs WHERE gs.ParentId=g.GeographyId) ChildCount,g.GeographyName,1 Level "
                        + "FROM tblGeography g, geoScope s "
                        + "WHERE NOT EXISTS(SELECT 1 FROM tblGeography p WHERE p.GeographyId=g.ParentId) "
                        + "AND g.GeographyId=s.GeographyId "
                        + "ORDER BY g.GeographyName COLLATE LOCALIZED";

        /**
         * Level is made relative to the topmost ancestor whose TreeNodeHierarchy is a prefix of
         * the row's: with g.Level 5 and that ancestor at Level 3, the result is 5-(3-1)=3, so the
         * top is always level 1, matching the roots query.
         */
        private final static String SQL_CMD_GEOGRAPHY_CHILDREN =
                "WITH geo AS (SELECT DISTINCT g.GeographyId, g.ParentId FROM [outletGeoTable] WHERE [outletFilter] "
                        + "UNION ALL SELECT g.GeographyId, g.ParentId FROM tblGeography g, geo r WHERE g.GeographyId=r.ParentId )"
                        + ", geoScope AS (SELECT DISTINCT * FROM geo)"
                        + "SELECT g.GeographyId,p.GeographyId ParentID,(SELECT count(*) FROM geoScope gs WHERE gs.ParentId=g.GeographyId) ChildCount,g.GeographyName,g.Level-(SELECT min(gp.Level)-1 FROM tblGeography gp WHERE g.TreeNodeHierarchy LIKE gp.TreeNodeHierarchy||'%') Level "
                        + "FROM tblGeography g, geoScope s LEFT JOIN tblGeography p ON g.ParentID=p.GeographyId "
                        + "WHERE g.ParentId='[parentId]' "
                        + "AND g.GeographyId=s.GeographyId "
                        + "ORDER BY g.GeographyName COLLATE LOCALIZED";

        /**
         * Returns the given geography and every row whose TreeNodeHierarchy starts with its
         * hierarchy, ordered by Level. This query ignores the outlet scope, so ChildCount here
         * counts all children in tblGeography.
         */
        private final static String SQL_CMD_GEOGRAPHY_PARENTS =
                "SELECT gp.GeographyId,pp.GeographyId ParentID,(SELECT count(*) FROM tblGeography gs WHERE gs.ParentId=gp.GeographyId) ChildCount,gp.GeographyName,gp.Level-(SELECT min(p.Level)-1 FROM tblGeography p WHERE gp.TreeNodeHierarchy LIKE p.TreeNodeHierarchy||'%') Level "
                        + "FROM tblGeography g, tblGeography gp "
                        + "LEFT JOIN tblGeography pp ON gp.ParentID=pp.GeographyId "
                        + "WHERE g.GeographyId='[geographyId]' "
                        + "AND gp.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' "
                        + "ORDER BY gp.Level";

        private String mOlIdsScope;
        /**
         * Cached zero node, built on the first getZeroNode call and reused for the life of this
         * provider.
         */
        private GeographyValueModel mGeographyValueModel;

        public DataProvider(String olIdsScope) {
            mOlIdsScope = olIdsScope;
        }

        /**
         * Both table lists alias the joined table as o, so the filter text can always refer to
         * o.GeographyId and Ol_id.
         */
        private String getOutletGeoTable() {
            return Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get() ?
                    "tblGeographyTerritories o, tblGeography g " : "tblOutlets o, tblGeography g ";
        }

        @Override
        public List<GeographyValueModel> getParents(GeographyValueModel item) {
            // A node with no parent gets a one-item list holding a bare placeholder with id
            // "fakeId" and no name, instead of a query.
            if (item.getParentId() == null) {
                List<GeographyValueModel> result = new ArrayList<>();
                GeographyValueModel outZeroLevel = new GeographyValueModel();
                outZeroLevel.mGuid = "fakeId";
                result.add(outZeroLevel);
                return result;
            }
            // The id goes inside quotes in the SQL, so its single quotes are doubled first.
            String sqlCmd = SQL_CMD_GEOGRAPHY_PARENTS.replace("[geographyId]", escapeSqlLiteral(item.getId()));
            return makeArray(sqlCmd);
        }

        /**
         * Turns O'Brien into O''Brien, which SQLite reads back as a single quote inside a quoted
         * literal.
         */
        private static String escapeSqlLiteral(String value) {
            return value.replace("'", "''");
        }

        @Override
        public List<GeographyValueModel> getChildren(GeographyValueModel item) {
            // Level 0 belongs only to the synthetic "all" node, whose children are the roots; any
            // other node lists its own in-scope children.
            String sqlCmd = (item.mLevel == 0) ? SQL_CMD_GEOGRAPHY_ROOTS : SQL_CMD_GEOGRAPHY_CHILDREN;
            sqlCmd = sqlCmd.replace("[outletGeoTable]", getOutletGeoTable())
                    .replace("[outletFilter]", TextUtils.isEmpty(mOlIdsScope) ?
                            "o.GeographyId = g.GeographyId " : " Ol_id IN (" + mOlIdsScope + ") AND o.GeographyId = g.GeographyId ");
            // The roots query has no parentId placeholder, so only the children query gets the id.
            if (item.mLevel != 0) {
                sqlCmd = sqlCmd.replace("[parentId]", escapeSqlLiteral(item.getId()));
            }
            return makeArray(sqlCmd);
        }

        @Override
        public GeographyValueModel getZeroNode(int nodeLevel) {
            // With three roots the zero node is a synthetic node of level 0 and child count 3, and
            // expanding it runs the roots query again. With one root, that root (level 1) is the
            // zero node and expanding it runs the children query for its id.
            if (mGeographyValueModel == null) {
                List<GeographyValueModel> array = makeArray(SQL_CMD_GEOGRAPHY_ROOTS
                        .replace("[outletGeoTable]", getOutletGeoTable())
                        .replace("[outletFilter]", TextUtils.isEmpty(mOlIdsScope) ?
                                "o.GeographyId = g.GeographyId " : " Ol_id IN (" + mOlIdsScope + ") AND o.GeographyId = g.GeographyId "));
                // A single root becomes the zero node; otherwise a synthetic "all" node groups the roots
                if (array.size() != 1) {
                    // The placeholder id "fakeId" is the same one getParents uses for a node
                    // without a parent.
                    GeographyValueModel outZeroLevel = new GeographyValueModel();
                    outZeroLevel.mGuid = "fakeId";
                    outZeroLevel.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                    outZeroLevel.mLevel = 0;
                    // With no roots at all this is 0, so canExpand returns false for the synthetic
                    // node.
                    outZeroLevel.mChildCount = array.size();
                    mGeographyValueModel = outZeroLevel;
                } else {
                    mGeographyValueModel = array.get(0);
                }
            }
            return mGeographyValueModel;
        }

        @Override
        public List<GeographyValueModel> getItems(GeographyValueModel parent) {
            // Children are looked up by the parent's GeographyId; the parent's level is not
            // consulted here.
            return makeArray(getSqlCmdChilds(parent.mGuid));
        }

        /**
         * Fills the table placeholder, replaces the outlet filter with an empty string rather than
         * the scope clause used in getChildren, and quotes the parent id.
         */
        private String getSqlCmdChilds(String prentId) {
            return SQL_CMD_GEOGRAPHY_CHILDREN
                    .replace("[outletGeoTable]", getOutletGeoTable())
                    .replace("[outletFilter]", "")
                    .replace("[parentId]", escapeSqlLiteral(prentId));
        }
    }

    private static List<GeographyValueModel> makeArray(String sqlCommand) {
        List<GeographyValueModel> result = new ArrayList<>();
        // Try-with-resources closes the cursor even if a row fails to convert; rows are added in
        // cursor order, so the query's ORDER BY decides the list order.
        try (Cursor cursor = MainDbProvider.query(sqlCommand)) {
            while (cursor.moveToNext())
                result.add(new GeographyValueModel(cursor));
        }
        return result;
    }

    public static class GeographyValueModel implements ITLWValueModel {

        /**
         * Defaults to the creation time in milliseconds; only clone copies it, so objects rebuilt
         * from a cursor, Parcel or JSON each get a fresh value.
         */
        @Column(id = true)
        private long mId = System.currentTimeMillis();

        @Column(name = "GeographyId")
        private String mGuid;

        @Column(name = "ParentId")
        private String mParentId;

        @Column(name = "ChildCount")
        private int mChildCount;

        @Column(name = "Level")
        private int mLevel;

        @Column(name = "GeographyName")
        private String mName;

        /**
         * Expand and selection state are UI state only: they are not written to a Parcel or JSON,
         * and a rebuilt model starts with false and 0.
         */
        public boolean mIsExpanded = false;
        public int mSelectedState;

        public GeographyValueModel() {
        }

        /**
         * The queries alias the parent column as ParentID; the child count and level come from
         * computed columns, not from tblGeography.
         */
        public GeographyValueModel(Cursor cursor) {
            mGuid = cursor.getString(cursor.getColumnIndex("GeographyId"));
            mName = cursor.getString(cursor.getColumnIndex("GeographyName"));
            mParentId = cursor.getString(cursor.getColumnIndex("ParentID"));
            mLevel = cursor.getInt(cursor.getColumnIndex("Level"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
        }

        /**
         * Must read in the same order and with the same array lengths writeToParcel writes: three
         * strings (name, id, parent id), then two ints (child count, level).
         */
        private GeographyValueModel(Parcel source) {
            String[] str = new String[3];
            source.readStringArray(str);
            mName = str[0];
            mGuid = str[1];
            mParentId = str[2];

            int[] num = new int[2];
            source.readIntArray(num);
            mChildCount = num[0];
            mLevel = num[1];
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
            // Roots from the roots query carry a null ParentID, so they report no parent.
            return mParentId == null ? false : true;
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
        public String getFilterTextValue() {
            return getName();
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

        @Override
        public boolean canExpand() {
            // A node can be expanded only while it has children and is not yet expanded;
            // collapsing depends on the expanded flag alone.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        /**
         * Copies every field including mId, expand and selection state, so the copy is equal to
         * the source and keeps its identity column value.
         */
        @Override
        public ITLWValueModel clone() {
            GeographyValueModel cloned = new GeographyValueModel();
            cloned.mId = mId;
            cloned.mName = mName;
            cloned.mGuid = mGuid;
            cloned.mParentId = mParentId;
            cloned.mChildCount = mChildCount;
            cloned.mLevel = mLevel;
            cloned.mIsExpanded = mIsExpanded;
            cloned.mSelectedState = mSelectedState;
            return cloned;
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
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof GeographyValueModel))
                return false;

            GeographyValueModel objCasted = (GeographyValueModel) obj;
            // Two models are equal when id, name and parent id match; level, child count, expand
            // and selection state are ignored.
            return TextUtils.equals(mGuid, objCasted.mGuid) && TextUtils.equals(mName, objCasted.mName)
                    && TextUtils.equals(mParentId, objCasted.mParentId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of both arrays here is the contract the Parcel constructor reads back.
            dest.writeStringArray(new String[]{mName, mGuid, mParentId});
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            // Keys match the column names parseModel reads, so a model can be stored and restored;
            // expand and selection state are not included.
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
            GeographyMLMSFilterAdapter.GeographyValueModel storedModel = new GeographyMLMSFilterAdapter.GeographyValueModel();
            // A null object yields an empty model. Missing keys come back as "" or 0, except that a
            // missing or null parent id is read back as null, so a root keeps no parent.
            if (jsonObject != null) {
                storedModel.mName = jsonObject.optString("GeographyName");
                storedModel.mGuid = jsonObject.optString("GeographyId");
                storedModel.mParentId = jsonObject.isNull("ParentId") ? null : jsonObject.optString("ParentId");
                storedModel.mChildCount = jsonObject.optInt("ChildCount");
                storedModel.mLevel = jsonObject.optInt("Level");
            }
            return storedModel;
        }

        /**
         * Android's Parcelable mechanism finds this static CREATOR to rebuild models through the
         * private Parcel constructor.
         */
        public static final Parcelable.Creator<GeographyValueModel> CREATOR =
                new Parcelable.Creator<GeographyValueModel>() {
                    public GeographyValueModel createFromParcel(Parcel in) {
                        return new GeographyValueModel(in);
                    }

                    public GeographyValueModel[] newArray(int size) {
                        return new GeographyValueModel[size];
                    }
                };
    }
}
