/*
 * Lets the user pick a node from the hierarchical tblKLADR table, either by browsing level by
 * level or by searching names, or mark the address as undefined, then reports the chosen id and
 * its comma-joined path to the target fragment. AddressDataProvider fills in SQL templates by
 * string replacement and maps the rows to KladrValueModel. AddressAdapter, an MLAdapter, keeps a
 * stack of parent nodes and asks the provider for children, parents and the zero node. The
 * fragment keeps the current choice in mKladrId, which header clicks, list clicks and the
 * undefined-address row update before enableSave toggles the OK button. Text changes start a
 * SearchStopperThread, and its performSearch callback runs the query.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDialogFragment extends DialogFragment implements View.OnClickListener, ISearchStopperListener {
    /**
     * The recursive CTE starts at the given id and climbs through Parent_ID to the top. It then
     * removes duplicate trimmed names, orders them by Level and joins them with ", ". If a node at
     * Level 2 has a parent at Level 1 and a grandparent at Level 0, the names come out grandparent
     * first. ifnull turns a missing id into an empty string.
     */
    private static final String SQL_GET_ADDRESS_FOR_KLADR_ID =
            "WITH ctl(KLADR_ID, KLADR_Name, Parent_ID, Level) AS " +
            "(" +
                "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, kl1.Parent_ID Parent_ID, kl1.Level Level " +
                "FROM tblKLADR kl1 " +
                "WHERE kl1.KLADR_ID = [kladr_id] " +
                "UNION ALL " +
                "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, kl1.Parent_ID Parent_ID, kl1.Level Level " +
                "FROM tblKLADR kl1 " +
                "INNER JOIN ctl c ON kl1.KLADR_ID = c.Parent_ID " +
            ")" +
            "SELECT ifnull(group_concat(KLADR_Name, ', '), '') " +
            "FROM (SELECT DISTINCT trim(KLADR_Name) KLADR_Name FROM ctl ORDER BY Level)";

    /**
     * Sentinel id with two uses: it marks the "can't define address" choice, and it is the id of
     * the synthetic "all" zero node. getItems then reads that node as "start from the lowest
     * Level". Because the SQL maps a NULL Parent_ID to this value, hasParent also treats it as "no
     * parent".
     */
    public static final int CANT_DEFINE_ADDRESS_ID = -1;

    /**
     * Single row for the "address can't be defined" header item.
     */
    private static final String SQL_CMD_KLADR_ADDITIONAL_ROOTS =
                "SELECT " +
                        CANT_DEFINE_ADDRESS_ID + " KLADR_ID, " +
                        "'[undefined_address]' KLADR_Name, " +
                        "NULL Parent_ID, " +
                        "0 Level, " +
                        "0 ChildCount";

    /**
     * Supplies the adapter's rows. mSearchString decides whether getItems returns plain children
     * (browse mode) or children that lead to a name match (search mode).
     */
    private static class AddressDataProvider implements IDataProvider<KladrValueModel> {
        /*
            Recursive query: rows matching [where_clause] together with their ancestors
            whose level is above [level_condition].
         */
        private static final String SQL_CMD_KLADR_PARENTS = "WITH ctl(KLADR_ID, KLADR_Name, Parent_ID, Level, ChildCount, TreeNodeHierarchy) AS " +
                                                                   "(SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, 0 ChildCount, kl1.TreeNodeHierarchy " +
                                                                   "FROM tblKLADR kl1 WHERE [where_clause] UNION ALL " +
                                                                   "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, 1 ChildCount, kl1.TreeNodeHierarchy " +
                                                                   "FROM tblKLADR kl1 INNER JOIN ctl c ON kl1.KLADR_ID = c.Parent_ID " +
                                                                   "WHERE kl1.Level > [level_condition] )" +
                        "SELECT KLADR_ID, KLADR_Name, Parent_ID, Level, max(ChildCount) ChildCount " +
                               "FROM ctl [level_clause] " +
                               "[group_by] " +
                               "[order_by] ";

        /**
         * Each row's ChildCount is 0 when its Level equals the tblPreferences value with Pref_Id
         * 123, and 1 otherwise. The real children are not counted, so rows at that level show no
         * "next" arrow.
         */
        private static final String SQL_CMD_KLADR_SUBLEVELS = "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, " +
                                                                    "CASE WHEN kl1.Level = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 123) THEN 0 " +
                                                                    "ELSE 1 END ChildCount FROM tblKLADR kl1 WHERE [where_clause] ORDER BY kl1.KLADR_Name";

        /**
         * The inner join keeps only Level 0 nodes that have at least one child, and GROUP BY
         * returns each of them once. The EXISTS subquery therefore gives ChildCount 1 for every
         * returned row.
         */
        private static final String SQL_CMD_KLADR_ROOTS = "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, (SELECT 1 WHERE EXISTS (SELECT KLADR_ID FROM tblKLADR kl2 WHERE kl1.KLADR_ID = kl2.Parent_ID LIMIT 1)) ChildCount " +
                                                              "FROM tblKLADR kl1 INNER JOIN tblKLADR kl2 ON kl1.KLADR_ID = kl2.Parent_ID WHERE kl1.Level = 0 GROUP BY kl1.KLADR_ID ";

        /**
         * Null, or the last text passed to search(). A non-empty value switches getItems into
         * search mode until clearSearch runs.
         */
        private String mSearchString;

        private void clearSearch() {
            mSearchString = null;
        }

        @Override
        public List<KladrValueModel> getItems(KladrValueModel nodeModel) {
            // A null node yields an empty, modifiable list rather than null.
            if (nodeModel != null) {
                // Browse mode returns the node's direct children ordered by name. For the sentinel
                // node it returns every row at the table's minimum Level.
                if (TextUtils.isEmpty(mSearchString)) {
                    return FiltersDao.get().getKladrValueEntitys(
                            SQL_CMD_KLADR_SUBLEVELS
                                    .replace("[where_clause]", nodeModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                            "kl1.Level = (SELECT min(Level) FROM tblKLADR)" :
                                            "kl1.Parent_ID = " + nodeModel.mId
                                    )
                    ).asList(KladrValueModel::new);
                } else {
                    // Search mode uses the parents template. For the sentinel node it returns
                    // every name match plus its ancestors above Level 0. For a real node it
                    // matches only deeper rows, climbs only while ancestors are deeper than the
                    // node, and keeps just the rows whose Parent_ID is the node. Those are the
                    // node's direct children that lead to a match. Grouping by TreeNodeHierarchy
                    // and Parent_ID merges duplicates, and max(ChildCount) gives a merged row 1 if
                    // it was reached as an ancestor.
                    return FiltersDao.get().getKladrValueEntitys(
                            SQL_CMD_KLADR_PARENTS
                                    .replace("[where_clause]", nodeModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                            "kl1.KLADR_Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED " :
                                            "kl1.Level > (SELECT Level FROM tblKLADR WHERE KLADR_ID = " + nodeModel.mId + ") " +
                                            "AND kl1.KLADR_Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED "
                                    )
                                    .replace("[level_clause]", nodeModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                            "" : "WHERE Parent_ID = " + nodeModel.mId
                                    )
                                    .replace("[level_condition]", nodeModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                            "0" : "(SELECT Level FROM tblKLADR WHERE KLADR_ID = " + nodeModel.mId + ") "
                                    )
                                    .replace("[group_by]", "GROUP BY TreeNodeHierarchy, Parent_ID ")
                                    .replace("[order_by]", "")
                    ).asList(KladrValueModel::new);
                }
            }

            return new ArrayList<KladrValueModel>();
        }

        @Override
        public List<KladrValueModel> getParents(KladrValueModel model) {
            if (model != null) {
                // Starts the recursive template at the model's own id, climbs only to ancestors
                // with Level above 0 and sorts by Level. The only caller, fillParentNodes, is
                // reached through checkParents, which rejects a null model, so the null return
                // below is not hit there.
                return FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_PARENTS
                        .replace("[where_clause]", "kl1.KLADR_ID = " + String.valueOf(model.mId))
                        .replace("[child_count]", "(SELECT COUNT(kl2.KLADR_ID) FROM tblKLADR kl2 WHERE ctl.KLADR_ID = kl2.Parent_ID)")
                        .replace("[level_clause]", "")
                        .replace("[group_by]", "")
                        .replace("[level_condition]", "0")
                        .replace("[order_by]", "ORDER BY Level")
                ).asList(KladrValueModel::new);
            }

            return null;
        }

        @Override
        public KladrValueModel getZeroNode() {
            KladrValueModel nodeModel;

            // Exactly one root becomes the zero node itself. With none or several roots, a
            // synthetic "all" node with the sentinel id stands in, and its children resolve to the
            // minimum Level.
            List<KladrValueModel> roots = FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_ROOTS).asList(KladrValueModel::new);
            if (roots.size() == 1) {
                nodeModel = roots.get(0);
            } else {
                nodeModel = new KladrValueModel();
                nodeModel.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
                nodeModel.mId = CANT_DEFINE_ADDRESS_ID;
            }

            return nodeModel;
        }

        /**
         * Stores the text, including null, so later getItems calls filter by it. It returns every
         * name match together with its ancestors above Level 0, merged by TreeNodeHierarchy and
         * Parent_ID, with no ordering.
         */
        public List<KladrValueModel> search(String searchString) {
            mSearchString = searchString;

            if (searchString != null) {
                return FiltersDao.get().getKladrValueEntitys(AddressDataProvider.SQL_CMD_KLADR_PARENTS
                        .replace("[where_clause]", "kl1.KLADR_Name LIKE '%" + Utils.fixField(searchString) + "%' COLLATE LOCALIZED ")
                        .replace("[group_by]", "GROUP BY TreeNodeHierarchy, Parent_ID ")
                        .replace("[level_clause]", "")
                        .replace("[level_condition]", "0")
                        .replace("[order_by]", "")
                ).asList(KladrValueModel::new);
            } else {
                return new ArrayList<>();
            }

        }
    }

    /**
     * Shows KLADR rows through MLAdapter. It relies on MLAdapter's mParentNodes navigation stack
     * and its mDataProvider, which is always an AddressDataProvider here.
     */
    private static class AddressAdapter extends MLAdapter<KladrValueModel> {

        public AddressAdapter(Context context) {
            super(context, new AddressDataProvider());
        }

        @Override
        protected void bindView(View v, int position) {
            MLAdapter.ViewHolder holder = (MLAdapter.ViewHolder) v.getTag();
            KladrValueModel model = getItem(position);

            holder.mValue.setText(model.mName);
            // The "next" arrow appears only for rows whose ChildCount is above zero, as set by the
            // SQL above.
            if (model.mChildCount > 0) {
                holder.mImageNext.setVisibility(View.VISIBLE);
            } else {
                holder.mImageNext.setVisibility(View.GONE);
            }
        }

        public void checkParents(KladrValueModel model) {
            // Applies when a search result deeper than Level 1 is tapped while the stack holds
            // only one node. The stack is then rebuilt from the zero node and the item's
            // ancestors, so the headers show the path to it.
            if (model != null && model.mLevel > 1 && mParentNodes.size() == 1) {
                fillParentNodes(model);
            }
        }

        /*
            Search starts only from three characters; shorter text clears the search string
         */
        public void search(String searchingText) {
            // "ab" only clears the provider's search string and leaves the shown items as they
            // are, while "abc" runs a query. If the user had navigated below the top, the stack
            // and the selection are reset first, so results are shown from the top.
            if (!TextUtils.isEmpty(searchingText) && searchingText.length() > 2) {
                if (mParentNodes.size() > 1) {
                    mParentNodes.clear();
                    onSelectedItem(null);
                }

                setItems(((AddressDataProvider)mDataProvider).search(searchingText));
            } else {
                ((AddressDataProvider)mDataProvider).clearSearch();
            }
        }

        /**
         * The resulting stack order is the zero node first, then whatever getParents returns for
         * the linked node.
         */
        private void fillParentNodes(KladrValueModel linkedNode) {
            mParentNodes.clear();

            mParentNodes.add(mDataProvider.getZeroNode());
            mParentNodes.addAll(mDataProvider.getParents(linkedNode));
        }

        /**
         * Runs the roots query again on every call instead of caching the node.
         */
        public KladrValueModel getZeroNode() {
            return mDataProvider.getZeroNode();
        }
    }

    /**
     * One tblKLADR row as MLAdapter needs it: parcelable for saved state, convertible to and from
     * JSON, with ChildCount driving the navigation arrow.
     */
    public static class KladrValueModel implements IMLWValueModel {
        public static final Parcelable.Creator<KladrValueModel> CREATOR = new Parcelable.Creator<KladrValueModel>() {
            @Override
            public KladrValueModel createFromParcel(Parcel in) {
                return new KladrValueModel(in);
            }

            @Override
            public KladrValueModel[] newArray(int size) {
                return new KladrValueModel[size];
            }
        };

        private String mName;
        private int mId;
        private Integer mParentId;
        private int mChildCount;
        private int mLevel;

        @Override
        public String getId() {
            // MLAdapter receives the numeric id as a string.
            return String.valueOf(mId);
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // Both a null parent and the sentinel -1 (what the SQL writes for NULL) count as a
            // root.
            return mParentId != null && mParentId != CANT_DEFINE_ADDRESS_ID;
        }

        @Override
        public String getSQL() {
            // No filter SQL is attached to this model.
            return null;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getName() {
            return mName;
        }

        public int getLevel() {
            return mLevel;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        public KladrValueModel() {
        }

        public KladrValueModel(KladrValueEntity model) {
            mName = model.mName;
            mId = model.mId;
            mParentId = model.mParentId;
            mChildCount = model.mChildCount;
            mLevel = model.mLevel;
        }

        /**
         * Passes null through, which covers the case where getKladrValueEntity returns nothing.
         */
        public static KladrValueModel from(KladrValueEntity model) {
            return model == null ? null : new KladrValueModel(model);
        }

        private KladrValueModel(Parcel in) {
            mName = in.readString();

            // The four ints must be read in the same order writeToParcel writes them: id, parent,
            // child count, level.
            int[] mInts = new int[4];
            in.readIntArray(mInts);

            mId = mInts[0];
            mParentId = mInts[1];
            mChildCount = mInts[2];
            mLevel = mInts[3];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            // The name goes first, then an int array whose order the Parcel constructor depends
            // on.
            dest.writeIntArray(new int[]{ mId, mParentId, mChildCount, mLevel });
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("KLADR_ID", mId);
            json.put("KLADR_Name", mName);
            json.put("Parent_ID", mParentId);
            json.put("ChildCount", mChildCount);
            json.put("Level", mLevel);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            KladrValueModel valueModel = new KladrValueModel();
            if (json != null) {
                // optInt gives 0 and optString an empty string for absent keys. A JSON object
                // without Parent_ID therefore yields parent 0, not null.
                valueModel.mId = json.optInt("KLADR_ID");
                valueModel.mName = json.optString("KLADR_Name");
                valueModel.mParentId = json.optInt("Parent_ID");
                valueModel.mChildCount = json.optInt("ChildCount");
                valueModel.mLevel = json.optInt("Level");
            }

            return valueModel;
        }
    }

    /**
     * Key under which onSaveInstanceState stores the adapter's selected model and onCreateView
     * reads it back.
     */
    private static final String BUNDLE_KEY_SELECTED_KLADR = "BUNDLE_KEY_SELECTED_KLADR";

    private ListView mListView;
    private AddressAdapter mAdapter;
    private SearchView mSearchView;
    private SearchStopperThread mSearchThread;
    private AddressSelectionListener mSelectionListener;
    private CheckedTextView mUndefinedAddress;
    private Button mOkButton;
    private CheckEnableSaveListener mCheckEnableSaveListener;

    /**
     * The current choice. It is CANT_DEFINE_ADDRESS_ID for "undefined address", Integer.MIN_VALUE
     * after the zero header is tapped while mStreetLevel is not 0, and otherwise the selected
     * node's id. getAddressFromKladr returns an empty string for both special values.
     */
    private int mKladrId;
    /**
     * Read once from preferences in onCreate and only compared with 0, when the zero header is
     * tapped.
     */
    private int mStreetLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is dropped here, and onCreateDialog also requests FEATURE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        mStreetLevel = Preferences.getObj().I_KLADR_STREET_LEVEL.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_outlet_request_address, container);

        mOkButton = rootView.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        LinearLayout header = rootView.findViewById(R.id.frg_outlet_request_address_header);
        mListView = rootView.findViewById(R.id.frg_outlet_request_address_list);
        mListView.setDivider(null);

        // The adapter must exist before its header views are added below and before enableSave
        // reads its selection.
        mAdapter = new AddressAdapter(getActivity());
        mAdapter.setListView(mListView);

        mSearchView = initSearchView();
        header.addView(mSearchView);

        // The header stacks, top to bottom: the search box, the undefined-address row, then the
        // adapter's two header views.
        header.addView(initAdditionalHeader(getUndefinedHeader()));
        header.addView(mAdapter.getHeaderViewZero());
        header.addView(mAdapter.getHeaderViewOne());

        KladrValueModel selectedItem = null;
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getParcelable(BUNDLE_KEY_SELECTED_KLADR);
        }

        // A restored selection reopens the adapter on that item and clears the undefined mark.
        // Without one, the dialog starts with "undefined address" chosen.
        if (selectedItem != null) {
            mAdapter.onSelectedItem(selectedItem);
            mKladrId = selectedItem.mId;
            uncheckUndefinedAddress();
        } else {
            mKladrId = CANT_DEFINE_ADDRESS_ID;
        }

        // Called before the list gets its adapter. With the default sentinel id the OK button
        // starts enabled.
        enableSave();

        mListView.setAdapter(mAdapter);

        mAdapter.getHeaderViewZero().setOnClickListener(v -> {
            // The adapter's own handler runs first, so its navigation state is updated before the
            // id is set.
            mAdapter.getOnClickListener().onClick(v);
            mKladrId = (mStreetLevel == 0) ? mAdapter.getZeroNode().mId : Integer.MIN_VALUE;
            uncheckUndefinedAddress();
            enableSave();
        });

        mListView.setOnItemClickListener((parent, view, position, mlRowId) -> {
            // Only while a query is typed and for positions above 0, the item at position - 1 gets
            // its ancestors loaded before the adapter handles the click.
            if (!TextUtils.isEmpty(mSearchView.getQuery()) && position > 0) {
                mAdapter.checkParents(mAdapter.getItem(position - 1));
            }
            mAdapter.getOnItemClickListener().onItemClick(parent, view, position, mlRowId);

            // Read after the adapter's handler so the new selection is picked up. With no
            // selection the previous id is kept.
            mKladrId = mAdapter.getSelectedItem() != null ? mAdapter.getSelectedItem().mId : mKladrId;
            uncheckUndefinedAddress();
            enableSave();
        });

        mListView.setOnTouchListener((v, event) -> {
            hideKeyboard(v);
            // Returning false leaves the touch to the list, so scrolling and clicks still work
            // after the keyboard hides.
            return false;
        });

        // A target fragment that does not implement AddressSelectionListener throws
        // ClassCastException here. A null target leaves the listener null, and onClick checks for
        // that.
        mSelectionListener = (AddressSelectionListener) getTargetFragment();

        if (getTargetFragment() instanceof CheckEnableSaveListener) {
            setEnableSaveListener((CheckEnableSaveListener) getTargetFragment());
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_RESIZE shrinks the dialog when the keyboard opens so the list stays
        // reachable.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_outlet_request_address_ok) {
            if (mSelectionListener != null) {
                // The undefined choice reports an empty address without a query. Any other id,
                // including Integer.MIN_VALUE, goes through getAddressFromKladr.
                mSelectionListener.onAddressSelected(
                        mKladrId,
                        mKladrId == CANT_DEFINE_ADDRESS_ID ? "" : getAddressFromKladr(mKladrId)
                );
            }
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selection may be null. It is saved before super so it is in the bundle that
        // onCreateView reads back.
        outState.putParcelable(BUNDLE_KEY_SELECTED_KLADR, mAdapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void performSearch() {
        // Posting to the list runs the query on the UI thread, where the adapter and views may be
        // changed. An empty query also clears the selection. Dropping mSearchThread makes the next
        // text change create a new thread.
        mListView.post(() -> {
            String query = mSearchView.getQuery().toString();
            mAdapter.search(query);
            if (TextUtils.isEmpty(query)) {
                mAdapter.onSelectedItem(null);
            }
            mSearchThread = null;
        });
    }

    public interface AddressSelectionListener {
        void onAddressSelected(int kladrId, String fullAddress);
    }

    /**
     * Returns an empty string, never null. getAddressFromKladr(-1) gives "" without touching the
     * database, and so does Integer.MIN_VALUE. Any other id runs the path query, and a null result
     * also becomes "".
     */
    public static String getAddressFromKladr(int kladrId) {
        String fullAddress = null;
        if (kladrId != -1 && kladrId != Integer.MIN_VALUE) {
            String sqlQuery = SQL_GET_ADDRESS_FOR_KLADR_ID.replace("[kladr_id]", String.valueOf(kladrId));
            fullAddress = MainDbProvider.queryForString(sqlQuery);
        }

        return fullAddress == null ? "" : fullAddress;
    }

    public interface CheckEnableSaveListener {
        boolean onCheckSaveEnable(KladrValueModel selectedKladr);
    }

    /**
     * Builds the undefined-address row from the shared list row layout. Both arrows are hidden,
     * the checkmark is kept visible and the text is indented 50dp. Clicking the row selects the
     * sentinel id, clears the adapter selection and unchecks the zero header.
     */
    private View initAdditionalHeader(KladrValueModel undefinedHeader) {
        CheckableLinearLayout itemView = (CheckableLinearLayout) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.item_ml_row, null);
        TextView value = itemView.findViewById(R.id.spinner_item_value);

        itemView.findViewById(R.id.item_ml_row_prev).setVisibility(View.GONE);
        itemView.findViewById(R.id.item_ml_row_next).setVisibility(View.GONE);

        mUndefinedAddress = itemView.findViewById(R.id.item_ml_row_checkmark);
        mUndefinedAddress.setVisibility(View.VISIBLE);

        value.setText(undefinedHeader.getName());
        value.setPadding((int)Commons.getComplexUnitInPixels(getActivity(),50, TypedValue.COMPLEX_UNIT_DIP),
                0,
                0,
                0);
        itemView.setOnClickListener(v -> {
            mUndefinedAddress.setVisibility(View.VISIBLE);
            mUndefinedAddress.setChecked(true);
            mKladrId = CANT_DEFINE_ADDRESS_ID;

            enableSave();

            // The null check covers clicks that arrive before onCreateView has created the
            // adapter.
            if (mAdapter != null) {
                mAdapter.onSelectedItem(null);
                ((CheckableLinearLayout) mAdapter.getHeaderViewZero()).setChecked(false);
                mAdapter.getHeaderViewZero().findViewById(R.id.item_ml_row_checkmark)
                        .setVisibility(View.INVISIBLE);

                mAdapter.notifyDataSetChanged();
            }
        });

        return itemView;
    }

    /**
     * Hidden with INVISIBLE rather than GONE, so the row's layout does not shift when the mark
     * comes and goes.
     */
    private void uncheckUndefinedAddress() {
        mUndefinedAddress.setChecked(false);
        mUndefinedAddress.setVisibility(View.INVISIBLE);
    }

    /**
     * OK is enabled when "undefined" is chosen, or when the adapter has a selection that the
     * optional target listener accepts. With no listener, any selection is enough. With mKladrId
     * at Integer.MIN_VALUE, only the selection counts.
     */
    private void enableSave() {
        mOkButton.setEnabled(
                (mKladrId == CANT_DEFINE_ADDRESS_ID) ||
                        (mAdapter.getSelectedItem() != null &&
                                (mCheckEnableSaveListener == null || mCheckEnableSaveListener.onCheckSaveEnable(mAdapter.getSelectedItem()))
                        )
        );
    }

    /**
     * onCreateView calls this when the target fragment implements the interface. enableSave
     * consults the listener.
     */
    public void setEnableSaveListener(CheckEnableSaveListener enableSaveListener) {
        mCheckEnableSaveListener = enableSaveListener;
    }

    private SearchView initSearchView() {
        SearchView searchView = new SearchView(getActivity());

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // This runs before the text listener is attached, so clearing the query here starts no
        // search.
        searchView.setQuery("", true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Dropping the reference means the next change creates a new thread. Returning
                // false keeps the SearchView's default submit handling.
                mSearchThread = null;
                hideKeyboard(searchView);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // One thread object is reused while mSearchThread is set, and start is called on
                // every change. The thread is created with this fragment as listener and a 500 ms
                // value.
                if (mSearchThread == null) {
                    mSearchThread = new SearchStopperThread(AddressDialogFragment.this, 500L);
                }

                mSearchThread.start();
                return false;
            }
        });

        return searchView;
    }

    private KladrValueModel getUndefinedHeader() {
        // The one-row template gets the localized label in place of its placeholder, after
        // Utils.fixField. The result is a model with id -1, Level 0 and ChildCount 0.
        return KladrValueModel.from(FiltersDao.get().getKladrValueEntity(
                AddressDialogFragment.SQL_CMD_KLADR_ADDITIONAL_ROOTS
                        .replace("[undefined_address]", Utils.fixField(getString(R.string.label_outlet_request_cant_define_address)))
        ));
    }

    /**
     * Any view in the dialog's window will do, because only its window token is used.
     */
    private void hideKeyboard(View v) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
