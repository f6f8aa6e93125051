/*
 * Supplies a tree-list filter with the product alternative classification hierarchy held in
 * tblProductAltClassification. DataProvider fills an SQL template with an id and maps the DAO rows
 * into value models: getItems and getChildren fetch the direct children of an id, where an empty
 * id means the top level; getParents fetches a node and its parent, and getZeroNode builds the
 * synthetic "all" entry at level 0. AltClassificationFiltersTreeListValueModel holds one node's
 * display and tree state, which is copied through Parcel, JSON and clone, each with a different
 * set of fields. AltClassificationInfoModel turns the selected nodes into a flat list of ids that
 * includes every descendant, using a recursive query, and keeps that list in JSON and parcels.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.AltClassificationFiltersTreeListValueEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the generic tree adapter to the DataProvider below, so every tree query for this filter
 * goes through it.
 */
public class AltClassificationFiltersTreeAdapter extends TreeAdapter<AltClassificationFiltersTreeAdapter.AltClassificationFiltersTreeListValueModel> {

    /**
     * Marks the synthetic "all" node; both queries report Level+1, so a row stored at level 0 is
     * never confused with it.
     */
    private final static int LEVEL_ALL = 0;

    public AltClassificationFiltersTreeAdapter(Context context) {
        super(context, new AltClassificationFiltersTreeAdapter.DataProvider());
    }

    public static class DataProvider implements IDataProvider<AltClassificationFiltersTreeListValueModel> {

        /**
         * Returns direct children of the placeholder id (a null parent counts as ''), so an empty
         * id yields the top-level rows; the LEFT JOIN lets leaves report MembersCount 0, and a
         * null SortOrder sorts last via the max int before falling back to name.
         */
        private static final String sSqlCmdAltClassification = "SELECT pac.PAClas_ID PAClas_ID,COUNT(DISTINCT child.PAClas_ID) MembersCount,pac.PAClasName LevelName, pac.Level+1 Level FROM tblProductAltClassification pac LEFT JOIN tblProductAltClassification child ON pac.PAClas_ID=child.PAClasParent_ID WHERE ifnull(pac.PAClasParent_ID, '')='[PAClas_ID]' GROUP BY pac.PAClas_ID ORDER BY ifnull(pac.SortOrder, 2147483647), pac.PAClasName ";

        /**
         * Two halves joined by UNION ALL: the first selects the node whose id matches, the second
         * the row that has the matching node as a child, i.e. its direct parent; ordering by Level
         * puts the parent before the node.
         */
        private static final String sSqlCmdAltClassificationParents = "SELECT pac.PAClas_ID PAClas_ID, COUNT(DISTINCT child.PAClas_ID) MembersCount, pac.PAClasName LevelName, pac.Level+1 Level,ifnull(pac.SortOrder, 2147483647) SO FROM tblProductAltClassification pac LEFT JOIN tblProductAltClassification child ON pac.PAClas_ID=child.PAClasParent_ID WHERE ifnull(pac.PAClas_ID, '')='[PAClas_ID]' GROUP BY pac.PAClas_ID" +
                " UNION ALL " +
                "SELECT pac.PAClas_ID PAClas_ID, COUNT(DISTINCT child.PAClas_ID) MembersCount, pac.PAClasName LevelName, pac.Level+1 Level,ifnull(pac.SortOrder, 2147483647) SO FROM tblProductAltClassification pac LEFT JOIN tblProductAltClassification child ON pac.PAClas_ID=child.PAClasParent_ID WHERE ifnull(child.PAClas_ID, '')='[PAClas_ID]' GROUP BY pac.PAClas_ID" +
                " ORDER BY Level, SO, pac.PAClasName ";

        @Override
        public List<AltClassificationFiltersTreeListValueModel> getItems(AltClassificationFiltersTreeListValueModel filter) {
            return getItems(filter.altClassificationId);
        }

        public static List<AltClassificationFiltersTreeListValueModel> getItems(String altClassId) {
            // Null is turned into "" so the top level is fetched and the replace calls below do
            // not fail on a null id.
            if (altClassId == null) altClassId = "";
            String query = getSqlCmdAltClassification(altClassId);
            List<AltClassificationFiltersTreeListValueModel> items = null;
            // The list stays null only if the built query is empty; otherwise the DAO rows are
            // converted through the entity constructor.
            if (!TextUtils.isEmpty(query))
                items = FiltersDao.get().getAltClassificationFiltersTreeListValueEntitys(query)
                        .asList(AltClassificationFiltersTreeListValueModel::new);
            return items;
        }

