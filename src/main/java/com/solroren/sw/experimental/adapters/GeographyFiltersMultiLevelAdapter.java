/*
 * Multi-level list adapter for choosing a node of the geography tree stored in tblGeography.
 * GeographyValueModel holds one node: DbCollection fills its annotated fields from query columns,
 * and the model can be saved and restored through a Parcel or through JSON. DataProvider supplies
 * the rows for each level: a node at level 0 yields the level-1 roots, and any other node yields
 * its direct children, each row carrying a computed ChildCount. getZeroNode picks the starting
 * node, which is the single root that has children, or a synthetic All node when there are none or
 * several.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeographyFiltersMultiLevelAdapter extends MLAdapter<GeographyFiltersMultiLevelAdapter.GeographyValueModel>
{
    public GeographyFiltersMultiLevelAdapter(Context context)
    {
        // getZeroNode later reaches this provider through the inherited mDataProvider.
        super(context, new DataProvider());
    }

    /**
     * Provide root node as a zero node of geography tree
     */
    public GeographyValueModel getZeroNode()
    {
       return mDataProvider.getZeroNode();
    }

    @Override
    protected void bindView(View view, int position)
    {
        // Expects the view's tag to hold the ViewHolder; the base bindView runs after the name is
        // set.
        ViewHolder holder = (ViewHolder) view.getTag();
        GeographyValueModel valueModel = getItem(position);
        holder.mValue.setText(valueModel.getName());
        super.bindView(view, position);
    }

    /** Geography filter value model */
    public static class GeographyValueModel implements IMLWValueModel
    {
        /**
         * These column names match the aliases in DataProvider's queries, including the computed
         * ChildCount.
         */
        @Column(name = "GeographyName")
        private String mName;

        @Column(name = "GeographyId")
        private String mGuid;

        @Column(name = "ParentId")
        private String mParentId;

        @Column(name = "ChildCount")
        private int mChildCount = 0;

        @Column(name = "Level")
        private int mLevel = 0;

        /** Item ID */
        @Column(id = true)
        private long mId = System.currentTimeMillis();

        public GeographyValueModel()
        {
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes three strings and then two ints, and the Parcel constructor must read them
            // back in the same order and counts; mId is not written, so a restored model gets a
            // fresh timestamp id.
            String[] strArray = new String[] {mName, mGuid, mParentId};
            dest.writeStringArray(strArray);
            int[] intArr = new int[] {mChildCount, mLevel};
            dest.writeIntArray(intArr);
        }

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>()
        {
            @Override
            public GeographyValueModel createFromParcel(Parcel in)
            {
                return new GeographyValueModel(in);
            }

            @Override
            public GeographyValueModel[] newArray(int size)
            {
                return new GeographyValueModel[size];
            }
        };

        private GeographyValueModel(Parcel in)
        {
            // Array sizes 3 and 2 must equal the lengths written by writeToParcel.
            String[] myStr = new String[3];
            in.readStringArray(myStr);
            mName = myStr[0];
            mGuid = myStr[1];
            mParentId = myStr[2];

            int[] myInt = new int[2];
            in.readIntArray(myInt);
            mChildCount = myInt[0];
            mLevel = myInt[1];
        }

        @Override
        public String getFilterTextValue()
        {
            return getName();
        }

        @Override
        public String getId()
        {
            return mGuid;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public int getChildCount()
        {
            return mChildCount;
        }

        @Override
        public boolean hasParent()
        {
            // The synthetic All node from getZeroNode never sets mParentId, so it reports no
            // parent.
            return mParentId != null;
        }

        @Override
        public String getSQL()
        {
            return null;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException
        {
            // The keys match the @Column names, so parseModel can read the same object back.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("GeographyName", mName);
            jsonObject.put("GeographyId", mGuid);
            jsonObject.put("ParentId", mParentId);
            jsonObject.put("ChildCount", mChildCount);
            jsonObject.put("Level", mLevel);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json)
        {
            // JSONObject.put with a null value removes the key, and optString returns "" for a
            // missing key. A missing or null parent id is therefore read back as null, so hasParent
            // stays false for a root. mId is not restored.
            GeographyValueModel retVal = new GeographyValueModel();
            if (json != null)
            {
                retVal.mName = json.optString("GeographyName");
                retVal.mGuid = json.optString("GeographyId");
                retVal.mParentId = json.isNull("ParentId") ? null : json.optString("ParentId");
                retVal.mChildCount = json.optInt("ChildCount");
                retVal.mLevel = json.optInt("Level");
            }
            return retVal;
        }

        @Override
        public Object getPreviousState()
        {
            return null;
        }
    }

    /** Data provider for the geography tree */
    static class DataProvider implements IDataProvider<GeographyValueModel>
    {
        @Override
        public List<GeographyValueModel> getParrents(GeographyValueModel itemModel)
        {
            return null;
        }

        @Override
        public Cursor getQuery(GeographyValueModel filter)
        {
            String sql;
            // The All node, and a parsed model with no Level, have level 0 and get the root list;
            // a real root with Level 1 gets its children instead.
            switch (filter.mLevel)
            {
                case 0:
                {
                    sql = getSqlFirst();
                    break;
                }
                default:
                {
                    sql = getSqlCmdChilds(filter.mGuid);
                    break;
                }
            }
            return  DbBase.open(sql);
        }

        @Override
        public GeographyValueModel getZeroNode()
        {
            // This query uses an INNER JOIN, so only level-1 nodes with at least one child are
            // returned, unlike getSqlFirst, which lists every level-1 node.
            DbCollection<GeographyValueModel> collection = new DbCollection<>(GeographyValueModel.class, DbBase.open(SQL_CMD_GEOGRAPHY_ROOTS));
            GeographyValueModel model = collection.getItem(0);
            // For example, three roots with children give an All node with mChildCount 3, while
            // exactly one gives that root itself, whose level of 1 makes getQuery list its
            // children.
            if ((model == null) || (collection.getCount() > 1))
            {    /* No root or more than one root - use a fake top node named All */
                model = new GeographyValueModel();
                model.mGuid = "fakeId";
                model.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
                model.mLevel = 0;
                model.mChildCount = collection.getCount();
            }
            return model;
        }

        /*
        *  Roots of the geography tree that have children
        * */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId, g1.Level, " +
                "count(g2.GeographyId) ChildCount FROM tblGeography g1 " +
                "INNER JOIN tblGeography g2 ON g1.GeographyId = g2.ParentId " +
                "WHERE  g1.Level=1 GROUP BY g1.GeographyId";

        /**
         * ChildCount comes from a correlated subquery here, so a node with no children gets 0
         * instead of being dropped; rows are sorted by name.
         */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS_SQL =
                "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId, g1.Level, " +
                "(SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount " +
                "FROM tblGeography g1 WHERE g1.Level=1 ORDER BY g1.GeographyName";

        private String getSqlFirst()
        {
            return  SQL_CMD_GEOGRAPHY_ROOTS_SQL;
        }

        /* Constant Strings for getSqlCmdChids(..) */
        private static final String SQL_CMD_GEOGRAPHY_CHILDS_SQL = "SELECT g1.GeographyId, g1.GeographyName, g1.ParentId, " +
                "g1.Level, (SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount " +
                "FROM tblGeography g1 WHERE g1.ParentId = '[parentId]' ORDER BY g1.GeographyName";

        /**
         * For example, an id of a'b becomes the literal 'a''b' in the query.
         */
        private String getSqlCmdChilds(String guid)
        {
            // Escape quotes so the id can not break out of the SQL string literal
            return SQL_CMD_GEOGRAPHY_CHILDS_SQL.replace("[parentId]", guid.replace("'", "''"));
        }
    }

}
