/*
 * Supplies a two-level filter tree of outlet alternative classifications: a synthetic "all" root,
 * groups under it, and types under each group. MLAdapter is handed a DataProvider, which it asks
 * for the children of a node. The node's level picks which SQL to run, and each returned row is
 * wrapped in an OutletGroupValueModel. The model can be saved as JSON or written to a Parcel, and
 * rebuilt from either form.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletAltClassificationGroupMultyLevel extends MLAdapter<OutletAltClassificationGroupMultyLevel.OutletGroupValueModel> {

    /**
     * Level 0 is the root built by getZeroNode, level 1 a group and level 2 a type. mChildren
     * holds the row count from the SQL: a group with three types reports 3, and a type loaded by
     * the type query reports 0.
     */
    public static class OutletGroupValueModel implements IMLWValueModel {
        private String mName;
        private String mId;
        private int mChildren;
        private int mLevel;
        public int mParrent;

        @Override
        public String getId() {
            return this.mId;
        }

        @Override
        public int getChildCount() {
            return this.mChildren;
        }

        @Override
        public boolean hasParent() {
            // Only the root, at level 0, reports no parent; groups and types both report one.
            return this.mLevel > 0;
        }

        @Override
        public String getName() {
            return this.mName;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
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
            // The keys written here must match those read back in parseModel; renaming one on
            // either side breaks restoring a saved filter.
            JSONObject object = new JSONObject();
            object.put("Id",mId);
            object.put("Name",mName);
            object.put("children",mChildren);
            object.put("level",mLevel);
            object.put("parrent",mParrent);
            return object;
        }

        public OutletGroupValueModel(OutletGroupValueEntity outletGroup) {
            mName = outletGroup.mName;
            mId = outletGroup.mId;
            mChildren = outletGroup.mChildren;
            mLevel = outletGroup.mLevel;
            mParrent = outletGroup.mParrent;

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
         * Reads name, id, children and level in the same order writeToParcel writes them, so the
         * two methods must change together.
         */
        public OutletGroupValueModel(Parcel in) {
            mName = in.readString();
            mId = in.readString();
            mChildren = in.readInt();
            mLevel = in.readInt();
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
            dest.writeInt(mChildren);
            dest.writeInt(mLevel);
        }



        @Override
        public FilterValueModel parseModel(JSONObject modelsValue) {
            OutletGroupValueModel valueModel = new OutletGroupValueModel();
            // A null argument yields an empty model at level 0, which getItems treats like the
            // root. Missing keys fall back to empty strings and zeros through optString and
            // optInt.
            if (modelsValue!=null){
                valueModel.mId = modelsValue.optString("Id");
                valueModel.mName = modelsValue.optString("Name");
                valueModel.mChildren = modelsValue.optInt("children");
                valueModel.mLevel = modelsValue.optInt("level");
                valueModel.mParrent = modelsValue.optInt("parrent");
            }
            return valueModel;
        }

    }

    public OutletAltClassificationGroupMultyLevel(Context context) {
        super(context, new DataProvider());
    }

    static class DataProvider implements IDataProvider<OutletGroupValueModel> {

        /**
         * Counts each group's types in a correlated subquery so the tree knows whether a group can
         * be expanded. The level is fixed at 1 so that expanding a group runs the type query.
         */
        private static final String SQL_FETCH_ALT_CLASS_GROUP =
                "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name," +
                        "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, " +
                        "1 level," +
                        "NULL AS parrent " +
                        "FROM tblOutletAltGroups g " +
                        "ORDER BY g.OAGroup_Name COLLATE LOCALIZED ASC";
        /**
         * [GROUP] is replaced by the id of the group being expanded. Every type row gets level 2
         * and 0 children, so getItems returns nothing deeper for it.
         */
        private static final String SQL_FETCH_ALT_CLASS_TYPE =
                "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children," +
                        "2 level," +
                        "t.OAGroup_Id AS parrent " +
                        "FROM tblOutletAltTypes t " +
                        "WHERE t.OAGroup_Id = [GROUP] " +
                        "ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";

        /**
         * Runs the query through FiltersDao and converts each OutletGroupValueEntity row into a
         * model with the entity constructor.
         */
        private static List<OutletGroupValueModel> loadList(String sql) {
            return FiltersDao.get()
                    .getOutletGroupValueModels(sql)
                    .asList(OutletGroupValueModel::new);
        }

        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel item) {
            // The level of the node being expanded picks the query. The root (0) loads all groups,
            // and a group (1) loads its types by id; for example, id 7 turns the filter into
            // OAGroup_Id = 7. Any deeper node gets a new empty list.
            switch (item.mLevel) {
                case 0: {
                    return loadList(SQL_FETCH_ALT_CLASS_GROUP);
                }
                case 1: {
                    return loadList(SQL_FETCH_ALT_CLASS_TYPE
                            .replace("[GROUP]", item.getId()));
                }
                default:
                    return new ArrayList<>();
            }
        }

        @Override
        public OutletGroupValueModel getZeroNode() {
            // The root has no id and level 0, so the first getItems call on it loads the groups.
            // Its name is the localized "all" label.
            OutletGroupValueModel zeroNode = new OutletGroupValueModel();
            zeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            zeroNode.mLevel = 0;
            return zeroNode;
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel itemId) {
            return null;
        }
    }
}