        @Override
        public List<AltClassificationFiltersTreeListValueModel> getChildren(AltClassificationFiltersTreeListValueModel filter) {
            // The model's id must not be null here, since the replace call runs on it; the zero
            // node keeps its default "" and therefore expands to the top-level rows.
            String query = getSqlCmdAltClassification(filter.altClassificationId);
            return TextUtils.isEmpty(query) ? new ArrayList<>() : FiltersDao.get().getAltClassificationFiltersTreeListValueEntitys(query)
                    .asList(AltClassificationFiltersTreeListValueModel::new);
        }

        @Override
        public AltClassificationFiltersTreeListValueModel getZeroNode(int count) {
            // Its altClassificationId stays "", and its label comes from a string resource, so the
            // text follows the app's locale.
            AltClassificationFiltersTreeListValueModel zeroNode = new AltClassificationFiltersTreeListValueModel();
            zeroNode.levelName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            zeroNode.level = LEVEL_ALL;
            zeroNode.membersCount = count;
            return zeroNode;
        }

        @Override
        public List<AltClassificationFiltersTreeListValueModel> getParents(
                AltClassificationFiltersTreeListValueModel model) {
            String query = "";
            List<AltClassificationFiltersTreeListValueModel> items = new ArrayList<>();
            // Real nodes are looked up by id; the level-0 node has no database row, so a
            // placeholder parent is returned whose getId yields "fakeId" because its level is also
            // 0.
            if (model.getLevel() != LEVEL_ALL) {
                query = getsSqlCmdAltClassificationParents(model.altClassificationId);
            } else {
                AltClassificationFiltersTreeListValueModel fakeParent = new AltClassificationFiltersTreeListValueModel();
                fakeParent.mFakeId = "fakeId";
                items.add(fakeParent);
            }
            // Replaces the initial list only when a query was built, so the level-0 branch keeps
            // its single placeholder.
            if (!TextUtils.isEmpty(query))
                items = FiltersDao.get().getAltClassificationFiltersTreeListValueEntitys(query)
                        .asList(AltClassificationFiltersTreeListValueModel::new);
            return items;
        }

        /**
         * True when at least one top-level row exists, since "" selects rows with a null or empty
         * parent.
         */
        public static boolean hasItems() {
            return !getItems("").isEmpty();
        }

        /**
         * For id "A1" the WHERE clause becomes ifnull(pac.PAClasParent_ID, '')='A1'; an id O'K
         * becomes 'O''K'.
         */
        static String getSqlCmdAltClassification(String altClassId) {
            // quotes are doubled because the id is placed inside an SQL string literal
            return sSqlCmdAltClassification
                    .replace("[PAClas_ID]", altClassId.replace("'", "''"));
        }

        /**
         * The placeholder appears twice in this template and String.replace substitutes every
         * occurrence, so both halves of the union get the same escaped id.
         */
        static String getsSqlCmdAltClassificationParents(String altClassId) {
            return sSqlCmdAltClassificationParents
                    .replace("[PAClas_ID]", altClassId.replace("'", "''"));
        }

    }

    public static class AltClassificationFiltersTreeListValueModel implements ITLWValueModel {

        public static final String JSON_KEY_ALT_CLASSIFICATION_ID = "JSON_KEY_ALT_CLASSIFICATION_ID";
        public static final String JSON_KEY_EXPANDED = "JSON_KEY_EXPANDED";
        public static final String JSON_KEY_LEVEL = "JSON_KEY_LEVEL";
        public static final String JSON_KEY_LEVEL_NAME = "JSON_KEY_LEVEL_NAME";
        public static final String JSON_KEY_MEMBERS_COUNT = "JSON_KEY_MEMBERS_COUNT";
        public static final String JSON_KEY_PARENT_ID = "JSON_KEY_PARENT_ID";
        public static final String JSON_KEY_POS = "JSON_KEY_POS";
        public static final String JSON_KEY_SELECTED_STATE = "JSON_KEY_SELECTED_STATE";

        /**
         * Defaults to the creation time in milliseconds; JSON restores it, but the parcel
         * constructor does not, so a parcelled copy gets a new value.
         */
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        public String altClassificationId = "";
        public String levelName;
        public int membersCount;
        public int level;
        public String mFakeId;
        public boolean mIsExpanded = false;
        public int selectedState;
        public String parentId;

        public AltClassificationFiltersTreeListValueModel() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: one string, an int array of length 2,
         * then a string array of length 1. Android's readIntArray and readStringArray throw when
         * the given length differs from the written one. pos, expansion, selection, parentId and
         * mFakeId are not carried.
         */
        public AltClassificationFiltersTreeListValueModel(Parcel in) {
            levelName = in.readString();
            int[] i = new int[2];
            in.readIntArray(i);
            membersCount = i[0];
            level = i[1];
            String[] s = new String[1];
            in.readStringArray(s);
            altClassificationId = s[0];
        }

        /**
         * Only the four queried columns are copied; expansion, selection and parentId start at
         * their defaults.
         */
        public AltClassificationFiltersTreeListValueModel(AltClassificationFiltersTreeListValueEntity entity) {
            this.altClassificationId = entity.altClassificationId;
            this.levelName = entity.levelName;
            this.membersCount = entity.membersCount;
            this.level = entity.level;
        }

