/*
 * Backs a tree-shaped, multi-select filter of geography subjects, which are the
 * outletFilterSubjects rows of type 15. The adapter asks its DataProvider for roots, children and
 * ancestor chains. Each one is built by running SQL through MainDbProvider and turning every
 * cursor row into a GeographyValueModel. When there is not exactly one root, a synthetic node with
 * id "fakeId" stands above the roots, and binding hides its level label. Selection starts from the
 * rows flagged isChecked, and models move between components through Parcel and JSON.
 */
package com.solroren.sw.module.synchronization.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OLGeographyTreeAdapter extends TreeAdapter<OLGeographyTreeAdapter.GeographyValueModel> {

    /**
     * True when no row was flagged isChecked at construction; hasDataForUpdate checks the current
     * state against it.
     */
    private final boolean mNothingCheckedOnStart;

    /**
     * Loads the checked rows once to seed the selection and then again to record whether that
     * starting selection was empty.
     */
    public OLGeographyTreeAdapter(Context context) {
        super(context, new DataProvider());
        setSelectedItems(getSelectedItems());
        mNothingCheckedOnStart = getSelectedItems().isEmpty();
    }

    /**
     * The fakeId node has no level name, so its label is hidden. Visibility is set in both
     * branches because a recycled holder keeps whatever state the row it last showed left behind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        TreeAdapter.ViewHolder _holder = (TreeAdapter.ViewHolder)holder;
        GeographyValueModel model = getItem(position);
        if (!model.getId().equals("fakeId")) {
            _holder.mLevelName.setText(model.mLevelName);
            _holder.mLevelName.setVisibility(View.VISIBLE);
        }else {
            _holder.mLevelName.setVisibility(View.GONE);
        }
        _holder.mDividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the checked-rows query on every call, so each result reflects the database at that
     * moment.
     */
    List<GeographyValueModel> getSelectedItems() {
        List<GeographyValueModel> items = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(DataProvider.SQL_CMD_GEOGRAPHY_GET_SELECTED)) {
            while (cursor.moveToNext())
                items.add(new GeographyValueModel(cursor));
        }

        return items;
    }

    /**
     * False only when the selection was empty at start and is still empty. For example, checking
     * and then unchecking a single item from an empty start gives false.
     */
    public boolean hasDataForUpdate() {
        return !mNothingCheckedOnStart || !getSelectedItems().isEmpty();
    }

    /**
     * Fills tree levels by splicing model values into SQL templates with String.replace; most
     * placeholders sit inside quotes, so the spliced text becomes string literals.
     */
    static class DataProvider implements IDataProvider<GeographyValueModel> {
        /**
         * Shared select list. ChildCount counts the type-15 rows whose ParentId is this row's id,
         * and LevelName comes from the lookup table through a left join, so it is null when no
         * entry matches.
         */
        private static final String SQL_CMD_GEOGRAPHY_BASE = "SELECT m.subjId Id, m.ParentID, m.subjName Name, m.subjLevel Level, gl.LValue LevelName, (SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=15) ChildCount FROM outletFilterSubjects m LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.subjLevel AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' ";

        /**
         * Roots are the type-15 rows at level 1, sorted by name.
         */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS = SQL_CMD_GEOGRAPHY_BASE+"WHERE m.subjType=15 AND Level = 1 ORDER BY Name COLLATE LOCALIZED";

        private static final String SQL_CMD_GEOGRAPHY_CHILDS_SQL = SQL_CMD_GEOGRAPHY_BASE + "WHERE m.subjType=15 AND m.ParentID = '[parentId]' ORDER BY Name COLLATE LOCALIZED";

        /**
         * Recursive query for an ancestor chain. The seed row is the child itself, built from its
         * own values with an empty name and level name, and each step adds the row whose subjId
         * equals the previous row's ParentID. The walk stops when no type-15 parent is found, and
         * the final sort by Level puts the shallowest level first. Ancestor level names are looked
         * up by realLevel, not by subjLevel.
         */
        private static final String SQL_CMD_GEOGRAPHY_PARENT_SQL="WITH items (subjId, ParentID, Name, Level, LevelName, ChildCount) AS ( " +
                //Base Sample with (Level,ParentID)
                "SELECT '[subjId]', '[parentId]', '', '[level]', '', [ChildCount] "+

                //Self referencing rule
                "UNION ALL "+
                "SELECT m.subjID, m.parentId Id, m.subjName Name, m.subjLevel Level, gl.LValue LevelName, (SELECT count(*) FROM outletFilterSubjects WHERE ParentId = m.subjId AND subjType = 15 ) ChildCount "+
                "FROM items i "+
                "INNER JOIN outletFilterSubjects m ON m.subjId = i.ParentID "+
                "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' "+
                "WHERE m.subjType = 15 "+
                "ORDER BY Name "+
                ") "+
                "SELECT subjId Id, ParentID, Name, Level, LevelName, ChildCount FROM items ORDER BY Level";

        /**
         * Selected rows are those whose isChecked value is true in SQLite terms, that is, non-null
         * and non-zero.
         */
        private static final String SQL_CMD_GEOGRAPHY_GET_SELECTED = SQL_CMD_GEOGRAPHY_BASE + "WHERE m.subjType=15 AND m.isChecked";

        /**
         * A model without a parent id gets a one-element list holding a bare fakeId node with a
         * null name and level 0. Otherwise the list holds the seed row for the child X, followed
         * by its parent P and each further ancestor found, sorted by Level.
         */
        @Override
        public List<GeographyValueModel> getParents(final GeographyValueModel childModel) {
            if (childModel.getParentId() == null) {
                final List<GeographyValueModel> modelList = new ArrayList<>();
                GeographyValueModel node = new GeographyValueModel();
                node.mId = "fakeId";
                modelList.add(node);
                return modelList;
            } else {
                String cmd = SQL_CMD_GEOGRAPHY_PARENT_SQL
                        .replace("[parentId]", childModel.getParentId())
                        .replace("[subjId]", childModel.getId())
                        .replace("[ChildCount]", String.valueOf(childModel.getChildCount()))
                        .replace("[level]", String.valueOf(childModel.getLevel()));
                return makeArray(cmd);
            }
        }

        /**
         * Level 0 marks the synthetic top node, which has no row of its own, so its children are
         * the roots. Any other level looks up the rows whose ParentID equals this model's id.
         */
        @Override
        public List<GeographyValueModel> getChildren(final GeographyValueModel parentModel) {
            String cmd = parentModel.mLevel!=0? SQL_CMD_GEOGRAPHY_CHILDS_SQL.replace("[parentId]", parentModel.getId()) : SQL_CMD_GEOGRAPHY_ROOTS;
            return makeArray(cmd);
        }

        /**
         * With exactly one root, that root becomes the top node. With zero roots or several, a
         * fakeId node labelled with the localized "all" text is created, and its child count is
         * the number of roots. For example, three roots give mChildCount 3, so canExpand is true;
         * zero roots give 0, so the node cannot expand.
         */
        @Override
        public GeographyValueModel getZeroNode(int parentNodeId)
        {
            List<GeographyValueModel> list = makeArray(SQL_CMD_GEOGRAPHY_ROOTS);
            if (list.size() == 1)
                return list.get(0);
            else
            {
                GeographyValueModel root = new GeographyValueModel();
                root.mId = "fakeId";
                root.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                root.mLevel = 0;
                root.mChildCount = list.size();
                return root;
            }
        }

        /**
         * Returns the rows whose ParentID equals the model's id, using the same query that
         * getChildren uses for nonzero levels.
         */
        @Override
        public List<GeographyValueModel> getItems(GeographyValueModel parentModel) {
            return makeArray(getSqlCmdChilds(parentModel.mId));
        }

        /**
         * The cursor is opened with try-with-resources, so it closes even if building a model
         * throws; an empty result gives an empty list.
         */
        private List<GeographyValueModel> makeArray(String sql) {
            List<GeographyValueModel> items = new ArrayList<>();
            try (Cursor cursor = MainDbProvider.query(sql)) {
                while (cursor.moveToNext())
                    items.add(new GeographyValueModel(cursor));
            }
            return items;
        }

        private String getSqlCmdChilds(String parentId) {
            return SQL_CMD_GEOGRAPHY_CHILDS_SQL.replace("[parentId]", parentId);
        }
    }

    /**
     * One tree node. mIsExpanded and mSelectedState hold view state; clone copies them, but the
     * Parcel and JSON forms leave them out, and they also leave out mLevelName.
     */
    public static class GeographyValueModel implements ITLWValueModel {
        @Column(name = "Id")
        public String mId;

        @Column(name = "Name")
        public String mName;

        @Column(name = "ParentId")
        public String mParentId;

        @Column(name = "Level")
        public int mLevel;

        @Column(name = "ChildCount")
        public int mChildCount;

        @Column(name = "LevelName")
        public String mLevelName;

        public boolean mIsExpanded = false;
        public int mSelectedState;

        @Override
        public int getSelectedState() { return mSelectedState; }

        @Override
        public void setSelectedState(int mSelectedState) { this.mSelectedState = mSelectedState; }

        public GeographyValueModel() {}
        
        /**
         * Reads the row the cursor currently points at, so the caller must move the cursor onto a
         * row first.
         */
        public GeographyValueModel(Cursor cursor) {
            mId = cursor.getString(cursor.getColumnIndex("ID"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mParentId = cursor.getString(cursor.getColumnIndex("ParentID"));
            mLevel = cursor.getInt(cursor.getColumnIndex("Level"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
            mLevelName = cursor.getString(cursor.getColumnIndex("LevelName"));
        }

        /**
         * Restores only name, id, parent id, child count and level, in the order writeToParcel
         * writes them; level name, expansion and selection come back at their defaults.
         */
        private GeographyValueModel(Parcel parcel) {
            String[] strings = new String[3];
            parcel.readStringArray(strings);
            mName = strings[0];
            mId = strings[1];
            mParentId = strings[2];
            int[] ints = new int[2];
            parcel.readIntArray(ints);
            mChildCount = ints[0];
            mLevel = ints[1];
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            return mParentId != null;
        }

        @Override
        public String getParentId() {
            return mParentId;
        }

        @Override
        public void setParentId(String mParentId) {
            this.mParentId = mParentId;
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
            this.mIsExpanded = isExpanded;
        }

        /**
         * A node can expand only while it has children and is collapsed, so a leaf or an open node
         * offers no expand action.
         */
        @Override
        public boolean canExpand() {
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        /**
         * A field-by-field copy that includes view state, so the copy keeps its expansion and
         * selection.
         */
        @Override
        public ITLWValueModel clone() {
            GeographyValueModel buffer = new GeographyValueModel();
            buffer.mId = mId;
            buffer.mName = mName;
            buffer.mParentId = mParentId;
            buffer.mChildCount = mChildCount;
            buffer.mLevel = mLevel;
            buffer.mIsExpanded = mIsExpanded;
            buffer.mSelectedState = mSelectedState;
            buffer.mLevelName = mLevelName;
            return buffer;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        /**
         * Two models are equal when their names and parent ids match, even if their ids differ;
         * TextUtils.equals treats two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null && o instanceof GeographyValueModel) {
                GeographyValueModel item = (GeographyValueModel) o;
                result = (TextUtils.equals(mName, item.mName) && TextUtils.equals(mParentId, item.mParentId));
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Same order and length as read in GeographyValueModel(Parcel)
            parcel.writeStringArray(new String[] {mName, mId, mParentId});
            parcel.writeIntArray(new int[] {mChildCount, mLevel});
        }

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>() {
            @Override
            public GeographyValueModel createFromParcel(Parcel parcel) {
                return new GeographyValueModel(parcel);
            }

            @Override
            public GeographyValueModel[] newArray(int i) {
                return new GeographyValueModel[i];
            }
        };

        /**
         * Writes the fields that parseModel reads back, storing the name under GeographyName;
         * level name and view state are not included.
         */
        @Override
        public JSONObject getJsonValue()  throws JSONException {
            JSONObject object = new JSONObject();
            object.put("ID", mId);
            object.put("GeographyName", mName);
            object.put("ParentId", mParentId);
            object.put("ChildCount", mChildCount);
            object.put("Level", mLevel);

            return object;
        }

        /**
         * Builds a new model from the JSON instead of filling this one; a null object gives an
         * empty model with level 0 and no children.
         */
        @Override
        public FilterValueModel parseModel(final JSONObject jsonObject) {
            GeographyValueModel valueModel = new GeographyValueModel();
            if (jsonObject != null) {
                valueModel.mId = jsonObject.optString("ID");
                valueModel.mName = jsonObject.optString("GeographyName");
                // isNull is true for a missing key and for JSON null alike, so both give a null
                // parent id, which hasParent then reports as having no parent.
                valueModel.mParentId = jsonObject.isNull("ParentId") ? null : jsonObject.optString("ParentId");
                valueModel.mChildCount = jsonObject.optInt("ChildCount");
                valueModel.mLevel = jsonObject.optInt("Level");
            }
            return valueModel;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }
    }
}
