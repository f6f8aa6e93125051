/*
 * Supplies a two-level tree of outlet alternative classifications to the shared multi-level list
 * adapter: a root node labelled with the localized "all" string, the alternative groups under it,
 * and the alternative types under each group. The adapter is given a DataProvider whose getQuery
 * picks an SQL statement by the parent node's level. Rows come back with column aliases that match
 * the @Column annotations of the value model. The value model can also be written to, and rebuilt
 * from, a parcel or a JSON object.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IMLWValueModel} - object which we pull to retrieve data from DB <br/>
 * {@link DataProvider} - class responsible for binding data from DB <br/>
 */
public class OutletAltClassificationFilterAdapter extends MLAdapter<OutletAltClassificationFilterAdapter.OutletAltClassificationValueModel> {

    public OutletAltClassificationFilterAdapter(Context context) {
        // The root label is read from resources, so it follows the device language.
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all)));
    }

    /**
     * One node of the tree, where level 0 is the root, 1 is a group and 2 is a type; for a type
     * row, parrent holds the id of its group.
     */
    public static class OutletAltClassificationValueModel implements IMLWValueModel {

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

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public int getChildCount() {
            return childrenCount;
        }

        @Override
        public boolean hasParent() {
            // True for groups and types, and false only for a node with level 0, such as the root
            // built by getZeroNode.
            return level > 0;
        }

        @Override
        public String getName() {
            return name;
        }

        public OutletAltClassificationValueModel() {
        }

        /**
         * Reads the fields in the same order that writeToParcel writes them (name, id,
         * childrenCount, level), so changing one order without the other shifts every value.
         */
        public OutletAltClassificationValueModel(Parcel source) {
            name = source.readString();
            id = source.readInt();
            childrenCount = source.readInt();
            level = source.readInt();
        }
        //region * Parcelable part
        public static final Parcelable.Creator<OutletAltClassificationValueModel> CREATOR = new Parcelable.Creator<OutletAltClassificationValueModel>() {
            @Override
            public OutletAltClassificationValueModel createFromParcel(Parcel source) {
                return new OutletAltClassificationValueModel(source);
            }

            @Override
            public OutletAltClassificationValueModel[] newArray(int size) {
                return new OutletAltClassificationValueModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(id);
            dest.writeInt(childrenCount);
            dest.writeInt(level);
        }
        //endregion

        //region * JSON part
        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();

            // The keys are the same names as the @Column annotations and the SQL aliases, so
            // parseModel reads back exactly the keys written here.
            json.put("Id", id);
            json.put("Name", name);
            json.put("children", childrenCount);
            json.put("level", level);
            json.put("parrent", parrent);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject value) {
            // A null argument yields a default node with id, counts and level at 0 and a null
            // name. Missing keys fall back the same way, because optInt returns 0 and optString is
            // given null as its fallback.
            OutletAltClassificationValueModel m = new OutletAltClassificationValueModel();
            if (value != null) {
                m.id = value.optInt("Id");
                m.name = value.optString("Name", null);
                m.childrenCount = value.optInt("children");
                m.level = value.optInt("level");
                m.parrent = value.optInt("parrent");
            }
            return m;
        }

        //endregion
    }

    /**
     * Implementation of Interface to load data for filter
     */
    static class DataProvider implements IDataProvider<OutletAltClassificationValueModel> {
        //sorted by name with localized collation
        private static final String SQL_FETCH_ALT_CLASS_GROUP = "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name," +
                "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, 1 level," +
                "NULL AS parrent " +
                "FROM tblOutletAltGroups g " +
                "ORDER BY g.OAGroup_Name COLLATE LOCALIZED ASC";

        //sorted by name with localized collation
        private static final String SQL_FETCH_ALT_CLASS_TYPE = "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children,2 level," +
                "t.OAGroup_Id AS parrent " +
                "FROM tblOutletAltTypes t WHERE t.OAGroup_Id = [GROUP] ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";

        /**
         * Label shown for the root node.
         */
        private String mZeroLabel;

        public DataProvider(String zeroLabel) {
            mZeroLabel = zeroLabel;
        }

        @Override
        public Cursor getQuery(OutletAltClassificationValueModel parent) {
            Cursor c = null;
            // The root (level 0) asks for all groups, and a group (level 1) asks for its types;
            // any other level, including a type, gets a null cursor.
            switch (parent.level) {
                case 0:
                    c = DbBase.open(SQL_FETCH_ALT_CLASS_GROUP);
                    break;
                case 1:
                    // The group id is pasted into the SQL text in place of [GROUP], so for a group
                    // with id 7 the WHERE clause becomes t.OAGroup_Id = 7.
                    c = DbBase.open(SQL_FETCH_ALT_CLASS_TYPE.replace("[GROUP]", String.valueOf(parent.id)));
                    break;
            }
            return c;
        }

        @Override
        public List<OutletAltClassificationValueModel> getParrents(OutletAltClassificationValueModel parent) {
            return null;
        }

        @Override
        public OutletAltClassificationValueModel getZeroNode() {
            // Only name and level are set, so id and childrenCount stay 0; level 0 is what makes
            // getQuery load the groups.
            OutletAltClassificationValueModel zeroNode = new OutletAltClassificationValueModel();
            zeroNode.name = mZeroLabel;
            zeroNode.level = 0;
            return zeroNode;
        }
    }
}
