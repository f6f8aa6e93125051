/*
 * Shows the installation list of relocation requests. It builds a database list command from the
 * base fragment's filter state, passes its items to an InstallationAdapter, and answers every
 * filter-option request with a static DbInstallationList query. onCreate creates the adapter that
 * onCreateView later attaches to the list. refreshList runs the query again with the current
 * filter state before the base class refresh.
 */
package com.solroren.sw.supervisor.requests.relocation.installation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList;

import java.util.List;

public class InstallationFragment extends BaseRelocationFragment<InstallationModel> {

    private DbInstallationList.DbInstallationListCmd dbInstallationListCmd;

    public static InstallationFragment newInstance() {
        return new InstallationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The command is built from mFilterState as it stands here, so the base onCreate must run
        // first.
        dbInstallationListCmd = DbInstallationList.getInstallationList(mFilterState);
        // Passes this fragment as the multi-select, expand-all, item-selected and details-changed
        // listener, so the fragment has to implement all of those callbacks.
        mAdapter = new InstallationAdapter(getContext(), dbInstallationListCmd.getItems(), mAdapterState, this, this);
        mAdapter.setOnItemSelectedListener(this);
        mAdapter.setOnSelectedItemDetailsChangedListener(this);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setBaseListView(mAdapter);
    }

    @Override
    public void refreshList() {
        // Runs the query again with the current filters and gives the adapter the new items before
        // the base refresh runs.
        dbInstallationListCmd.update(mFilterState);
        List<InstallationModel> items = dbInstallationListCmd.getItems();
        mAdapter.setItems(items);
        super.refreshList();
    }

    /**
     * Each filter's option list comes from a static query; several of these queries take the
     * activity as their context.
     */
    @Override
    protected List<ListItemValueModel> getStatusFilter() {
        return DbInstallationList.getStatusFilter();
    }

    @Override
    protected List<ListItemValueModel> getOrgstructureFilter() {
        return DbInstallationList.getOrgstructureFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosTypeFilter() {
        return DbInstallationList.getPosTypeFilter();
    }

    @Override
    protected List<ListItemValueModel> getAcceptanceDateFilter() {
        return DbInstallationList.getAcceptanceDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getExpectedDateFilter() {
        return DbInstallationList.getExpectedDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosBrandFilter() {
        return DbInstallationList.getPosBrandFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getSyncPointFilter() {
        return DbInstallationList.getSyncPointFilter(getActivity());
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_relocation_request_install;
    }
}
