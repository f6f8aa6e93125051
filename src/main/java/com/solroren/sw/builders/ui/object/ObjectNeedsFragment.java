/*
 * Lists the product needs of one object and lets the user edit quantities in place through a
 * single numeric field above the list. Tapping a row copies its quantity into the field and makes
 * the field editable. The field's text is stored in mChanges, keyed by row ID, when another row is
 * tapped, when done is pressed, when back is pressed in the field, or before the list reloads.
 * bindView shows a pending change instead of the stored quantity, so edits survive requeries until
 * onBackPressed writes them all with saveSet. The filter, search and sort adapters given to the
 * action bar all lead to updateList, which rebuilds the query from the current product filter,
 * search text and sort order.
 */
package com.solroren.sw.builders.ui.object;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.needs.DbProductNeeds;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo;

import java.util.HashMap;

import ra.dbengine.CursorOrder;

public class ObjectNeedsFragment extends XFragmentWIP implements AdapterView.OnItemClickListener {
    private InputMethodManager mInputMethodManager;
    /**
     * Maps a row's mId to its entered quantity. Empty text is stored as 0, and a later edit of the
     * same row replaces the earlier entry.
     */
    private HashMap<Long, Integer> mChanges;
    private ProductNeedsAdapter mAdapter;
    private CursorOrder mCursorOrder;
    private EditTextWithBackListener mEditText;
    /**
     * Accepts 1 to 9 digits with no leading zero, for example 7 or 120. The largest value,
     * 999999999, still fits in an int, which saveSelectedChange relies on when it parses the text.
     */
    private static final String CHARACTERISTICS_REGEX = "([1-9](\\d{1,8})?)";
    private ProductsMultiLevelSpinnerInfo mProductMLFilter =
            new ProductsMultiLevelSpinnerInfo();
    /**
     * Starts unsorted. Its SQL operator is passed to the query on every updateList.
     */
    private eSortType mSortOrder = eSortType.eOff;
    /**
     * -1 means no row is being edited. The adapter also reports this value through
     * getSelectedPosition.
     */
    private int mSelectedPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mChanges = new HashMap<>();
        // The first query uses the initial empty filter info and empty search text.
        mCursorOrder = DbProductNeeds.createObjectList(getObjectID(), mProductMLFilter, "");
        mAdapter = new ProductNeedsAdapter(getActivity(), DbBase.open(mCursorOrder));
        // This changes the soft input mode of the whole activity window, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditTextWithBackListener(getActivity(), null);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setBackgroundResource(R.drawable.blue_edit_text);
        mEditText.setTextColor(getResources().getColor(R.color.edit_text_color_white));
        // The field cannot take focus until a row is tapped, so the keyboard stays down until
        // then.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        rootView.addView(mEditText);
        rootView.addView(listView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the row already being edited does nothing. Otherwise the previous row's text is
        // saved first, because saveSelectedChange reads mSelectedPos before it is overwritten.
        if (mSelectedPos != position) {
            //saves change in list
            saveSelectedChange();
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mSelectedPos = position;
            ProductNeedsAdapter.ViewHolder holder = (ProductNeedsAdapter.ViewHolder) view.getTag();
            mEditText.requestFocus();
            // Copies what the row currently shows, which may be a pending change rather than the
            // stored quantity.
            mEditText.setText(holder.mQty.getText());
            mEditText.setSelection(0, mEditText.getText().length());
            // The editor and back listeners are replaced on each new selection.
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveSelectedChangeAndClearInput();
                    }
                    // Returning false lets the default handling of the action continue.
                    return false;
                }
            });

            mEditText.setOnBackPressListener(new EditTextWithBackListener.IOnBackPressed() {
                @Override
                public void onBackPressed(EditTextWithBackListener editText) {
                    saveSelectedChange();
                    clearInput();
                }
            });

            mEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter(CHARACTERISTICS_REGEX)});

            // Rebinds the rows so the adapter sees the new selected position.
            mAdapter.notifyDataSetChanged();
            if (mInputMethodManager.isActive())
                mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter() {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }
        });
        // Looks up the object's name, so a valid object ID is needed here.
        swActionBar.setCapture(getSWActionBarTitle() + " > " + getString(R.string.bld_object) + " - " + DbObject.getObjectModel(getObjectID()).mName);
    }

    @Override
    public boolean onBackPressed() {
        // Writes the batch and reloads only if something was edited; back is never consumed.
        if (mChanges.size() > 0) {
            DbProductNeeds.saveSet(getObjectID(), mChanges);
            DbBase.requery(mCursorOrder);
        }
        return false;
    }

    /**
     * An inner class, so bindView can read mChanges and getSelectedPosition can read mSelectedPos
     * from the fragment.
     */
    private class ProductNeedsAdapter extends DbCollectionAdapter<DbProductNeeds.ProductNeedsModel> {

        protected ProductNeedsAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder viewHolder = new ViewHolder();
            View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_object_product_needs_list_row, null);
            row.setTag(viewHolder);
            viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_object_product_needs_list_row_name);
            viewHolder.mQty = (TextView) row.findViewById(R.id.bld_frg_object_product_needs_list_row_qty);
            viewHolder.mUnit = (TextView) row.findViewById(R.id.bld_frg_object_product_needs_list_row_unit);
            return row;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            DbProductNeeds.ProductNeedsModel model = mCollection.getItem(position);
            viewHolder.mName.setText(model.mProductName);
            viewHolder.mUnit.setText(model.mUnitName);
            String text = String.valueOf(model.mQty);
            // If the stored quantity is 5 and the user entered 12, the row shows 12 until the
            // batch is saved.
            if (mChanges.get(model.mId) != null)
                text = mChanges.get(model.mId).toString();
            viewHolder.mQty.setText(text);
        }

        @Override
        public int getSelectedPosition() {
            return mSelectedPos;
        }

        private class ViewHolder {
            private TextView mName;
            private TextView mQty;
            private TextView mUnit;
        }
    }

    /**
     * Builds the product spinner on first use and reuses it afterwards. Selections with non-null
     * info update mProductMLFilter and reload the list.
     */
    private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {
        private ProductsMultiLevelSpinner mProductFilter = null;

        @Override
        public View[] getPopupWindowContentViews() {
            if (mProductFilter == null) {
                mProductFilter = (ProductsMultiLevelSpinner) LayoutInflater.from(getActivity()).inflate(
                        R.layout.bld_product_ml_filter, null);
                // The spinner is seeded with the filter that is current when the popup is first
                // built.
                mProductFilter.setSelectedInfo(mProductMLFilter);
                mProductFilter.setOnDataChangeListener(new OnDataChangeListener() {
                    @Override
                    public void onDataChange(Object issuer, Object info) {
                        // Changes that carry null info are ignored.
                        if (info != null) {
                            mProductMLFilter = mProductFilter.getSelectedInfo();
                            updateList();
                        }
                    }
                });
            }
            // The indicator is refreshed each time the popup content is requested.
            updateFilterIndicator();
            return new View[]{mProductFilter};
        }

        @Override
        public void cleanFilter() {
            // Relies on the spinner already existing from getPopupWindowContentViews. Selecting
            // position 0 and reading its info back resets the filter.
            mProductFilter.setSelectedItemPosition(0);
            mProductMLFilter = mProductFilter.getSelectedInfo();
            updateList();
        }
    };

    /**
     * Leaves edit mode: it clears the selection, rebinds the rows, drops focus, makes the field
     * unfocusable again and hides the keyboard. mChanges and the field's text are left as they
     * are.
     */
    private void clearInput() {
        mSelectedPos = -1;
        mAdapter.notifyDataSetChanged();
        mEditText.clearFocus();
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * If a row is being edited, saves its text to mChanges and leaves edit mode. Does nothing
     * otherwise.
     */
    private void saveSelectedChangeAndClearInput() {
        if (mSelectedPos != -1) {
            saveSelectedChange();
            clearInput();
        }
    }

    /** Saves the text of the row being edited, if any, to mChanges. */
    private void saveSelectedChange() {
        if (mSelectedPos != -1) {
            String text = mEditText.getText().toString();
            // The key is the ID of the row at mSelectedPos when this is called. For example, "" is
            // stored as 0 and "40" as 40.
            mChanges.put(mAdapter.getItem(mSelectedPos).mId,
                    TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text));
        }
    }

    private void updateList() {
        // The pending edit is saved before the requery, because afterwards mSelectedPos may point
        // at a different row.
        saveSelectedChangeAndClearInput();
        updateFilterIndicator();
        DbBase.requery(DbProductNeeds.updateBuildingList(mCursorOrder, getObjectID(), mProductMLFilter, mSearchAdapter.getSearchText(), mSortOrder.getSqlOperator()));
    }

    private void updateFilterIndicator() {
        // A category ID of 0 or Long.MAX_VALUE is turned into null. For example, ID 0 gives null,
        // which turns the indicator off and sends a null filter to the query.
        mProductMLFilter = (mProductMLFilter != null && (mProductMLFilter.getCategoryId() == 0 || mProductMLFilter.getCategoryId() == Long.MAX_VALUE)) ?
                null : mProductMLFilter;
        swActionBar.setFilterIndicatorState(mProductMLFilter != null);
    }

    private final AbsSearchAdapter mSearchAdapter = new AbsSearchAdapter() {
        @Override
        public void onSearchTextChanged(String newSearchText) {
            updateList();
        }
    };

    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {

        // The only sortable column.
        private static final int NAME_COLUMN = 0;

        @Override
        public SparseArray<SortColumnData> getColumnsList() {

            final SparseArray<SortColumnData> data = new SparseArray<>();

            SortColumnData columnData = new SortColumnData(R.string.label_sort_name);
            // Carries the current order so the sort UI shows the active state.
            columnData.setSortOrder(mSortOrder);
            data.put(NAME_COLUMN, columnData);

            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType) {
            // Any other column ID leaves the order unchanged, but the list still reloads.
            switch (columnId) {
                case NAME_COLUMN:
                    mSortOrder = sortType;
                    break;
            }
            updateList();
        }
    };
}