        @Override
        public String getId() {
            // A real node with id "7" yields "altClassId=7; "; a level-0 node yields mFakeId when
            // set, else "".
            return level != LEVEL_ALL ? ("altClassId=" + altClassificationId + "; ") : !TextUtils.isEmpty(mFakeId) ? mFakeId : "";
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public int getChildCount() {
            return membersCount;
        }

        @Override
        public boolean hasParent() {
            return getLevel() > LEVEL_ALL;
        }

        @Override
        public String getParentId() {
            return parentId;
        }

        @Override
        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public String getName() {
            return levelName;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public boolean canExpand() {
            // Compares the child count with 0 (LEVEL_ALL), so expansion is offered only for nodes
            // with at least one child that are not already open.
            return getChildCount() > LEVEL_ALL && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @Override
        public int getSelectedState() {
            return selectedState;
        }

        @Override
        public void setSelectedState(int selectedState) {
            this.selectedState = selectedState;
        }

        /**
         * Any change to these fields or their order must be mirrored in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(levelName);
            dest.writeIntArray(new int[]{
                    membersCount,
                    level
            });
            dest.writeStringArray(new String[]{
                    altClassificationId
            });
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds a new instance instead of filling this one. Missing keys give "", 0 or false
         * through the opt* methods, a null object yields a default item, and mFakeId is never
         * restored.
         */
        @Override
        public ITLWValueModel parseModel(JSONObject jsonObject) {

            AltClassificationFiltersTreeAdapter.AltClassificationFiltersTreeListValueModel item =
                    new AltClassificationFiltersTreeAdapter.AltClassificationFiltersTreeListValueModel();

            if (jsonObject != null) {

                item.pos = jsonObject.optLong(JSON_KEY_POS);
                item.altClassificationId = jsonObject.optString(JSON_KEY_ALT_CLASSIFICATION_ID);
                item.levelName = jsonObject.optString(JSON_KEY_LEVEL_NAME);
                item.membersCount = jsonObject.optInt(JSON_KEY_MEMBERS_COUNT);
                item.level = jsonObject.optInt(JSON_KEY_LEVEL);
                item.mIsExpanded = jsonObject.optBoolean(JSON_KEY_EXPANDED);
                item.selectedState = jsonObject.optInt(JSON_KEY_SELECTED_STATE);
                item.parentId = jsonObject.optString(JSON_KEY_PARENT_ID);

            }

            return item;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {

            // org.json removes a key when put is given null, so a null parentId or levelName is
            // dropped and parseModel later reads it back as "".
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(JSON_KEY_POS, pos);
            jsonObject.put(JSON_KEY_ALT_CLASSIFICATION_ID, altClassificationId);
            jsonObject.put(JSON_KEY_LEVEL_NAME, levelName);
            jsonObject.put(JSON_KEY_MEMBERS_COUNT, membersCount);
            jsonObject.put(JSON_KEY_LEVEL, level);
            jsonObject.put(JSON_KEY_EXPANDED, mIsExpanded);
            jsonObject.put(JSON_KEY_SELECTED_STATE, selectedState);
            jsonObject.put(JSON_KEY_PARENT_ID, parentId);

            return jsonObject;

        }

        /**
         * Only the id is compared, so the zero node and its placeholder parent, which both have
         * "", count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof AltClassificationFiltersTreeListValueModel) {
                AltClassificationFiltersTreeListValueModel item = (AltClassificationFiltersTreeListValueModel) obj;
                if (TextUtils.equals(altClassificationId, item.altClassificationId)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies everything except mFakeId, so a clone of the placeholder parent has an id of
            // "".
            AltClassificationFiltersTreeListValueModel clonedItem = new AltClassificationFiltersTreeListValueModel();
            clonedItem.pos = pos;
            clonedItem.altClassificationId = altClassificationId;
            clonedItem.levelName = levelName;
            clonedItem.membersCount = membersCount;
            clonedItem.level = level;
            clonedItem.mIsExpanded = mIsExpanded;
            clonedItem.selectedState = selectedState;
            clonedItem.parentId = parentId;
            return clonedItem;
        }

        /**
         * No earlier state is kept for this model.
         */
        @Override
        public Object getPreviousState() {
            return null;
        }

        public static final Parcelable.Creator<AltClassificationFiltersTreeListValueModel> CREATOR = new Parcelable.Creator<AltClassificationFiltersTreeListValueModel>() {
            @Override
            public AltClassificationFiltersTreeListValueModel createFromParcel(Parcel in) {
                return new AltClassificationFiltersTreeListValueModel(in);
            }

            @Override
            public AltClassificationFiltersTreeListValueModel[] newArray(int size) {
                return new AltClassificationFiltersTreeListValueModel[size];
            }
        };

    }

    /**
     * The filter value for this tree: it keeps the selection from the base class and also derives
     * the ids that the selection covers.
     */
    public static class AltClassificationInfoModel extends TreeListValueModel {

        /**
         * The anchor selects the chosen class and the recursive part keeps adding rows whose
         * parent is already in the set. If A has child B and B has child C, the id of A yields A,
         * B and C.
         */
        private static final String sSqlCmdAltClassificationChild = "" +
                    "WITH RECURSIVE AltClasses(PAClas_ID, PAClasName, PAClasParent_ID, Level) AS (" +
                    " SELECT PAClas_ID, PAClasName, PAClasParent_ID, Level" +
                    " FROM tblProductAltClassification WHERE PAClas_ID = '[PAClas_ID]'" +
                    " UNION ALL" +
                    " SELECT pac.PAClas_ID, pac.PAClasName, pac.PAClasParent_ID, pac.Level" +
                    " FROM AltClasses ac" +
                    " INNER JOIN tblProductAltClassification pac ON pac.PAClasParent_ID=ac.PAClas_ID" +
                    " ) " +
                    "SELECT PAClas_ID, PAClasName, PAClasParent_ID, Level FROM AltClasses ";

        /**
         * Null when nothing is selected; otherwise ids are appended per selected node in query
         * order without removing repeats.
         */
        public List<String> altClassifications;

        public AltClassificationInfoModel() {
        }

        /**
         * Reads the presence flag written by writeToParcel before deciding whether a list follows.
         */
        public AltClassificationInfoModel(Parcel in) {

            super(in);

            if (in.readInt() > 0)
                this.altClassifications = in.createStringArrayList();

        }

        @Override
        public void setSelectedItems(List<ITLWValueModel> selectedItems) {
            super.setSelectedItems(selectedItems);
            // Cleared first so that a deselection leaves no stale ids; the list is rebuilt from
            // getSelectedItems as stored by the base class.
            altClassifications = null;
            List<ITLWValueModel> items = getSelectedItems();

            if (items != null && !items.isEmpty()) {

                for (ITLWValueModel item : items) {
                    // Created lazily inside the loop, so the field stays null unless at least one
                    // item is selected.
                    if (altClassifications == null)
                        altClassifications = new ArrayList<>();
                    // collects the selected class together with all of its descendants
                    try (Cursor c = MainDbProvider.query(sSqlCmdAltClassificationChild
                            .replace("[PAClas_ID]", ((AltClassificationFiltersTreeListValueModel) item).altClassificationId.replace("'", "''")))) {
                        // Each selected item must be an AltClassificationFiltersTreeListValueModel
                        // because of the cast above; try-with-resources closes the cursor even if
                        // a read fails, and column 0 is PAClas_ID.
                        while (c.moveToNext())
                            altClassifications.add(c.getString(0));
                    }

                }


            }
        }

        @Override
        public void clearData() {
            super.clearData();
            // Resets the derived ids along with the base-class data.
            altClassifications = null;
        }

        @Override
        public String getFilterTextValue() {
            // Returns no summary text for this filter.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {

            // A null object returns null rather than this, unlike the node model's parseModel.
            if (jsonObject == null) return null;

            super.parseModel(jsonObject);

            // When the key is absent the current list is kept; on a JSONException the list may
            // hold only the entries read before the failure.
            if (jsonObject.has("prodAltClassifications")) {
                try {
                    JSONArray array = jsonObject.getJSONArray("prodAltClassifications");
                    altClassifications = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String altClass = array.getString(i);
                        altClassifications.add(altClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return this;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {

            JSONObject jsonValue = super.getJsonValue();
            // The key is written only for a non-null list, so parseModel leaves the field
            // untouched after round-tripping an empty selection.
            if (altClassifications != null) {
                JSONArray array = new JSONArray();
                for (String altClassId : altClassifications)
                    array.put(altClassId);
                jsonValue.put("prodAltClassifications", array);
            }
            return jsonValue;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The 1/0 flag lets the reader tell a null list from an empty one.
            if (altClassifications != null) {
                dest.writeInt(1);
                dest.writeStringList(altClassifications);
            } else {
                dest.writeInt(0);
            }
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        /**
         * Required by Parcelable; it delegates to the Parcel constructor, which reads the
         * base-class data first.
         */
        public static final Parcelable.Creator<AltClassificationInfoModel> CREATOR = new Parcelable.Creator<AltClassificationInfoModel>() {

            @Override
            public AltClassificationInfoModel createFromParcel(Parcel source) {
                return new AltClassificationInfoModel(source);
            }

            @Override
            public AltClassificationInfoModel[] newArray(int size) {
                return new AltClassificationInfoModel[size];
            }
        };
    }
}
