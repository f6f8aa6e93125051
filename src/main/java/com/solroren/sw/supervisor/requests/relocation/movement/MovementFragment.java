/*
 * Fragment that lists relocation movement requests. onCreate loads rows from DbMovementList using
 * the inherited mFilterState and wraps them in a MovementAdapter that also gets mAdapterState, and
 * it registers the fragment as that adapter's listener. onCreateView hands the adapter to the base
 * list view, and refreshList queries again with the current filter before pushing the items. Each
 * filter getter delegates to the matching DbMovementList static method.
 */
package com.solroren.sw.supervisor.requests.relocation.movement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbMovementList;

import java.util.List;

public class MovementFragment extends BaseRelocationFragment<MovementModel> {

    private DbMovementList.DbMovementListCmd dbMovementListCmd;

    public static MovementFragment newInstance() {
        return new MovementFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query command is kept so refreshList can rerun it with an updated filter instead of
        // building a new one.
        dbMovementListCmd = DbMovementList.getMovementList(mFilterState);
        // The fragment itself serves as both the multi-select and the expand-all listener.
        mAdapter = new MovementAdapter(getContext(), dbMovementListCmd.getItems(), mAdapterState, this, this);
        mAdapter.setOnItemSelectedListener(this);
        mAdapter.setOnSelectedItemDetailsChangedListener(this);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the adapter built in onCreate, which therefore must run first.
        setBaseListView(mAdapter);
    }

    @Override
    public void refreshList() {
        // The query is rerun with the current filter before the new items are set, then the base
        // refresh follows.
        dbMovementListCmd.update(mFilterState);
        mAdapter.setItems(dbMovementListCmd.getItems());
        super.refreshList();
    }

    @Override
    protected List<ListItemValueModel> getStatusFilter() {
        return DbMovementList.getStatusFilter();
    }

    @Override
    protected List<ListItemValueModel> getOrgstructureFilter() {
        // The org-structure and date filters below take the activity as an argument; the status
        // and POS type filters do not.
        return DbMovementList.getOrgstructureFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosTypeFilter() {
        return DbMovementList.getPosTypeFilter();
    }

    @Override
    protected List<ListItemValueModel> getAcceptanceDateFilter() {
        return DbMovementList.getAcceptanceDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getExpectedDateFilter() {
        return DbMovementList.getExpectedDateFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getPosBrandFilter() {
        return DbMovementList.getPosBrandFilter(getActivity());
    }

    @Override
    protected List<ListItemValueModel> getSyncPointFilter() {
        return DbMovementList.getSyncPointFilter(getActivity());
    }

    @Override
    public Integer getFragmentNameId() {
        // String resource used as this fragment's display name.
        return R.string.label_relocation_request_movement;
    }
}
