/*
 * Supplies a geography tree from tblGeography to the multi-level filter list, where each node
 * names its parent by ParentId. DataProvider loads one level at a time: either the roots, meaning
 * rows whose ParentId matches no existing node, or the children of a given GUID. When outlets are
 * limited, it also keeps only nodes whose subtree holds an outlet listed in tmpOutletsIds. Rows
 * become GeographyValueModel objects, which move between screens as Parcels and are stored as
 * JSON. The zero node is either the single root or a synthetic "all" node, built once and cached
 * by the provider.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.GeographyValueEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeographyFiltersMultiLevelAdapter extends MLAdapter<GeographyFiltersMultiLevelAdapter.GeographyValueModel>
{
    public GeographyFiltersMultiLevelAdapter(Context context, boolean isLimitedOutlets)
    {
        super(context, new DataProvider(isLimitedOutlets));
    }

    public GeographyValueModel getZeroNode()
    {
        return mDataProvider.getZeroNode();
    }

    @Override
    protected void bindView(View view, int position)
    {
        ((MLAdapter.ViewHolder)view.getTag()).mValue.setText(getItem(position).mName);
        // The label is set from the model's name before the base class does the rest of the
        // binding.
        super.bindView(view, position);
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is the model's creation time in milliseconds, not a database key.
        return getItem(position).mId;
    }

    public static class GeographyValueModel implements IMLWValueModel{

        private String mName;
        private String mGuid;
        private String mParentId;
        private int mChildCount;
        /**
         * Every constructor chains to the no-argument one, so this is always set from
         * System.currentTimeMillis().
         */
        public final long mId;
		private int mLevel;
        
        public GeographyValueModel() {
            mId = System.currentTimeMillis();
        }
        
        public GeographyValueModel(GeographyValueEntity geographyValueEntity) {
            this();
            mName = geographyValueEntity.mName;
            mGuid = geographyValueEntity.mGuid;
            mParentId = geographyValueEntity.mParentId;
            mChildCount = geographyValueEntity.mChildCount;
			mLevel = geographyValueEntity.mLevel;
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
            // Roots come from getFirstLevelQuery with ParentId selected as null, so they report no
            // parent.
            return mParentId != null;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings and ints go as two fixed-size arrays, which the Parcel constructor reads
            // back in the same order and sizes; the two must change together.
            dest.writeStringArray(new String[] { mName, mGuid, mParentId });
            dest.writeIntArray(new int[] { mChildCount, mLevel });
        }


        @Override
        public JSONObject getJsonValue() throws JSONException {
            // The keys here are the ones parseModel reads back.
            JSONObject obj = new JSONObject();
            obj.put("GeographyName", mName);
            obj.put("GeographyId", mGuid);
            obj.put("ParentId", mParentId);
            obj.put("ChildCount", mChildCount);
			obj.put("Level", mLevel);

            return obj;
        }


        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            GeographyValueModel model = new GeographyValueModel();
            // A null object yields an empty model that still has a fresh time-based id.
            if (jsonObject != null) {
                model.mName = jsonObject.optString("GeographyName");
                model.mGuid = jsonObject.optString("GeographyId");
                // JSONObject.put with a null value removes the key, and optString returns an empty
                // string for a missing key. A null name therefore comes back as an empty string; a
                // missing or null ParentId is read back as null, so a root keeps no parent.
                model.mParentId = jsonObject.isNull("ParentId") ? null : jsonObject.optString("ParentId");
                model.mChildCount = jsonObject.optInt("ChildCount");
				model.mLevel = jsonObject.optInt("Level");
            }
            return model;
        }

        private GeographyValueModel(Parcel source) {
            this();
            // These array lengths must equal the ones written in writeToParcel.
            String[] stringItems = new String[3];
            source.readStringArray(stringItems);
            mName = stringItems[0];
            mGuid = stringItems[1];
            mParentId = stringItems[2];

            int[] intItems = new int[2];
            source.readIntArray(intItems);
            mChildCount = intItems[0];
            mLevel = intItems[1];
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>() {

            public GeographyValueModel createFromParcel(Parcel source) {
                return new GeographyValueModel(source);
            }

            public GeographyValueModel[] newArray(int size) {
                return new GeographyValueModel[size];
            }

        };
    }
    
    static class DataProvider implements IDataProvider<GeographyValueModel> {

		/**
		 * Cached zero node: null until the first getZeroNode call, then reused for the provider's
		 * lifetime.
		 */
		private GeographyValueModel geographyValueModel;
		private boolean mIsLimitedOutlets;

        public DataProvider(boolean isLimitedOutlets) {
            mIsLimitedOutlets = isLimitedOutlets;
        }

        private static List<GeographyValueModel> loadList(String sql) {
            return FiltersDao.get().getGeographyValueModels(sql).asList(GeographyValueModel::new);
        }

        private final static String SQL_CMD_GEOGRAPHY = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId, g1.Level, "
                + "(SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount "
                + "FROM tblGeography g1 "
                + "WHERE [condition] [ol_ids_condition] "
                + "ORDER BY g1.GeographyName";

        /**
         * The subquery yields 1 when some geography whose TreeNodeHierarchy starts with the node's
         * own (the node itself or a descendant) is the geography of an outlet in tmpOutletsIds,
         * and NULL otherwise, so the AND drops nodes without such an outlet. [outletGeoTable] must
         * be replaced before use.
         */
        private final static String SQL_CMD_GEOGRAPHY_BY_OUTLETS =
                "AND (SELECT 1 FROM tblGeography g WHERE g.TreeNodeHierarchy LIKE g1.TreeNodeHierarchy||'%' AND g.GeographyId IN " +
                "(SELECT DISTINCT o.GeographyId FROM [outletGeoTable] o, tmpOutletsIds i WHERE o.Ol_id=i.OL_Id))";

        private String getOutletGeoTable() {
            // Outlet geographies come from the territories table when the preference is on,
            // otherwise from the outlets table.
            return Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()
                    ? "tblGeographyTerritories"
                    : "tblOutlets";
        }

        @Override
        public List<GeographyFiltersMultiLevelAdapter.GeographyValueModel> getParents(GeographyValueModel value)
        {
            return null;
        }

        @Override
        public List<GeographyValueModel> getItems(GeographyValueModel value) {
            String sql;
            // A level-0 value, such as the synthetic zero node, lists the roots. Any other value
            // lists rows whose ParentId equals its GUID, which is quoted as an SQL string literal.
            if (value.mLevel == 0)
                 sql = getFirstLevelQuery();
            else
                 sql = SQL_CMD_GEOGRAPHY
                         .replace("[condition]", String.format(Locale.UK, "g1.ParentId = '%s'", value.mGuid));

            // Replaced in both branches, so no placeholder reaches the database; without the limit
            // it becomes an empty string.
            sql = sql.replace("[ol_ids_condition]", (mIsLimitedOutlets)
                    ? SQL_CMD_GEOGRAPHY_BY_OUTLETS.replace("[outletGeoTable]", getOutletGeoTable())
                    : "");

            return loadList(sql);
        }

        @Override
        public GeographyValueModel getZeroNode()
        {
            if (geographyValueModel == null)
            {
                String sqlLevel0 = getFirstLevelQuery()
                        .replace("[ol_ids_condition]", (mIsLimitedOutlets)
                                ? SQL_CMD_GEOGRAPHY_BY_OUTLETS.replace("[outletGeoTable]", getOutletGeoTable())
                                : "");

                List<GeographyValueModel> level0 = loadList(sqlLevel0);
                // With exactly one root, that root is the zero node. Otherwise, for example with 3
                // roots, a synthetic node is built with GUID "fakeId", level 0 and child count 3.
                // Its level 0 makes getItems list those 3 roots beneath it. With no roots, its
                // child count is 0.
                if (level0.size() != 1)
                {
                    geographyValueModel = new GeographyValueModel();
                    geographyValueModel.mGuid = "fakeId";
                    geographyValueModel.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                    geographyValueModel.mLevel = 0;
                    geographyValueModel.mChildCount = level0.size();
                }
                else
                    geographyValueModel = level0.get(0);
            }
            return geographyValueModel;
        }


        private String getFirstLevelQuery()
        {
            // Only the select column is turned into null ParentId, because it is the only
            // occurrence of g1.ParentId followed by a comma. The root condition itself still
            // compares the real ParentId column.
            return SQL_CMD_GEOGRAPHY
                    .replace("[condition]", "NOT EXISTS(SELECT 1 FROM tblGeography p WHERE p.GeographyId=g1.ParentId)")
                    .replace("g1.ParentId,", "null ParentId,");
        }

    }
}
