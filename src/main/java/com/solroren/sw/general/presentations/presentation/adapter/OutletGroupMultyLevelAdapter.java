/*
 * Supplies a three-level outlet classification tree of groups, types and subtypes to a multi-level
 * filter list, built on MLAdapter with a DataProvider. The tree starts from a zero node at level
 * 0. Each time a node is opened, DataProvider.getItems picks the SQL for the next level from that
 * node's level, writes the node's ids into the query text, and wraps each fetched entity row in an
 * OutletGroupValueModel. A chosen model can be saved and restored through a Parcel or through
 * JSON, and both formats carry the same seven fields. A preference flag selects between two
 * variants of each query.
 */
package com.solroren.sw.general.presentations.presentation.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletGroupMultyLevelAdapter extends MLAdapter<OutletGroupMultyLevelAdapter.OutletGroupValueModel> {

    public OutletGroupMultyLevelAdapter(Context context) {
        // The provider holds no state beyond its static query text, so each adapter gets its own
        // fresh instance.
        super(context, new DataProvider());
    }

    /**
     * One node of the tree. mLevel is 0 for the zero node, 1 for a group, 2 for a type and 3 for a
     * subtype, matching the constant Level column of each query. The queries return the owning
     * group in their OutletGroup column, and getItems reads it back from mGroup when it builds a
     * subtype query.
     */
    public static class OutletGroupValueModel implements IMLWValueModel {
        private String mId;
        private String mName;
        private Integer mChildren;
        private int mLevel;
        private String mParrent;
        public int mGroup;
        public int mType;

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getChildCount() {
            // A null count, as left by the no-argument constructor, is reported as 0.
            return mChildren != null ? mChildren : 0;
        }

        @Override
        public boolean hasParent() {
            return mParrent != null;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getFilterTextValue() {
            return mName;
        }

        public int getLevel() {
            return mLevel;
        }

        public OutletGroupValueModel() {
        }

        /**
         * Copies every entity field one to one; getItems uses this constructor as the row mapper
         * for query results.
         */
        public OutletGroupValueModel(OutletGroupValueEntity2 entity) {
            mId = entity.mId;
            mName = entity.mName;
            mChildren = entity.mChildren;
            mLevel = entity.mLevel;
            mParrent = entity.mParrent;
            mGroup = entity.mGroup;
            mType = entity.mType;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: name, id, children, level,
         * parent, group, type. Both sides must change together.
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
            public OutletGroupValueModel createFromParcel(Parcel in) {
                return new OutletGroupValueModel(in);
            }

            public OutletGroupValueModel[] newArray(int size) {
                return new OutletGroupValueModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeString(mId);
            // Writes getChildCount() rather than mChildren because writeInt takes a primitive and
            // unboxing a null would throw; a null count therefore comes back from the parcel as 0.
            dest.writeInt(getChildCount());
            dest.writeInt(mLevel);
            dest.writeString(mParrent);
            dest.writeInt(mGroup);
            dest.writeInt(mType);
        }

        /**
         * When mChildren or mParrent is null, JSONObject.put removes the key instead of storing
         * it, so parseModel later falls back to 0 children and a null parent. The key spellings
         * must match the ones parseModel reads.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", mId);
            jsonObject.put("Name", mName);
            jsonObject.put("children", mChildren);
            jsonObject.put("level", mLevel);
            jsonObject.put("parrent", mParrent);
            jsonObject.put("group", mGroup);
            jsonObject.put("type", mType);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            // Always returns a new model; with a null json it stays empty at level 0, the same
            // level as the zero node.
            OutletGroupValueModel parsedModel = new OutletGroupValueModel();
            if (json != null) {
                parsedModel.mId = json.optString("Id");
                parsedModel.mName = json.optString("Name");
                parsedModel.mChildren = json.optInt("children");
                parsedModel.mLevel = json.optInt("level");
                // The explicit null default keeps a missing parent null, so hasParent stays false
                // after a JSON round trip. The other fields fall back to an empty string or 0.
                parsedModel.mParrent = json.optString("parrent", null);
                parsedModel.mGroup = json.optInt("group");
                parsedModel.mType = json.optInt("type");
            }
            return parsedModel;
        }

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }
    }

    static class DataProvider implements IDataProvider<OutletGroupValueModel> {

        /**
         * Index 0 matches each outlet's own OLSubType_Id, and index 1 goes through
         * tblOutletSubTypeLinks instead; getItems picks index 1 when the B_MARS_MODE preference is
         * on. Both variants skip group id -1, keep only groups that reach at least one outlet
         * listed in tblPresentationSubjects with ItemTypeId 0, and count distinct types as
         * Children.
         */
        private static final String[] SQL_FETCH_OUTLET_GROUPS = new String[]{
                "SELECT g.OLGroup_Id AS Id, " +
                        "max(g.OLGroup_Name) AS Name, " +
                        "count(distinct t.OLType_Id) AS Children, " +
                        "1 AS Level, " +
                        "-1 AS Parent, " +
                        "NULL AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletGroups g, tblOutletTypes t " +
                        "WHERE g.OLGroup_Id!=-1 " +
                        "AND g.OLGroup_Id=t.OLGroup_Id " +
                        "AND t.OLType_Id IN(SELECT DISTINCT st.OLType_Id " +
                        "FROM tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps " +
                        "WHERE st.OLSubType_Id=o.OLSubType_Id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "GROUP BY g.OLGroup_Id " +
                        "ORDER BY Name COLLATE LOCALIZED ASC",
                "SELECT g.OLGroup_Id AS Id, " +
                        "max(g.OLGroup_Name) AS Name, " +
                        "count(distinct t.OLType_Id) AS Children, " +
                        "1 AS Level, " +
                        "-1 AS Parent, " +
                        "NULL AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletGroups g, tblOutletTypes t " +
                        "WHERE g.OLGroup_Id!=-1 " +
                        "AND g.OLGroup_Id=t.OLGroup_Id " +
                        "AND t.OLType_Id IN(SELECT DISTINCT st.OLType_Id " +
                        "FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps " +
                        "WHERE st.OLSubType_Id=sl.OLSubType_Id AND sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "GROUP BY g.OLGroup_Id " +
                        "ORDER BY Name COLLATE LOCALIZED ASC"
        };

        /**
         * Type level for one group: [GROUP] is replaced with the parent group id, which is also
         * returned as Parent and OutletGroup. Only types with a qualifying subtype are listed, and
         * Children counts those subtypes.
         */
        private static final String[] SQL_FETCH_OUTLET_TYPES = new String[]{
                "SELECT t.OLType_Id AS Id, " +
                        "max(t.OLType_Name) AS Name, " +
                        "count(distinct st.OLSubType_Id) AS Children, " +
                        "2 AS Level, " +
                        "[GROUP] AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletTypes t, tblOutletSubTypes st " +
                        "WHERE t.OLGroup_Id = [GROUP] " +
                        "AND t.OLType_Id!=-1 " +
                        "AND t.OLType_Id=st.OLType_Id " +
                        "AND st.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletsUncut o, tblPresentationSubjects ps WHERE ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "GROUP BY t.OLType_Id " +
                        "ORDER BY Name COLLATE LOCALIZED ASC",
                "SELECT t.OLType_Id AS Id, " +
                        "max(t.OLType_Name) AS Name, " +
                        "count(distinct st.OLSubType_Id) AS Children, " +
                        "2 AS Level, " +
                        "[GROUP] AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletTypes t, tblOutletSubTypes st " +
                        "WHERE t.OLGroup_Id = [GROUP] " +
                        "AND t.OLType_Id!=-1 " +
                        "AND t.OLType_Id=st.OLType_Id " +
                        "AND st.OLSubType_Id IN(SELECT DISTINCT sl.OLSubType_Id FROM tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps WHERE sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "GROUP BY t.OLType_Id " +
                        "ORDER BY Name COLLATE LOCALIZED ASC"
        };

        /**
         * Subtype level: [TYPE] becomes the parent type id and [GROUP] its group id. Children is
         * fixed at 0 and the rows are not grouped.
         */
        private static final String[] SQL_FETCH_OUTLET_SUB_TYPE = new String[]{
                "SELECT st.OLSubType_Id AS Id, " +
                        "st.OLSubTypeName AS Name, " +
                        "0 AS Children, " +
                        "3 AS Level, " +
                        "st.OLType_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "[TYPE] AS OutletType " +
                        "FROM tblOutletSubTypes st " +
                        "WHERE st.OLType_Id = [TYPE] " +
                        "AND st.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletsUncut o, tblPresentationSubjects ps WHERE ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC",
                "SELECT st.OLSubType_Id AS Id, " +
                        "st.OLSubTypeName AS Name, " +
                        "0 AS Children, " +
                        "3 AS Level, " +
                        "st.OLType_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "[TYPE] AS OutletType " +
                        "FROM tblOutletSubTypes st " +
                        "WHERE st.OLType_Id = [TYPE] " +
                        "AND st.OLSubType_Id IN(SELECT DISTINCT sl.OLSubType_Id FROM tblOutletSubTypeLinks sl, tblOutletsUncut o, tblPresentationSubjects ps WHERE sl.Ol_id=o.Ol_id AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) " +
                        "ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC"
        };

        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel parent) {
            boolean usePresentationsIndex = Preferences.getObj().B_MARS_MODE.get() ? true : false;
            String sql = null;
            // For example, opening a type node with id "12" and mGroup 3 takes case 2 and produces
            // WHERE st.OLType_Id = 12, with 3 in the OutletGroup column. Ids are inserted into the
            // SQL as plain text.
            switch (parent.mLevel) {
                case 0:
                    sql = SQL_FETCH_OUTLET_GROUPS[usePresentationsIndex ? 1 : 0];
                    break;
                case 1:
                    sql = SQL_FETCH_OUTLET_TYPES[usePresentationsIndex ? 1 : 0];
                    sql = sql.replace("[GROUP]", parent.getId());
                    break;
                case 2:
                    sql = SQL_FETCH_OUTLET_SUB_TYPE[usePresentationsIndex ? 1 : 0];
                    sql = sql.replace("[TYPE]", parent.getId()).replace("[GROUP]", String.valueOf(parent.mGroup));
                    // Any other level, including a subtype at level 3, leaves sql null.
                    break;
            }
            // A null sql yields an empty list without touching the database. Otherwise each entity
            // row is mapped through the entity constructor.
            return TextUtils.isEmpty(sql) ? new ArrayList<OutletGroupValueModel>() : FiltersDao.get().getOutletGroupValueModel2s(sql).asList(OutletGroupValueModel::new);
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel parent) {
            return null;
        }

        @Override
        public OutletGroupValueModel getZeroNode() {
            // Root of the tree. Level 0 makes getItems load groups, the id "-1" equals the Parent
            // value the group query returns, and the name is the localized "all" label.
            OutletGroupValueModel model = new OutletGroupValueModel();
            model.mLevel = 0;
            model.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            model.mId = "-1";
            return model;
        }
    }
}
