/*
 * Supplies a three-level filter tree of outlet groups, types and subtypes under a synthetic "all"
 * root. MLAdapter is given a DataProvider whose getItems picks an SQL template by the level of the
 * node being expanded, fills in ids, and wraps each row in an OutletGroupValueModel. The group id
 * is written into each type row, so the subtype query can return it again one level down. Models
 * can be saved as JSON or written to a Parcel, and rebuilt from either form.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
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

public class OutletGroupMultyLevelAdapter extends MLAdapter<OutletGroupMultyLevelAdapter.OutletGroupValueModel> {
    /**
     * mGroup and mType carry the enclosing group and type ids that the queries attach to each row.
     * mChildren may be null, and getChildCount then reads it as 0.
     */
    public static class OutletGroupValueModel implements IMLWValueModel {
        private String mName;
        private String mId;
        private Integer mChildren;
        private int mLevel;
        private String mParrent;
        public int mType;
        public int mGroup;

        @Override
        public String getId() {
            return this.mId;
        }

        @Override
        public int getChildCount() {
            return this.mChildren != null ? this.mChildren : 0;
        }

        @Override
        public boolean hasParent() {
            // Only the presence of a parent value is checked, not its content. The root from
            // getZeroNode keeps a null parent and reports none, while groups are queried with '-1'
            // as Parent.
            return this.mParrent != null;
        }

        @Override
        public String getName() {
            return this.mName;
        }

        @Override
        public String getFilterTextValue() {
            return this.mName;
        }

        @Override
        public String getSQL() {

            return null;
        }

        public int getLevel() {
            return mLevel;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            // org.json's put removes the key when the value is null, so a null children count or
            // parent is left out. parseModel then reads them back as 0 and null.
            JSONObject object = new JSONObject();
            object.put("Id",mId);
            object.put("Name",mName);
            object.put("children",mChildren);
            object.put("level",mLevel);
            object.put("parrent",mParrent);
            object.put("group",mGroup);
            object.put("type",mType);
            return object;
        }

        public OutletGroupValueModel(OutletGroupValueEntity2 outletGroup) {
            mParrent = outletGroup.mParrent;
            mId = outletGroup.mId;
            mName = outletGroup.mName;
            mChildren = outletGroup.mChildren;
            mLevel = outletGroup.mLevel;
            mGroup = outletGroup.mGroup;
            mType = outletGroup.mType;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public OutletGroupValueModel() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them: name, id, children, level,
         * parent, group, type.
         */
        public OutletGroupValueModel(Parcel in) {
            mName = in.readString();
            mId = in.readString();
            mChildren = in.readInt();
            mLevel = in.readInt();
            mParrent = in.readString();
            mGroup = in.readInt();
            mType = in.readInt();
        }

        public static final Parcelable.Creator<OutletGroupValueModel> CREATOR = new Parcelable.Creator<OutletGroupValueModel>() {

            @Override
            public OutletGroupValueModel createFromParcel(Parcel in) {
                return new OutletGroupValueModel(in);
            }

            @Override
            public OutletGroupValueModel[] newArray(int size) {
                return new OutletGroupValueModel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeString(mId);
            // getChildCount is written rather than mChildren because writeInt takes a primitive. A
            // null count goes out as 0 and comes back as 0, so the null is not kept across a
            // parcel.
            dest.writeInt(getChildCount());
            dest.writeInt(mLevel);
            // writeString accepts null and readString returns it, so a missing parent survives the
            // parcel and hasParent keeps its answer.
            dest.writeString(mParrent);
            dest.writeInt(mGroup);
            dest.writeInt(mType);
        }

        @Override
        public FilterValueModel parseModel(JSONObject modelsValue) {
            OutletGroupValueModel valueModel = new OutletGroupValueModel();
            if (modelsValue!=null){
                valueModel.mId = modelsValue.optString("Id");
                valueModel.mName = modelsValue.optString("Name");
                valueModel.mChildren = modelsValue.optInt("children");
                valueModel.mLevel = modelsValue.optInt("level");
                // The explicit null default keeps an absent parent null instead of the empty
                // string optString would give. This keeps hasParent false for a restored root.
                valueModel.mParrent = modelsValue.optString("parrent", null);
                valueModel.mGroup = modelsValue.optInt("group");
                valueModel.mType = modelsValue.optInt("type");
            }
            return valueModel;
        }

    }

    public OutletGroupMultyLevelAdapter(Context context) {
        super(context, new DataProvider());
    }


    static class DataProvider implements IDataProvider<OutletGroupValueModel> {
        /**
         * Groups get level 1, so expanding one runs the type query. They also get a count of their
         * types, so the tree knows whether they expand, and '-1' as Parent.
         */
        private static final String SQL_FETCH_OUTLET_GROUPS =
                "SELECT g.OLGroup_Id AS Id, g.OLGroup_Name AS Name, " +
                        "(SELECT COUNT(*) FROM tblOutletTypes WHERE OLGroup_Id = g.OLGroup_Id) AS Children, " +
                        "1 AS Level, " +
                        "'-1' AS Parent, " +
                        "NULL AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletGroups g " +
                        "ORDER BY g.OLGroup_Name COLLATE LOCALIZED ASC";
        /**
         * [GROUP] is filled with the group id in two places: once to filter types and once as the
         * OutletGroup column. The second copy hands the group id down to each type row for the
         * subtype query.
         */
        private static final String SQL_FETCH_OUTLET_TYPES =
                "SELECT t.OLType_Id AS Id, t.OLType_Name AS Name, " +
                        "(SELECT COUNT(*) FROM tblOutletSubTypes WHERE OLType_Id = t.OLType_Id) AS Children, " +
                        "2 AS Level, " +
                        "t.OLGroup_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletTypes t " +
                        "WHERE t.OLGroup_Id = [GROUP] " +
                        "ORDER BY t.OLType_Name COLLATE LOCALIZED ASC";
        /**
         * Subtypes get level 3 and 0 children. getItems has no branch for level 3, so the tree
         * stops here.
         */
        private static final String SQL_FETCH_OUTLET_SUB_TYPE =
                "SELECT st.OLSubType_Id AS Id, st.OLSubTypeName AS Name, " +
                        "0 AS Children, " +
                        "3 AS Level, " +
                        "st.OLType_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "[TYPE] AS OutletType " +
                        "FROM tblOutletSubTypes st " +
                        "WHERE st.OLType_Id = [TYPE] " +
                        "ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC";
        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel itemId) {
            String sql = null;
            // Example: expanding group "5" runs the type query with 5 in both places, and each
            // type row then carries mGroup 5. Expanding type "12" then selects subtypes with
            // OLType_Id = 12, OutletGroup 5 and OutletType 12.
            switch (itemId.mLevel) {
                case 0: {
                    sql = SQL_FETCH_OUTLET_GROUPS;
                    break;
                }
                case 1:
                    sql = SQL_FETCH_OUTLET_TYPES
                            .replace("[GROUP]", itemId.getId());
                    break;
                case 2:
                    sql = SQL_FETCH_OUTLET_SUB_TYPE
                            .replace("[TYPE]", itemId.getId())
                            .replace("[GROUP]",String.valueOf(itemId.mGroup));
            }
            // Any level other than 0, 1 or 2 leaves sql null, which isEmpty treats as empty. That
            // gives an empty list without querying the database.
            return TextUtils.isEmpty(sql) ? new ArrayList<>() :
                    FiltersDao.get()
                    .getOutletGroupValueModel2s(sql)
                    .asList(OutletGroupValueModel::new);
        }

        @Override
        public OutletGroupValueModel getZeroNode() {
            // The root uses id "-1" and level 0, so the first getItems call loads the groups. Its
            // parent stays null, so it reports none.
            OutletGroupValueModel zeroNode = new OutletGroupValueModel();
            zeroNode.mLevel = 0;
            zeroNode.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            zeroNode.mId = "-1";
            return zeroNode;
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel itemId) {
            return null;
        }
    }
}
