/*
 * Shows a cyan page in the outlet pager that shares the activity's filter panel through a
 * FilterHelper. The helper is created in onCreate from any saved state and bound to the panel in
 * onCreateOptionsMenu, with this fragment serving as both listener and validation callback. When
 * the pager makes this the visible page, setMenuVisibility unlocks the activity's drawer, and it
 * locks the drawer again when another page takes over. onSaveInstanceState stores the helper's
 * state for the next onCreate.
 */
package com.solroren.sw.SWE.outlet.general;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterHelper;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.IFilterValidateCallback;

public class InvoicesFragment extends Fragment implements IFilterListener, IFilterValidateCallback {

    private FilterHelper mFilterHelper;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A null bundle on first creation; after recreation it carries what onSaveInstanceState
        // stored.
        mFilterHelper = new FilterHelper(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new View(getActivity());
        v.setBackgroundColor(Color.CYAN);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The panel belongs to the activity's layout, which must already be set. Binding the panel
        // comes before supplying listener, callback and values.
        mFilterHelper.initHelper((FrameLayout) getActivity().findViewById(R.id.act_outlet_general_filter_panel));
        mFilterHelper.initHelperValues(this, this, new SparseArray<>(), null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
        // This can run before attachment, when getActivity is null. The host must be
        // OutletGeneralInfoActivity or the cast fails.
        if (getActivity() != null)
            ((OutletGeneralInfoActivity) getActivity()).setDrawerLocked(!visible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing the helper's state first puts it in the bundle the framework hands back to
        // onCreate.
        mFilterHelper.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean filterValidate(String filterSql) {
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        return null;
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {

    }

    @Override
    public void onFiltersReset() {

    }

    @Override
    public void onFilteringDone() {

    }
}
