/*
 * Shows a red page in the outlet pager and connects it to the activity's filter panel. onCreate
 * turns on the options menu and builds a FilterHelper from any saved state. onCreateOptionsMenu
 * then binds that helper to the panel, passing this fragment as both filter listener and
 * validation callback. While this is the visible page, the pager unlocks the activity's drawer
 * through setMenuVisibility, and the helper writes its state whenever the fragment saves its own.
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

public class DocumentsFragment extends Fragment implements IFilterListener, IFilterValidateCallback {

    private FilterHelper mFilterHelper;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // savedInstanceState is null on first creation and holds the helper's earlier state after
        // recreation.
        mFilterHelper = new FilterHelper(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new View(getActivity());
        v.setBackgroundColor(Color.RED);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The panel is looked up in the activity's layout, so the activity must have set its
        // content first. initHelper runs before initHelperValues.
        mFilterHelper.initHelper((FrameLayout) getActivity().findViewById(R.id.act_outlet_general_filter_panel));
        mFilterHelper.initHelperValues(this, this, new SparseArray<>(), null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
        // FragmentPagerAdapter can call this before the fragment is attached, hence the null
        // check. Visible gives an unlocked drawer and hidden gives a locked one; the cast needs
        // OutletGeneralInfoActivity as host.
        if (getActivity() != null)
            ((OutletGeneralInfoActivity) getActivity()).setDrawerLocked(!visible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper saves into the same bundle that onCreate later passes to the FilterHelper
        // constructor.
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
