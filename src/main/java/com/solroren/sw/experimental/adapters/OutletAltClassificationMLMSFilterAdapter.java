/*
 * Supplies a tree filter over outlet alternative classifications, with groups at level 1, their
 * types at level 2 and a synthetic "all" node at level 0. The adapter hands a new DataProvider to
 * TreeAdapter. That provider fills the templates' placeholders with ids or a localized label,
 * opens cursors through DbBase and turns each row into a value model. The value model holds the
 * query's columns alongside tree state: expanded flag, selection state, tree parent id and a
 * random per-instance unique id. It can be cloned, parcelled, or written to and read back from
 * JSON.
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

/**
 * Binds the tree adapter to this file's DataProvider, so every node the tree shows is an
 * OutletAltClassificationValueModel built by it.
 */
public class OutletAltClassificationMLMSFilterAdapter extends TreeAdapter<OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel> {

    public OutletAltClassificationMLMSFilterAdapter(Context context) {
        super(context, new DataProvider());
    }


    /**
     * Holds no fields; each call builds its SQL from the static templates and opens a fresh
     * cursor.
     */
    static class DataProvider implements IDataProvider<OutletAltClassificationValueModel> {

        /**
         * Each group row takes its child count from a correlated subquery counting that group's
         * types, and its level is fixed at 1 with a NULL parent.
         */
        private static final String SQL_FETCH_ALT_CLASS_GROUP =
                "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name," +
                        "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, 1 level," +
                        "NULL AS parrent FROM tblOutletAltGroups g ORDER BY g.OAGroup_Name COLLATE LOCALIZED ASC";
        /**
         * The [GROUP] placeholder is replaced with the group id; types report 0 children, so they
         * are leaves and never expand.
         */
        private static final String SQL_FETCH_ALT_CLASS_TYPE =
                "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children," +
                        "2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE t.OAGroup_Id = [GROUP]" +
                        " ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";

        /**
         * The [name] placeholder takes the localized "all" label; children is the count of groups
         * with Status other than 9 and a positive id.
         */
        private static final String SQL_GET_ZERO_NODE =
                "SELECT 0 Id, '[name]' Name, count(*) children, 0 level, NULL AS parrent "+
                        "FROM tblOutletAltGroups t " +
                        "WHERE t.Status <> 9 AND t.OAGroup_Id > 0 ";

        /**
         * String.replace substitutes every [typeId], so one id fills both halves. The result is
         * the type's own row plus the row of the group that owns it.
         */
        private static final String SQL_GET_PARENTS_TYPES =
                "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children," +
                        "\t2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE Id = [typeId]" +
                        " UNION ALL " +
                        "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name," +
                        "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id)children, 1 level," +
                        "\tNULL AS parrent FROM tblOutletAltGroups g WHERE g.OAGroup_Id IN(SELECT t.OAGroup_Id Id FROM" +
                        "\ttblOutletAltTypes t" +
                        "\tWHERE t.OAType_Id = [typeId]) ORDER BY Name, level COLLATE LOCALIZED ASC";

        @Override
        public Cursor getQuery(OutletAltClassificationValueModel model) {
            String q = null;

            // The level of the node being expanded picks the child query: the root (0) loads
            // groups, and a group (1) loads its types. Any other level, such as a level-2 type,
            // yields a null cursor.
            switch (model.level) {
                case 0:
                    q = SQL_FETCH_ALT_CLASS_GROUP;
                    break;
                case 1:
                    q = SQL_FETCH_ALT_CLASS_TYPE.replace("[GROUP]", String.valueOf(model.id));
                    break;
                default:
                    return null;
            }
            return DbBase.open(q);
        }


        @Override
        public List<OutletAltClassificationValueModel> getParents(OutletAltClassificationValueModel model) {
            List<OutletAltClassificationValueModel> result = new ArrayList<>();
            // A group (level 1) is its own only parent entry. A type (level 2) yields itself and
            // its group from the union query. Level 0 or any other level returns an empty list.
            switch (model.level) {
                case 1:
                    result.add(model);
                    break;
                case 2:
                    makeArray(result,SQL_GET_PARENTS_TYPES.replace("[typeId]",String.valueOf(model.id)));
                    break;
            }
            return result;
        }

        @Override
        public List<OutletAltClassificationValueModel> getChildren(OutletAltClassificationValueModel model) {

            String q = "";
            // Despite its name, nextLvl is the node's own level; the mapping matches getQuery. An
            // unmatched level leaves q empty, so the method returns an empty list rather than
            // null.
            int nextLvl = model.level;
            switch (nextLvl) {
                case 0:
                    q = SQL_FETCH_ALT_CLASS_GROUP;
                    break;
                case 1:
                    q = SQL_FETCH_ALT_CLASS_TYPE.replace("[GROUP]", String.valueOf(model.id));
                    break;
            }
            List<OutletAltClassificationValueModel> result = new ArrayList<>();
            if(!TextUtils.isEmpty(q)) {
                makeArray(result, q);
            }
            return result;
        }

