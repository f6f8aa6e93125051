/*
 * Lists the employees of the current organization from a CursorOrder built in onCreate. Users can
 * search, sort by name and filter by department and position through the action bar. Each of those
 * adapters writes its choice into mActionBarInfo and then calls update. update recomputes the
 * filter indicator and re-runs the employee query with the organization ID, both filters, the
 * search text and the sort type, and a filter value of "-1" counts as no filter. Tapping a row
 * opens that employee and the add button opens a new one, both in EmployeeFragment hosted by
 * CommonActionBarFAct.
 */
package com.solroren.sw.builders.ui.visit.organization;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.employee.DbEmployees;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.ui.organization.EmployeeFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.dbengine.CursorOrder;

public class OrganizationEmployeesFragment extends XFragmentWIP
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Passed to DbEmployees.updateEmployeeList on every filter, search or sort change, and
     * requeried in onResume.
     */
    private CursorOrder mCursorOrder;
    private Adapter mAdapter;
    /**
     * Holds the current search text, the sort type and the two filter values keyed by the ABInfo
     * constants.
     */
    private ActionBarInfo mActionBarInfo = new ABInfo();

    private final AbsSearchAdapter mSearchAdapter = new AbsSearchAdapter() {

        @Override
        public void onSearchTextChanged(String newSearchText) {
            // The text is stored before update so the query reads the new value.
            mActionBarInfo.setSearchText(newSearchText);
            update();
        }

    };

    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            // A single sortable column, the name, at key 0; its order is set from the current sort
            // type so the sort popup shows the last choice.
            final SparseArray<SortColumnData> data = new SparseArray<>();
            final SortColumnData columnData = new SortColumnData(R.string.bld_name);
            columnData.setSortOrder(mActionBarInfo.getSortType());
            data.put(0, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType) {
            mActionBarInfo.setSortType(sortType);
            // update recomputes the indicator from the two filter values right after this, so its
            // result is the state left showing.
            swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {
        // Built once, on the first popup request, and reused; cleanFilter reads it, so the popup
        // must have been built before a clean.
        private View[] mFilters = null;
        @Override
        public View[] getPopupWindowContentViews() {
            if (null == mFilters) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final SpinnerWidget filterDept = (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                filterDept.setLabel(R.string.bld_department);
                filterDept.initSpinner(DbBase.open(DbEmployees.getDepartmentList(getActivity(), true)), DbEmployees.DepartmentModel.class);
                // The first row is selected and the department filter is set to -1 together, which
                // updateFilterIndicator reads as no department filter.
                filterDept.setSelectedPosition(0);
                mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_DEPARTMENT, "-1");
                filterDept.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i) {
                        // The selected row's department ID becomes the filter value and the list
                        // is queried again at once.
                        DbEmployees.DepartmentModel model = (DbEmployees.DepartmentModel) o;
                        String value = model.mDepartmentID;
                        mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_DEPARTMENT, value);
                        update();
                    }
                });

                final SpinnerWidget filterPos = (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                filterPos.setLabel(R.string.bld_position);
                filterPos.initSpinner(DbBase.open(DbEmployees.getPositionsList(getActivity(), true)), DbEmployees.PositionModel.class);
                filterPos.setSelectedPosition(0);
                mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_POSITION, "-1");
                filterPos.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i) {
                        // Same flow as the department spinner, stored under
                        // FILTER_EMPLOYEE_POSITION.
                        DbEmployees.PositionModel model = (DbEmployees.PositionModel) o;
                        String value = model.mPositionID;
                        mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_POSITION, value);
                        update();
                    }
                });

                // cleanFilter casts both entries to SpinnerWidget and resets each to its first
                // row.
                mFilters = new View[]{filterDept, filterPos};
            }
            return mFilters;
        }

        @Override
        public void cleanFilter() {
            ((SpinnerWidget)mFilters[0]).setSelectedPosition(0);
            ((SpinnerWidget)mFilters[1]).setSelectedPosition(0);
            // After clearing, both keys are set back to -1 before update, because update's query
            // and the indicator check read them.
            mActionBarInfo.cleanFilter();
            mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_POSITION, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_EMPLOYEE_DEPARTMENT, "-1");
            update();
            // The indicator is forced off after update, replacing whatever update's own check set.
            swActionBar.setFilterIndicatorState(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query is bound to this organization for the fragment's life, and the adapter opens
        // it once here.
        mCursorOrder = DbEmployees.createEmployeeList(getOrganizationID());
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onResume() {
        // Requeried before super.onResume so rows changed while paused, such as in the employee
        // screen opened by startEmployeeActivity, show on return.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        // The common button layout's root must be a TextView for the cast below; this fragment
        // handles its click.
        View addNewEmployee = inflater.inflate(R.layout.bld_common_button, container, false);
        ((TextView) addNewEmployee).setText(R.string.bld_employee_add);
        addNewEmployee.setOnClickListener(this);
        rootView.addView(addNewEmployee);

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        rootView.addView(listView);

        return rootView;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true){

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
        String s = TextUtils.isEmpty(getOrganizationID()) ? "" : DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        swActionBar.setCapture(getString(R.string.bld_organization) + " - " + s);
        // The indicator is synced with the stored filters each time the action bar is set up.
        updateFilterIndicator();
    }

    /**
     **************************************************************************
     * AdapterView.OnItemClickListener
     **************************************************************************
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's model supplies the ID of the employee to open.
        DbEmployees.EmployeeModel model = mAdapter.getItem(position);

        startEmployeeActivity(model.mEmployeeID);
    }

    /**
     **************************************************************************
     * View.OnClickListener - Add New Employee.
     **************************************************************************
     */

    @Override
    public void onClick(View v) {
        startEmployeeActivity(null);  // Creating a new employee
    }

    private void startEmployeeActivity(String employeeID)
    {
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setOrganizationID(getOrganizationID());
        // Null means a new employee: a fresh GUID from Commons.makeNewGuidForDB is used and the
        // create flag is set. The add button gives (new GUID, true), while a row tap gives (its
        // mEmployeeID, false).
        intentArgs.setEmployeeID(employeeID == null? Commons.makeNewGuidForDB(): employeeID);
        intentArgs.setCreateNewVisit(employeeID == null);

        // The employee screen runs in its own activity hosting EmployeeFragment, with the args
        // bundled as extras.
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), EmployeeFragment.class);
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    private void update() {
        // The indicator is refreshed first; the filters are passed position before department, the
        // order updateEmployeeList takes them.
        updateFilterIndicator();
        DbEmployees.updateEmployeeList(mCursorOrder,
                getOrganizationID(),
                (String) mActionBarInfo.getFilter(ABInfo.FILTER_EMPLOYEE_POSITION),
                (String) mActionBarInfo.getFilter(ABInfo.FILTER_EMPLOYEE_DEPARTMENT),
                mActionBarInfo.getSearchText(),
                mActionBarInfo.getSortType());
    }

    private void updateFilterIndicator() {
        // On when either filter holds anything but -1. For example, department -1 with a position
        // ID selected turns it on. getFilter must return non-null for both keys here.
        swActionBar.setFilterIndicatorState(
                !(mActionBarInfo.getFilter(ABInfo.FILTER_EMPLOYEE_POSITION).equals("-1")) ||
                        !(mActionBarInfo.getFilter(ABInfo.FILTER_EMPLOYEE_DEPARTMENT).equals("-1")));
    }

    /**
     * Keys 0 and 1 index the filter slots of ActionBarInfo used throughout this fragment.
     */
    private class ABInfo extends ActionBarInfo {
        public static final int FILTER_EMPLOYEE_POSITION = 0;
        public static final int FILTER_EMPLOYEE_DEPARTMENT = 1;
    }
    /**********************************************************************
     * Adapter
     *****************************************************************************/

    private static class Adapter extends DbCollectionAdapter<DbEmployees.EmployeeModel> {

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder viewHolder = new ViewHolder();
            // Each row gets a ViewHolder as its tag, filled once here, so bindView skips
            // findViewById.
            View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_organization_employees_list_row, null);
            row.setTag(viewHolder);
            viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_organization_employees_list_row_name);
            viewHolder.mPosition = (TextView) row.findViewById(R.id.bld_frg_organization_employees_list_row_position);
            viewHolder.mDepartment = (TextView) row.findViewById(R.id.bld_frg_organization_employees_list_row_department);
            viewHolder.mPhone = (TextView) row.findViewById(R.id.bld_frg_organization_employees_list_row_phone);
            viewHolder.mPhoneLabel = (TextView) row.findViewById(R.id.bld_frg_organization_employees_list_row_phone_label);
            viewHolder.mMakeDecision = (ImageView) row.findViewById(R.id.bld_frg_organization_employees_list_row_make_decision);

            return row;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The model comes from the base adapter's collection at this position.
            DbEmployees.EmployeeModel model = mCollection.getItem(position);
            viewHolder.mName.setText(model.mName);
            viewHolder.mPosition.setText(model.mPositionName);
            viewHolder.mDepartment.setText(model.mDepartmentName);
            // The phone and its label are hidden together for an empty number; both branches set
            // visibility so a view bound again never keeps a previous row's state.
            if (TextUtils.isEmpty(model.mCellPhone)) {
                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mPhoneLabel.setVisibility(View.GONE);
            } else {
                viewHolder.mPhone.setVisibility(View.VISIBLE);
                viewHolder.mPhoneLabel.setVisibility(View.VISIBLE);
                viewHolder.mPhone.setText(model.mCellPhone);
            }

            // A checked or unchecked box image follows mMakeDecisions.
            viewHolder.mMakeDecision.setImageDrawable(view.getResources().getDrawable(model.mMakeDecisions ?
                    R.drawable.checkbox_small_on_background_light_white : R.drawable.checkbox_small_off_background_white));
        }

        private class ViewHolder {
            private TextView mName,
                    mPosition,
                    mPhone,
                    mPhoneLabel,
                    mDepartment;
            private ImageView mMakeDecision;
        }


    }
}
