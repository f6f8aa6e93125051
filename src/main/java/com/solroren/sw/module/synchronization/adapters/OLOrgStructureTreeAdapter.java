package com.solroren.sw.module.synchronization.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree adapter over OrgStructureValueModel; rows come from the DataProvider passed to the
 * superclass, and selection starts from the subjects currently checked in the database.
 */
public class OLOrgStructureTreeAdapter extends TreeAdapter<OLOrgStructureTreeAdapter.OrgStructureValueModel> {

    /**
     * Id given to synthetic nodes that have no database row; onBindViewHolder hides the level
     * label for them.
     */
    private static final String FAKE_ID = "fakeId";
    /**
     * Level of the synthetic top node; getChildren treats a model at this level as the parent of
     * all level-1 roots.
     */
    private static final int ZERO_LEVEL = 0;

    /**
     * Whether nothing was checked when the adapter was built, so hasDataForUpdate can still report
     * a change from some checked to none checked.
     */
    private final boolean mNothingCheckedOnStart;

    public OLOrgStructureTreeAdapter(Context context) {
        super(context, new DataProvider(), false);
        // Seeds the selection from the checked rows; the next line runs the same query again to
        // record whether it was empty.
        setSelectedItems(getSelectedItems());
        mNothingCheckedOnStart = getSelectedItems().isEmpty();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewHolder hold = (ViewHolder) holder;
        OrgStructureValueModel item = getItem(position);
        // Synthetic nodes carry no level name, so the label is hidden for them rather than left
        // showing stale text from a recycled holder.
        if (!Objects.equals(item.getId(), FAKE_ID)) {
            hold.mLevelName.setText(item.mLevelName);
            hold.mLevelName.setVisibility(View.VISIBLE);
        } else
            hold.mLevelName.setVisibility(View.GONE);
        // The divider is shown for every row, synthetic or real.
        hold.mDividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every checked subject as a flat, unordered list; GROUP BY m.subjId keeps one row per
     * subject even when the staff join matches several rows.
     */
    List<OrgStructureValueModel> getSelectedItems() {
        String sql = "SELECT m.subjId Id, " +
                "CASE WHEN m.subjLevel>1 THEN m.ParentID ELSE null END ParentID, " +
                "m.subjName || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') Name, " +
                "m.subjLevel Level, " +
                "gl.LValue LevelName, " +
                "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=17) ChildCount " +
                "FROM outletFilterSubjects m " +
                "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjId AND osl.IsMain " +
                "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                "WHERE m.subjType=17" +
                " AND m.isChecked " +
                "GROUP BY m.subjId";
        String staffMarsMode = "";
        if (Preferences.getObj().B_MARS_MODE.get())
            staffMarsMode = " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")";
        sql = sql.replace("[staffName]", staffMarsMode);
        return makeArray(sql);
    }

    /**
     * True if something was checked at construction or is checked now; false only when the
     * selection was empty both times.
     */
    public boolean hasDataForUpdate() {
        return !mNothingCheckedOnStart || !getSelectedItems().isEmpty();
    }