        @Override
        public OutletAltClassificationValueModel getZeroNode(int membersCount) {
            // The label comes from the application context, so this works without the adapter's
            // context. membersCount plays no part in the result.
            String query = SQL_GET_ZERO_NODE.replace("[name]", SalesWorksApplication.getContext().getString(R.string.c_svm_label_all));
            DbCollection<OutletAltClassificationValueModel> collection =
                    new DbCollection<>(OutletAltClassificationValueModel.class, DbBase.open(query));
            // A COUNT without GROUP BY returns exactly one row, so item 0 is the zero node: id 0,
            // level 0, children equal to the group count.
            return collection.getItem(0);
        }

        /**
         * Appends one model per row in cursor order to the caller's list. A null cursor leaves the
         * list unchanged; a non-null cursor is closed once read.
         */
        private void makeArray(List<OutletAltClassificationValueModel> array, String query) {
            Cursor cursor = DbBase.open(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        array.add(new OutletAltClassificationValueModel(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    public static class OutletAltClassificationValueModel implements ITLWValueModel {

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

        /**
         * The tree sets this through setParentId; it is separate from the parrent column and is
         * not filled by any query.
         */
        public String mParentId;


        public int mSelectedState;
        /**
         * Drawn anew for every instance. As a result, two models loaded separately for the same
         * row get different getId values and are not equal. Only clone carries it over.
         */
        private String mUniqueId = UUID.randomUUID().toString();
        public boolean mIsExpanded = false;


        public OutletAltClassificationValueModel() {
        }

        /**
         * Requires the columns Id, Name, children, level and parrent, which is why every query
         * aliases its columns to exactly these names.
         */
        public OutletAltClassificationValueModel(Cursor cursor) {
            this.id = cursor.getInt(cursor.getColumnIndex("Id"));
            this.name = cursor.getString(cursor.getColumnIndex("Name"));
            this.childrenCount = cursor.getInt(cursor.getColumnIndex("children"));
            this.level = cursor.getInt(cursor.getColumnIndex("level"));
            this.parrent = cursor.getInt(cursor.getColumnIndex("parrent"));

        }

        /**
         * Reads fields in the same order writeToParcel writes them: name, id, children, level.
         * parrent, mParentId and selection state are not carried, and the restored model gets a
         * new unique id.
         */
        public OutletAltClassificationValueModel(Parcel p) {
            this.name = p.readString();
            this.id = p.readInt();
            this.childrenCount = p.readInt();
            this.level = p.readInt();
        }

        @Override
        public String getId() {
            // The zero node (id 0) always reports "0", while other nodes report their instance id.
            // For example, group 5 loaded twice yields two distinct ids.
            return id != 0 ? mUniqueId : "0";
        }

        @Override
        public int getChildCount() {
            return childrenCount;
        }

        @Override
        public boolean hasParent() {
            // True for groups and types; false only for the level-0 zero node.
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
        public int getLevel() {
            return level;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @Override
        public boolean canExpand() {
            // For example, an unexpanded group with 3 types can expand, while a type with 0
            // children never can.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public boolean equals(Object o) {
            boolean eq = false;
            if (o != null && o instanceof OutletAltClassificationValueModel) {
                OutletAltClassificationValueModel other = (OutletAltClassificationValueModel) o;
                // Both the instance id and the database id must match, so only this instance or
                // its clones compare equal.
                eq = mUniqueId.equals(other.mUniqueId) && id == other.id;
            }
            return eq;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies every field, including the unique id and tree state, so the copy equals the
            // original and reports the same getId.
            OutletAltClassificationValueModel valueModel = new OutletAltClassificationValueModel();

            valueModel.mUniqueId = mUniqueId;
            valueModel.id = id;
            valueModel.name = name;
            valueModel.childrenCount = childrenCount;
            valueModel.level = level;
            valueModel.parrent = parrent;
            valueModel.mParentId = mParentId;
            valueModel.mIsExpanded = mIsExpanded;
            valueModel.mSelectedState = mSelectedState;

            return valueModel;
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int selectedState) {
            this.mSelectedState = selectedState;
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
            dest.writeString(this.name);
            dest.writeInt(this.id);
            dest.writeInt(this.childrenCount);
            dest.writeInt(this.level);
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", id);
            jsonObject.put("Name", name);
            jsonObject.put("children", childrenCount);
            jsonObject.put("level", level);
            jsonObject.put("parrent", parrent);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            // Missing keys fall back to the opt* defaults (0 or an empty string), and a null
            // object gives a blank model. The parsed model has a fresh unique id, so it never
            // equals the model that was serialized.
            OutletAltClassificationValueModel valueModel = new OutletAltClassificationValueModel();
            if (jsonObject != null) {
                valueModel.id = jsonObject.optInt("Id");
                valueModel.name = jsonObject.optString("Name");
                valueModel.childrenCount = jsonObject.optInt("children");
                valueModel.level = jsonObject.optInt("level");
                valueModel.parrent = jsonObject.optInt("parrent");
            }
            return valueModel;
        }

        /**
         * Rebuilds models through the Parcel constructor, so the order of its reads must match
         * writeToParcel.
         */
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
    }
}
