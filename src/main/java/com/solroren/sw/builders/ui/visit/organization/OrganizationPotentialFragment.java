/*
 * Lets the user view and edit the needed quantity for each need of the current organization, in a
 * list read from a database cursor with a search, sort and unit-filter action bar. Tapping a row
 * copies its quantity into one numeric field above the list. The value goes into an in-memory map
 * keyed by need ID when another row is tapped, when Done is pressed or when Back is pressed in the
 * field. The adapter shows a value from that map in place of the database quantity. saveModel,
 * also run on back press, writes the whole map to the database and re-runs the query.
 */
package com.solroren.sw.builders.ui.visit.organization;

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
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.db.organization.DbOrganizationNeeds;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.SpinnerWidget;

import java.util.HashMap;

import ra.dbengine.CursorOrder;

public class OrganizationPotentialFragment extends XFragmentWIP implements AdapterView.OnItemClickListener {

    /**
     * Holds the search text, sort type and unit filter that update passes to the query.
     */
    private ABInfo mActionBarInfo = new ABInfo();

    private OrganizationNeedsAdapter mAdapter;
    /**
     * Pending quantities keyed by need ID. An empty field is stored as 0, and a later edit of the
     * same need overwrites the earlier one.
     */
    private HashMap<String, Integer> mChanges;
    private InputMethodManager mInputMethodManager;
    private EditTextWithBackListener mEditText;

    /**
     * Query for this organization's needs. The adapter's cursor is opened from it, and update and
     * saveModel reload through it, so it must exist before either runs.
     */
    private CursorOrder mCursorOrder;

    /**
     * Matches one to nine digits with no leading zero, e.g. "7" or "120" but not "012". Nine
     * digits top out at 999999999, which fits in an int for Integer.valueOf.
     */
    private static final String CHARACTERISTICS_REGEX = "([1-9](\\d{1,8})?)";

