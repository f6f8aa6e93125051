/*
 * Shows the uninstallation request list inside BaseRelocationFragment. onCreate builds a
 * DbUnInstallationList command from mFilterState, wraps its items in an UnInstallationAdapter and
 * registers this fragment as the adapter's listeners; onCreateView then attaches that adapter.
 * refreshList reruns the same command with the current filter before the base refresh, and each
 * filter getter supplies option lists from DbUnInstallationList.
 */
package com.solroren.sw.supervisor.requests.relocation.uninstallation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbUnInstallationList;

import java.util.List;

public class UnInstallationFragment extends BaseRelocationFragment<UnInstallationModel> {

    /**
     * Kept for the fragment's life so refreshList reruns this command instead of building a new
     * one.
     */
    private DbUnInstallationList.DbUnInstallListCmd dbUnInstallListCmd;

    public static UnInstallationFragment newInstance() {
        return new UnInstallationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUnInstallListCmd = DbUnInstallationList.getUnInstallationList(mFilterState);
        // Gets the saved mAdapterState and this fragment as both its multi-select and expand-all
        // listener.
        mAdapter = new UnInstallationAdapter(getContext(), dbUnInstallListCmd.getItems(), mAdapterState, this, this);
        mAdapter.setOnItemSelectedListener(this);
        mAdapter.setOnSelectedItemDetailsChangedListener(this);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses mAdapter built in onCreate, so onCreate must have run first.
        setBaseListView(mAdapter);
    }

    @Override
    public void refreshList() {
        // The command is updated and its items handed to the adapter before super.refreshList, so
        // the base refresh works on the new list.
        dbUnInstallListCmd.update(mFilterState);
        mAdapter.setItems(dbUnInstallListCmd.getItems());
        super.refreshList();
    }

    @Override
    protected List<ListItemValueModel> getStatusFilter() {
        return DbUnInstallationList.getStatusFilter();
    }

    @Override
    protected List<ListItemValueModel> getOrgstructureFilter() {
        return DbUnInstallationList.getOrgstructureFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosTypeFilter() {
        return DbUnInstallationList.getPosTypeFilter();
    }

    @Override
    protected List<ListItemValueModel> getAcceptanceDateFilter() {
        return DbUnInstallationList.getAcceptanceDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getExpectedDateFilter() {
        return DbUnInstallationList.getExpectedDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosBrandFilter() {
        return DbUnInstallationList.getPosBrandFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getSyncPointFilter() {
        return DbUnInstallationList.getSyncPointFilter(getActivity());
    }

    @Override
    public Integer getFragmentNameId() {
        // Returns a string resource id, not the text itself.
        return R.string.label_relocation_request_uninstall;
    }
}
