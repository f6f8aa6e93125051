/*
 * Lets the user pick one spare part from a two-level tree of part types and parts, with typed
 * search, and hands the chosen id to the target fragment. SparePartAdapter walks the tree through
 * DataProvider, which fills placeholders in two SQL templates and maps the rows to ValueModel
 * nodes. Part ids passed in the arguments are left out of every query. Text changes go through a
 * SearchStopperThread that calls back performSearch. The OK button is enabled only while a part is
 * selected, and the selection is parcelled so it survives recreation.
 */
package com.solroren.sw.general.pos.requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.dbProviders.mainDb.pos.requests.SparePartValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosSparePartsDialogFragment extends DialogFragment implements View.OnClickListener, ISearchStopperListener {

    /**
     * Instance-state key under which the adapter's selected ValueModel is parcelled and later
     * restored in onCreateView.
     */
    private static final String BUNDLE_KEY_SELECTED_SPARE_PART_ID = "BUNDLE_KEY_SELECTED_SPARE_PART_ID";
    /**
     * The caller puts a comma-separated id string here; it is pasted unchanged into a NOT IN (...)
     * clause, so it must be valid SQL list text.
     */
    public static final String BUNDLE_KEY_ALREADY_USED_PARTS = "BUNDLE_KEY_ALREADY_USED_PARTS";
    /**
     * Serves as the "nothing selected" id, and as the parent id that the queries give to level-1
     * type rows; hasParent treats it as no parent.
     */
    public static final int CANT_DEFINE_ID = -1;
    private ListView mListView;
    private Button mOkButton;
    private SearchView mSearchView;
    private SearchStopperThread mSearchThread;
    /**
     * Last id taken from a tap; it is sent to the listener on OK and keeps its old value when a
     * tap leaves the adapter with no selection.
     */
    private int mSelectedId;
    private SparePartAdapter mAdapter;
    private String mAlreadyUsedIds;
    /**
     * Taken from the target fragment, so a target that does not implement SelectionListener fails
     * with ClassCastException, and no target leaves it null.
     */
    private SelectionListener mSelectionListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frg_outlet_request_address, container);
        mOkButton = rootView.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        final LinearLayout headerLayout = rootView.findViewById(R.id.frg_outlet_request_address_header);
        mListView = rootView.findViewById(R.id.frg_outlet_request_address_list);
        mListView.setDivider(null);

        // requireArguments throws if no arguments were set; the empty default means no parts are
        // hidden.
        mAlreadyUsedIds = requireArguments().getString(BUNDLE_KEY_ALREADY_USED_PARTS, "");

        // The adapter is built before the header is filled because its two header views come from
        // it.
        mAdapter = new SparePartAdapter(getActivity(), mAlreadyUsedIds);
        mAdapter.setListView(mListView);

        mSearchView = initSearchView();
        headerLayout.addView(mSearchView);
        headerLayout.addView(mAdapter.getHeaderViewZero());
        headerLayout.addView(mAdapter.getHeaderViewOne());

        // After recreation the parcelled node is given back to the adapter, so the highlight and
        // mSelectedId match the state before the rebuild.
        ValueModel selectedItem = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_KEY_SELECTED_SPARE_PART_ID) : null;
        if (selectedItem != null) {
            mAdapter.onSelectedItem(selectedItem);
            mSelectedId = selectedItem.mId;
        } else {
            mSelectedId = CANT_DEFINE_ID;
        }

        // Runs once before any listener is attached, so a restored part selection enables OK
        // straight away.
        enableSave();

        mListView.setAdapter(mAdapter);
        // The root header first delegates to the adapter's own handler, then records the zero
        // node's id (-1).
        mAdapter.getHeaderViewZero().setOnClickListener(view -> {
            mAdapter.getOnClickListener().onClick(view);
            mSelectedId = mAdapter.getZeroNode().mId;
            enableSave();
        });

        mListView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // While a query is shown, the row one position above the tapped one goes to
            // checkParents, which rebuilds the breadcrumb path for a part found by search;
            // position 0 has no such row.
            if (!TextUtils.isEmpty(mSearchView.getQuery()) && i > 0) {
                mAdapter.checkParents(mAdapter.getItem(i - 1));
            }
            mAdapter.getOnItemClickListener().onItemClick(adapterView, view1, i, l);
            mSelectedId = mAdapter.getSelectedItem() != null ? mAdapter.getSelectedItem().mId : mSelectedId;
            enableSave();
        });

        // Returning false lets the list still scroll and handle clicks after the keyboard is
        // hidden.
        mListView.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard(view);
            return false;
        });

        mSelectionListener = (SelectionListener) getTargetFragment();

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(requireActivity(), 0);

        // requestFeature must be called before the dialog gets its content, which is why it is
        // done here rather than after the view is created; ADJUST_RESIZE shrinks the window above
        // the keyboard.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return mDialog;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the OK button is wired to this listener; with no target listener the dialog still
        // closes.
        if (i == R.id.frg_outlet_request_address_ok) {
            if (mSelectionListener != null)
                mSelectionListener.onSelected(mSelectedId);
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The adapter may have no selection, so null can be stored; the restore path in
        // onCreateView checks for null.
        outState.putParcelable(BUNDLE_KEY_SELECTED_SPARE_PART_ID, mAdapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void performSearch() {
        // Posting runs the query and the list update on the thread that owns the list view.
        mListView.post(()->{
            String searchQuery = mSearchView.getQuery().toString();
            mAdapter.search(searchQuery);
            // An emptied query also clears the selection, so enableSave will not see a stale
            // search hit.
            if (TextUtils.isEmpty(searchQuery))
                mAdapter.onSelectedItem(null);
            // Clearing the field makes the next text change create a new stopper.
            mSearchThread = null;
        });
    }

    /**
     * One tree node: level 1 is a part type or the undefined group, level 2 is a spare part, and
     * the zero node has level 0.
     */
    public static class ValueModel implements IMLWValueModel {

        private String mName;
        private int mId;
        /**
         * Boxed so it can be null; hasParent treats both null and -1 as having no parent.
         */
        private Integer mParentId;
        private int mChildCount;
        private int mLevel;

        @Override
        public String getId() {
            return String.valueOf(mId);
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            return mParentId != null && mParentId != CANT_DEFINE_ID;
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

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            // The four ints are written in a fixed order that the private Parcel constructor reads
            // back by index.
            dest.writeIntArray(new int[]{mId, mParentId, mChildCount, mLevel});
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // The keys match the SQL column names and are the same ones parseModel reads.
            jsonObject.put("Id", mId);
            jsonObject.put("Name", mName);
            jsonObject.put("Parent_ID", mParentId);
            jsonObject.put("ChildCount", mChildCount);
            jsonObject.put("Level", mLevel);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject modelObject) {
            ValueModel rc = new ValueModel();
            if (modelObject != null) {
                rc.mId = modelObject.optInt("Id");
                rc.mName = modelObject.optString("Name");
                rc.mParentId = modelObject.optInt("Parent_ID");
                rc.mChildCount = modelObject.optInt("ChildCount");
                rc.mLevel = modelObject.optInt("Level");
            }
            return rc;
        }

        public ValueModel() {
        }

        public ValueModel(SparePartValueEntity valueEntity) {
            mName = valueEntity.mName;
            mId = valueEntity.mId;
            mParentId = valueEntity.mParentId;
            mChildCount = valueEntity.mChildCount;
            mLevel = valueEntity.mLevel;
        }

        public static ValueModel from(SparePartValueEntity valueEntity) {
            // Null-safe factory: a null entity gives null instead of a model.
            return valueEntity == null ? null : new ValueModel(valueEntity);
        }

        public static final Parcelable.Creator<ValueModel> CREATOR = new Parcelable.Creator<ValueModel>()
        {
            public ValueModel createFromParcel(Parcel in)
            {
                return new ValueModel(in);
            }

            public ValueModel[] newArray(int size)
            {
                return new ValueModel[size];
            }
        };

        private ValueModel(Parcel in)
        {
            mName = in.readString();
            // The array length must equal the four ints written in writeToParcel; readIntArray
            // rejects a length mismatch.
            int [] intArray = new int[4];
            in.readIntArray(intArray);
            mId = intArray[0];
            mParentId = intArray[1];
            mChildCount = intArray[2];
            mLevel = intArray[3];
        }
    }

    private static class DataProvider implements IDataProvider<ValueModel> {

        /**
         * Builds a flat table of nodes. Types get id SparePartTypeId*100000, and a synthetic type
         * 99999 collects parts whose type is null. Example: a part of type 3 gets parent 300000,
         * and an untyped part gets parent 99999. The undefined group sorts first, then the rest by
         * name.
         */
        private static final String SQL_CMD_SUBLEVELS =
                "WITH " +
                    "spareParts AS (" +
                        "SELECT SparePartTypeId*100000 Id, SparePartTypeName Name, -1 Parent_ID, " +
                            "1 Level, 1 ChildCount " +
                        "FROM tblPOSSparePartTypes " +
                        "UNION ALL " +
                        "SELECT 99999, '[unknown]' Name, -1 Parent_ID, 1 Level, 1 ChildCount " +
                        "UNION ALL " +
                        "SELECT SparePart_ID, SparePartName, ifnull(SparePartTypeId*100000, 99999), 2, 0 " +
                        "FROM tblPOSSpareParts " +
                        "[hideItemIds]" +
                    ") " +
                "SELECT Id, Name, Parent_ID, Level, ChildCount " +
                "FROM spareParts " +
                "WHERE [where_clause] " +
                "ORDER BY (Level=1 AND Id=99999) DESC, Name";

        /**
         * Recursive form of the same table. ctl is seeded with the rows that match where_clause,
         * with ChildCount 0, then climbs Parent_ID links to ancestors above level_condition,
         * marking them ChildCount 1. Example: two matching parts under type 300000 add that type
         * twice, and GROUP BY Level, Id folds it to one row.
         */
        private static final String SQL_CMD_PARENTS =
                "WITH " +
                        "spareParts AS (" +
                            "SELECT SparePartTypeId*100000 Id, SparePartTypeName Name, -1 Parent_ID, " +
                                "1 Level, 1 ChildCount " +
                            "FROM tblPOSSparePartTypes " +
                            "UNION ALL " +
                            "SELECT 99999, '[unknown]' Name, -1 Parent_ID, 1 Level, 1 ChildCount " +
                            "UNION ALL " +
                            "SELECT SparePart_ID, SparePartName, ifnull(SparePartTypeId*100000, 99999), 2, 0 " +
                            "FROM tblPOSSpareParts " +
                            "[hideItemIds]" +
                        ")," +
                        "ctl AS (" +
                            "SELECT Id, Name, Parent_ID, Level, 0 ChildCount " +
                            "FROM spareParts " +
                            "WHERE [where_clause] " +
                            "UNION ALL " +
                            "SELECT s.Id, s.Name, s.Parent_ID, s.Level, 1 ChildCount " +
                            "FROM spareParts s, ctl c " +
                            "WHERE s.Id=c.Parent_ID AND s.Level>[level_condition]" +
                        ") " +
                "SELECT Id, Name, Parent_ID, Level, ChildCount " +
                "FROM ctl " +
                "[level_clause] " +
                "[group_by] " +
                "[order_by]";


        /**
         * Non-empty while a search is active; it makes getItems switch from plain children to
         * search results.
         */
        private String mSearchString;
        private final String mHideItemIds;

        public DataProvider(String hideItemIds) {
            mHideItemIds = hideItemIds;
        }

        @Override
        public List<ValueModel> getItems(ValueModel nodeItem) {
            // Without a search, returns the direct children of the node. The zero node's id -1
            // equals the Parent_ID of every level-1 row, so the root lists all types plus the
            // undefined group.
            if (nodeItem != null) {
                if (TextUtils.isEmpty(mSearchString)) {
                    return PosRequestsDao.get().getValueEntitys(
                            SQL_CMD_SUBLEVELS
                                .replace("[unknown]", SalesWorksApplication.getContext().getString(R.string.label_pos_undefined))
                                .replace("[hideItemIds]", !TextUtils.isEmpty(mHideItemIds) ? "WHERE SparePart_ID NOT IN (" + mHideItemIds + ")" : "")
                                .replace("[where_clause]", "Parent_ID=" + nodeItem.mId))
                            .asList(ValueModel::new);
                }

                // With a search, the root shows all matches and their ancestors. A deeper node
                // keeps only matches below its level, stops climbing at its level, and keeps rows
                // whose parent is that node.
                return PosRequestsDao.get().getValueEntitys(SQL_CMD_PARENTS
                    .replace("[unknown]", SalesWorksApplication.getContext().getString(R.string.label_pos_undefined))
                    .replace("[hideItemIds]", TextUtils.isEmpty(mHideItemIds) ? "" : "WHERE SparePart_ID NOT IN (" + mHideItemIds + ")")
                    .replace("[where_clause]", nodeItem.mId == -1
                        ? "Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED "
                        : "Level>" + nodeItem.mLevel + " AND Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED ")
                    .replace("[level_clause]", nodeItem.mId == -1 ? "" : "WHERE Parent_ID=" + nodeItem.mId)
                    .replace("[level_condition]", nodeItem.mId == -1 ? "0" : String.valueOf(nodeItem.mLevel))
                    .replace("[group_by]", "GROUP BY Level, Id ")
                    .replace("[order_by]", ""))
                    .asList(ValueModel::new);
            }

            // A null node yields an empty list.
            return new ArrayList<>();
        }

        @Override
        public List<ValueModel> getParents(ValueModel valueModel) {
            if (valueModel != null) {
                // Seeds ctl with the node itself and climbs to the top; ordering by Level gives
                // the path in order type then part.
                return PosRequestsDao.get().getValueEntitys(SQL_CMD_PARENTS
                    .replace("[unknown]", SalesWorksApplication.getContext().getString(R.string.label_pos_undefined))
                    .replace("[hideItemIds]", TextUtils.isEmpty(mHideItemIds) ? "" : "WHERE SparePart_ID NOT IN (" + mHideItemIds + ")")
                    .replace("[where_clause]", "Id=" + valueModel.mId)
                    .replace("[level_clause]", "")
                    .replace("[group_by]", "")
                    .replace("[level_condition]", "0")
                    .replace("[order_by]", "ORDER BY Level"))
                    .asList(ValueModel::new);
            }

            // A null node returns null here, not an empty list.
            return null;
        }

        @Override
        public ValueModel getZeroNode() {
            ValueModel zeroNode = new ValueModel();
            zeroNode.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            // Uses -1 so that Parent_ID=-1 in getItems selects the level-1 rows.
            zeroNode.mId = -1;
            zeroNode.mLevel = 0;
            return zeroNode;
        }

        public List<ValueModel> search(String searchStr) {
            // The string is stored before the query runs, so later getItems calls stay in search
            // mode until clearSearch.
            mSearchString = searchStr;

            if (mSearchString != null) {
                // Fetches every node whose name contains the text, plus its ancestors, as one flat
                // list.
                return PosRequestsDao.get().getValueEntitys(SQL_CMD_PARENTS
                    .replace("[unknown]", SalesWorksApplication.getContext().getString(R.string.label_pos_undefined))
                    .replace("[hideItemIds]", TextUtils.isEmpty(mHideItemIds) ? "" : "WHERE SparePart_ID NOT IN (" + mHideItemIds + ")")
                    .replace("[where_clause]", "Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED ")
                    .replace("[group_by]", "GROUP BY Level, Id ")
                    .replace("[level_clause]", "")
                    .replace("[level_condition]", "0")
                    .replace("[order_by]", ""))
                    .asList(ValueModel::new);
            }

            // A null string yields an empty list.
            return new ArrayList<>();
        }

        private void clearSearch() {
            // Puts getItems back into plain child browsing.
            mSearchString = null;
        }
    }

    private static class SparePartAdapter extends MLAdapter<ValueModel> {

        public SparePartAdapter(Context context, String hideItemIds) {
            super(context, new DataProvider(hideItemIds));
        }

        public void checkParents(ValueModel firstVisibleItem) {
            // Rebuilds the path only for a level-2 item, and only when the path holds just the
            // root, as it does after a search from the root.
            if (firstVisibleItem != null && firstVisibleItem.mLevel > 1 && mParentNodes.size() == 1)
                fillParentNodes(firstVisibleItem);
        }

        public void search(String searchString) {
            // Queries of up to two characters are not run: "ab" only clears search mode, while
            // "abc" queries. The current items stay as they are in that case.
            if (!TextUtils.isEmpty(searchString) && searchString.length() > 2) {
                // If the user had gone below the root, the path and selection are reset so the
                // results are shown from the root.
                if (mParentNodes.size() > 1) {
                    mParentNodes.clear();
                    onSelectedItem(null);
                }
                setItems(((DataProvider) mDataProvider).search(searchString));
            } else {
                ((DataProvider)mDataProvider).clearSearch();
            }
        }

        public ValueModel getZeroNode() {
            return mDataProvider.getZeroNode();
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            ValueModel itemModel = getItem(position);

            holder.mValue.setText(itemModel.mName);
            // The arrow marks rows that can be opened, such as types and ancestors that search
            // added; matched rows carry ChildCount 0.
            if (itemModel.mChildCount > 0)
                holder.mImageNext.setVisibility(View.VISIBLE);
            else
                holder.mImageNext.setVisibility(View.GONE);
        }

        private void fillParentNodes(ValueModel parent) {
            // The path is the zero node followed by getParents, which already orders from top
            // level downward.
            mParentNodes.clear();
            mParentNodes.add(mDataProvider.getZeroNode());
            mParentNodes.addAll(mDataProvider.getParents(parent));
        }
    }

    private SearchView initSearchView() {
        final SearchView searchView = new SearchView(requireActivity());

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // The listener is attached after this call, so the initial empty query does not start a
        // search.
        searchView.setQuery("", true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Dropping the stopper reference makes the next change create a new one; returning
                // false keeps SearchView's default submit handling.
                mSearchThread = null;
                hideKeyboard(searchView);
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                // A single stopper is reused for a run of edits until performSearch or a submit
                // clears the field, and the fragment is passed in as its listener.
                if (mSearchThread == null) {
                    mSearchThread = new SearchStopperThread(PosSparePartsDialogFragment.this, 500L);
                }
                mSearchThread.start();
                return false;
            }
        });

        return searchView;
    }

    private void hideKeyboard(View currentFocus) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view given is used only for its window token.
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    private void enableSave() {
        // OK is offered only for level-2 nodes, so types, the undefined group and the root cannot
        // be confirmed.
        mOkButton.setEnabled(mAdapter.getSelectedItem() != null
                && mAdapter.getSelectedItem().getLevel() == 2);
    }

    /**
     * The target fragment must implement this; it receives a SparePart_ID, or -1 when nothing was
     * chosen.
     */
    public interface SelectionListener {
        void onSelected(int sparePartId);
    }
}