    /**
     * Stores the new search text and reloads the list at once.
     */
    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {
        @Override
        public void onSearchTextChanged(String newSearchText) {
            mActionBarInfo.setSearchText(newSearchText);
            OrganizationPotentialFragment.this.update();
        }
    };

    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<>();
            SortColumnData columnData = new SortColumnData(R.string.bld_organization_sort_name);
            columnData.setSortOrder(mActionBarInfo.getSortType());
            data.put(0, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType) {
            mActionBarInfo.setSortType(sortType);
            swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            OrganizationPotentialFragment.this.update();
        }
    };

    private final IFilterAdapter mFilterAdapter = new AbsFilterAdapter() {
        private SpinnerWidget mUnitFilter = null;

        @Override
        public View[] getPopupWindowContentViews() {
            if (mUnitFilter == null) {
                mUnitFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter, null);
                final Cursor filterCursor = DbBase.open(DbOrganizationNeeds.createUnitList(true));
                mUnitFilter.setLabel(R.string.bld_unit);
                mUnitFilter.initSpinner(filterCursor, DbOrganizationNeeds.UnitModel.class);
                mUnitFilter.setSelectedPosition(0);
                mActionBarInfo.setFilter(ABInfo.FILTER_UNIT_ID, -1);
                mUnitFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
                        // Stores the chosen unit's ID as the filter and reloads through update.
                        mActionBarInfo.setFilter(ABInfo.FILTER_UNIT_ID, ((DbOrganizationNeeds.UnitModel) selectedItem).mUnitID);
                        update();
                    }
                });
            }
            updateFilterIndicator();
            return new View[]{mUnitFilter};
        }

        @Override
        public void cleanFilter() {
            mUnitFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_UNIT_ID, -1);
            update();
        }
    };

    private class ABInfo extends ActionBarInfo {
        /**
         * Key of the unit ID slot in the action bar filter values.
         */
        public static final int FILTER_UNIT_ID = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept to show and hide the keyboard for the quantity field.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mChanges = new HashMap<>();
        mCursorOrder = DbOrganizationNeeds.createOrganizationNeedsList(getOrganizationID());
        // The cursor is opened once here; later reloads go through mCursorOrder rather than a new
        // adapter.
        mAdapter = new OrganizationNeedsAdapter(getActivity(), DbBase.open(mCursorOrder));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        mEditText = new EditTextWithBackListener(getActivity(), null);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setBackgroundResource(R.drawable.blue_edit_text);
        mEditText.setTextColor(getResources().getColor(R.color.edit_text_color_white));
        // The field starts unfocusable so it takes no input before a row is chosen. onItemClick
        // enables it and clearInput disables it again.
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
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }
        });

        String s = TextUtils.isEmpty(getOrganizationID()) ? ""
                : DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        swActionBar.setCapture(VisitActivity.sSWActionBarTitle + s);
        updateFilterIndicator();
    }


    /**
     * Adapter position of the row being edited, or -1 when there is none. The adapter reads it
     * through getSelectedPosition, and clearInput and update reset it.
     */
    private int mSelectedPos = -1;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A second tap on the row already being edited does nothing, so the text typed so far
        // stays in the field.
        if (mSelectedPos != position) {
            if (mSelectedPos != -1) {
                // there was previous selection, save it
                final String text = mEditText.getText().toString();
                // Stores the previous row's value before switching. For example, typing "25" for
                // row 3 and then tapping row 5 stores 25 under row 3's need ID.
                mChanges.put(mAdapter.getItem(mSelectedPos).mNeedID,
                        TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text));
            }

            // set up input view
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);

            mSelectedPos = position;
            final OrganizationNeedsAdapter.ViewHolder holder = (OrganizationNeedsAdapter.ViewHolder) view.getTag();

            mEditText.requestFocus();
            // The row's displayed text becomes the starting value, whether it comes from the
            // database or from a pending change. It is fully selected so that typing replaces it.
            mEditText.setText(holder.mQty.getText());
            mEditText.setSelection(0,mEditText.getText().length());
            // The listeners are replaced on each new selection. They read mSelectedPos when they
            // fire, not the position at the time they were set.
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mSelectedPos != -1) {
                            final String text = mEditText.getText().toString();
                            mChanges.put(mAdapter.getItem(mSelectedPos).mNeedID,
                                    TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text));
                            clearInput();
                        }
                    }
                    // Returning false leaves the action to the default handling as well.
                    return false;
                }
            });
            // Back in the field stores the value the same way Done does, but it clears the input
            // even when no row is selected.
            mEditText.setOnBackPressListener(new EditTextWithBackListener.IOnBackPressed() {
                @Override
                public void onBackPressed(EditTextWithBackListener editText) {
                    final String text = mEditText.getText().toString();
                    if (mSelectedPos != -1) {
                        mChanges.put(mAdapter.getItem(mSelectedPos).mNeedID,
                                TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text));
                    }
                    clearInput();
                }
            });
            // The filter is installed after setText, so the copied row text is not run through it.
            mEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter(CHARACTERISTICS_REGEX)});

            mAdapter.notifyDataSetChanged(); // row should be updated
            // The keyboard is requested only when some view is active in the input method.
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }


    @Override
    public void saveModel() {
        // Writes every pending change for this organization in one call, then re-runs the query so
        // the rows show the stored values.
        DbOrganizationNeeds.saveSet(getOrganizationID(), mChanges);
        DbBase.requery(mCursorOrder);
    }

    @Override
    public boolean onBackPressed() {
        // Pending changes are saved before the default back handling runs.
        saveModel();
        return super.onBackPressed();
    }

    /**
     * Ends editing by dropping the selection and redrawing the rows. It then removes focus, makes
     * the field unfocusable again and hides the keyboard unless it was shown explicitly.
     */
    private void clearInput() {
        mSelectedPos = -1;
        mAdapter.notifyDataSetChanged();
        mEditText.clearFocus();
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void update() {
        // Drops the selection before reloading with the unit filter, sort order and search text,
        // so a later save does not read an item by a position from the old list.
        mSelectedPos = -1;
        updateFilterIndicator();
        final Integer unitID = (Integer) mActionBarInfo.getFilter(ABInfo.FILTER_UNIT_ID);
        DbOrganizationNeeds.update(mCursorOrder, unitID, mActionBarInfo.getSortType(), mActionBarInfo.getSearchText());
    }

    private void updateFilterIndicator() {
        final Integer unitID = (Integer) mActionBarInfo.getFilter(ABInfo.FILTER_UNIT_ID);
        // -1 means no unit filter, so the indicator is on for any other unit ID.
        swActionBar.setFilterIndicatorState(unitID != -1);
    }

    private class OrganizationNeedsAdapter extends DbCollectionAdapter<DbOrganizationNeeds.OrganizationNeedModel> {

        protected OrganizationNeedsAdapter(final Context context, final Cursor dataCursor) {
            super(context, dataCursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            final ViewHolder viewHolder = new ViewHolder();
            final View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_organization_needs_list_row, null);
            row.setTag(viewHolder);
            viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_organization_needs_list_row_name);
            viewHolder.mQty = (TextView) row.findViewById(R.id.bld_frg_organization_needs_list_row_qty);
            viewHolder.mUnit = (TextView) row.findViewById(R.id.bld_frg_organization_needs_list_row_unit);
            return row;
        }

        @Override
        protected void bindView(View view, int position) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            final DbOrganizationNeeds.OrganizationNeedModel model = mCollection.getItem(position);
            viewHolder.mName.setText(model.mName);
            viewHolder.mUnit.setText(model.mUNIT_Name);
            String text = String.valueOf(model.mQty);
            // A pending edit overrides the stored quantity, so rows keep typed values when they
            // are rebound after scrolling or reloads.
            if (mChanges.get(model.mNeedID) != null) {
                text = mChanges.get(model.mNeedID).toString();
            }
            viewHolder.mQty.setText(text);
        }

        @Override
        public int getSelectedPosition() {
            // Reports the row being edited, or -1.
            return mSelectedPos;
        }

        private class ViewHolder {
            private TextView mName;
            private TextView mQty;
            private TextView mUnit;
        }
    }
}