    /**
     * Runs the query and maps each row in cursor order; the cursor is closed by
     * try-with-resources, and an empty result gives an empty list.
     */
    private static List<OrgStructureValueModel> makeArray(String sql) {
        List<OrgStructureValueModel> modelItems = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                OrgStructureValueModel newModel = new OrgStructureValueModel(cursor);
                modelItems.add(newModel);
            }
        }
        return modelItems;
    }

    /**
     * One tree node: the six column fields come from a query row, while the expanded flag and
     * selection state are view state held only in memory.
     */
    public static class OrgStructureValueModel implements ITLWValueModel {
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

        /**
         * Set by setExpanded; it drives canExpand and canCollapse.
         */
        public boolean mIsExpanded = false;
        public int mSelectedState;

        public OrgStructureValueModel() {
        }

        /**
         * Every query fed to makeArray must return these six columns, since getColumnIndexOrThrow
         * throws when one is missing; ParentID comes back null for level-1 rows in the root, child
         * and selection queries, so hasParent is false for them.
         */
        public OrgStructureValueModel(Cursor crs) {
            mId = crs.getString(crs.getColumnIndexOrThrow("ID"));
            mName = crs.getString(crs.getColumnIndexOrThrow("Name"));
            mParentId = crs.getString(crs.getColumnIndexOrThrow("ParentID"));
            mLevel = crs.getInt(crs.getColumnIndexOrThrow("Level"));
            mChildCount = crs.getInt(crs.getColumnIndexOrThrow("ChildCount"));
            mLevelName = crs.getString(crs.getColumnIndexOrThrow("LevelName"));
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
        public void setParentId(String newParent) {
            mParentId = newParent;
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
            // A node can be expanded only when it has children and is not already open; a leaf
            // with zero children never can.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        /**
         * Copies all eight fields, including the view state that the parcel and JSON forms leave
         * out.
         */
        @Override
        public ITLWValueModel clone() {
            OrgStructureValueModel clone = new OrgStructureValueModel();
            clone.mId = mId;
            clone.mName = mName;
            clone.mParentId = mParentId;
            clone.mChildCount = mChildCount;
            clone.mLevel = mLevel;
            clone.mIsExpanded = mIsExpanded;
            clone.mSelectedState = mSelectedState;
            clone.mLevelName = mLevelName;
            return clone;
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int state) {
            mSelectedState = state;
        }

        /**
         * Two nodes are equal when name and parent id match; id, level and state are ignored.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof OrgStructureValueModel) {
                OrgStructureValueModel valueModel = (OrgStructureValueModel) o;
                result = (Objects.equals(this.mName, valueModel.mName) && Objects.equals(this.mParentId, valueModel.mParentId));
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Strings and ints are written as two arrays in a fixed order that the Parcel constructor
         * reads back; the expanded flag, selection state and level name are not written, so they
         * come back as false, 0 and null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{mName, mId, mParentId});
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        private OrgStructureValueModel(Parcel in) {
            // The array sizes must match the counts written in writeToParcel, three strings and
            // two ints.
            String[] stringData = new String[3];
            in.readStringArray(stringData);
            mName = stringData[0];
            mId = stringData[1];
            mParentId = stringData[2];

            int[] counters = new int[2];
            in.readIntArray(counters);
            mChildCount = counters[0];
            mLevel = counters[1];
        }

        public static final Parcelable.Creator<OrgStructureValueModel> CREATOR = new Parcelable.Creator<OrgStructureValueModel>() {
            public OrgStructureValueModel createFromParcel(Parcel src) {
                return new OrgStructureValueModel(src);
            }

            public OrgStructureValueModel[] newArray(int size) {
                return new OrgStructureValueModel[size];
            }
        };

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("ID", mId);
            json.put("Name", mName);
            json.put("ParentId", mParentId);
            json.put("ChildCount", mChildCount);
            json.put("Level", mLevel);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            OrgStructureValueModel model = new OrgStructureValueModel();
            if (jsonObject != null) {
                model.mId = jsonObject.optString("ID");
                model.mName = jsonObject.optString("Name");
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

    /**
     * Supplies the tree with its top node, children, ancestors and items, each by filling a
     * template and running it through makeArray.
     */
    static class DataProvider implements IDataProvider<OrgStructureValueModel> {

        /**
         * Children of one node, with [parentId] and [staffName] replaced before use, sorted by
         * name with the LOCALIZED collation.
         */
        private static final String SQL_CMD_ORG_STRUCTURE_CHILDS = "SELECT m.subjId Id, " +
                "CASE WHEN m.subjLevel>1 THEN m.ParentID ELSE null END ParentID, " +
                "m.subjName || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') Name, " +
                "m.subjLevel Level, " +
                "gl.LValue LevelName, " +
                "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=17) ChildCount " +
                "FROM outletFilterSubjects m " +
                "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjId AND osl.IsMain " +
                "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                "WHERE m.subjType=17 AND m.ParentID = '[parentId]' " +
                "GROUP BY m.subjId " +
                "ORDER BY Name COLLATE LOCALIZED";

        /**
         * Shared SELECT and joins with no WHERE clause; the root and selection queries append
         * their own filters.
         */
        private static final String SQL_CMD_ORG_STRUCTURE_BASE =
                "SELECT m.subjId Id, CASE WHEN m.subjLevel>1 THEN m.ParentID ELSE null END ParentID, " +
                        "m.subjName || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') Name, " +
                        "m.subjLevel Level, gl.LValue LevelName, " +
                        "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=17) ChildCount " +
                        "FROM outletFilterSubjects m " +
                        "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjId AND osl.IsMain " +
                        "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id ";

        // Walks up from the given node to the root, returning the whole chain of ancestors
        private static final String SQL_CMD_ORG_STRUCTURE_PARENT =
                "WITH items ( ID, ParentID, Name, Level, LevelName, " +
                        "ChildCount ) AS ( SELECT '[subjId]', " +
                        "'[parentId]', '', '[level]', '', '[ChildCount]' UNION ALL SELECT m.subjID, m.parentId Id, m.subjName || ifnull(' ('||st.Name||')','') Name, " +
                        "m.subjLevel Level, gl.LValue LevelName, " +
                        "( SELECT count(*) FROM outletFilterSubjects WHERE ParentId = m.subjId AND subjType = 17 ) ChildCount " +
                        "FROM items i INNER JOIN outletFilterSubjects m ON m.subjId = i.ParentID " +
                        "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjID AND osl.IsMain " +
                        "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
                        "WHERE m.subjType = 17 ORDER BY Name ) " +
                        "SELECT Id, ParentID, Name, Level, LevelName, ChildCount FROM items " +
                        "ORDER BY Level";

        /**
         * Level here is the alias of m.subjLevel, so this picks every level-1 subject.
         */
        private static final String SQL_CMD_ORG_STRUCTURE_ROOTS =
                SQL_CMD_ORG_STRUCTURE_BASE +
                        "WHERE m.subjType=17" +
                        " AND Level = 1 GROUP BY m.subjId " +
                        "ORDER BY Name COLLATE LOCALIZED";

        /**
         * Checked subjects, one row per subject, built from the shared base.
         */
        private static final String SQL_GET_SELECTED_ORG_STRUCTURE = SQL_CMD_ORG_STRUCTURE_BASE +
                "WHERE m.subjType=17" +
                " AND m.isChecked " +
                "GROUP BY m.subjId";

        @Override
        public List<OrgStructureValueModel> getParents(OrgStructureValueModel model) {
            List<OrgStructureValueModel> modelItems;
            // A node with no parent gets one synthetic ancestor instead of a query.
            if (model.getParentId() == null) {
                modelItems = new ArrayList<>();
                OrgStructureValueModel fake = new OrgStructureValueModel();
                fake.mId = FAKE_ID;
                modelItems.add(fake);
            } else {
                String sql = SQL_CMD_ORG_STRUCTURE_PARENT;
                // The recursive query starts from a seed row built from the model's own values and
                // joins upward until no row matches ParentID or the match is not subjType 17; the
                // result is sorted by Level. For a level-3 node this gives its level-1 ancestor,
                // then level 2, then the seed row itself, which has an empty name and level name.
                sql = sql.replace("[parentId]", model.getParentId());
                sql = sql.replace("[subjId]", model.getId());
                sql = sql.replace("[ChildCount]", String.valueOf(model.getChildCount()));
                sql = sql.replace("[level]", String.valueOf(model.getLevel()));
                modelItems = makeArray(sql);
            }
            return modelItems;
        }

        @Override
        public List<OrgStructureValueModel> getChildren(OrgStructureValueModel model) {
            // The top node has no real id, so its children are the level-1 roots; any other node
            // is queried by its id.
            String sql = ((model.mLevel == ZERO_LEVEL) ? SQL_CMD_ORG_STRUCTURE_ROOTS : SQL_CMD_ORG_STRUCTURE_CHILDS);

            String staffVacancy = "";
            if (Preferences.getObj().B_MARS_MODE.get())
                staffVacancy = " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")";

            // The root query has no [parentId] placeholder, so only the staff suffix is filled.
            if (model.mLevel == ZERO_LEVEL) {
                sql = sql.replace("[staffName]", staffVacancy);
            } else {
                sql = sql.replace("[parentId]", model.getId());
                sql = sql.replace("[staffName]", staffVacancy);
            }
            return makeArray(sql);
        }

        /**
         * Counts the level-1 roots to choose the top of the tree.
         */
        @Override
        public OrgStructureValueModel getZeroNode(int maxLevelDbIs) {
            String sqlCountRootNodes = SQL_CMD_ORG_STRUCTURE_ROOTS;
            String staffVacancy = "";
            if (Preferences.getObj().B_MARS_MODE.get())
                staffVacancy = " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")";
            sqlCountRootNodes = sqlCountRootNodes.replace("[staffName]", staffVacancy);
            List<OrgStructureValueModel> roots = makeArray(sqlCountRootNodes);
            OrgStructureValueModel root;
            // Unless there is exactly one root, the roots hang under a synthetic "All" node
            if (roots.size() != 1) {
                // For example, three roots give a synthetic "All" node with child count 3, and
                // zero roots give one with child count 0.
                root = new OrgStructureValueModel();
                root.mId = FAKE_ID;
                root.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                root.mLevel = ZERO_LEVEL;
                root.mChildCount = roots.size();
            } else
                root = roots.get(0);
            return root;
        }

        @Override
        public List<OrgStructureValueModel> getItems(OrgStructureValueModel model) {
            String sql = getSqlCmdChilds(model.mId);
            return makeArray(sql);
        }

        /**
         * Fills the child template for one parent id and applies the same quote-doubled vacancy
         * suffix as the other queries.
         */
        private String getSqlCmdChilds(String id) {
            String sql = SQL_CMD_ORG_STRUCTURE_CHILDS;
            sql = sql.replace("[parentId]", id);
            String staffVacancy = "";
            if (Preferences.getObj().B_MARS_MODE.get())
                staffVacancy = " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")";
            sql = sql.replace("[staffName]", staffVacancy);
            return sql;
        }
    }
}
