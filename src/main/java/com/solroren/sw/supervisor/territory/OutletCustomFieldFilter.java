/*
 * Builds the filter panel as a full-size RecyclerView listing the custom field metadata rows for
 * the outlets table, loaded through TerritoryDao. If the shared mFilter already holds a value when
 * the view is built, its stored data is passed to the adapter so earlier selections show again.
 * Each change reported by the adapter turns its applied fields into a new CustomFieldFilterModel,
 * which is stored in mFilter and then passed to the selection listener. mAdapter only exists after
 * onCreateView, so a reset before that does nothing.
 */
package com.solroren.sw.supervisor.territory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.supervisor.territory.CustomFieldModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.supervisor.territory.adapter.CustomFieldRecyclerAdapter;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

import java.util.List;

public class OutletCustomFieldFilter extends CustomViewFilter
        implements CustomFieldRecyclerAdapter.OnItemsStateChangeListener {

    /**
     * Set in getRecyclerView; each new view replaces it, so reset and state changes act on the
     * adapter of the latest view only.
     */
    private CustomFieldRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        return getRecyclerView();
    }

    private RecyclerView getRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The query is restricted to metadata whose tablename is 'tblOutLets', so only outlet
        // custom fields are offered.
        String sql = "SELECT * FROM tblCustomFieldMetaData WHERE tblCustomFieldMetaData.tablename = 'tblOutLets'";
        List<CustomFieldModel> customFieldModels = TerritoryDao.get().getCustomFieldModels(sql);
        mAdapter = new CustomFieldRecyclerAdapter(getActivity(), getFragmentManager(), this, customFieldModels);

        recyclerView.setAdapter(mAdapter);

        // The cast assumes any value in mFilter was stored by onItemStateChange, which is the only
        // place here that sets it.
        if (mFilter != null && mFilter.getFilterValue() != null) {
            CustomFieldFilterModel filterModel = (CustomFieldFilterModel) mFilter.getFilterValue();
            mAdapter.setSelectedItems(filterModel.getData());
        }

        return recyclerView;
    }

    @Override
    public void resetViewFilter() {
        if (mAdapter != null) {
            mAdapter.resetList();
        }
    }

    @Override
    public void onItemStateChange() {
        // A fresh model is built on every change rather than editing the previous one, so the
        // value held by mFilter is replaced as a whole.
        List<CustomField> currentData = mAdapter.getAppliedFields();
        CustomFieldFilterModel filterModel = new CustomFieldFilterModel();
        filterModel.setCustomFields(currentData);
        mFilter.setFilterValue(filterModel);
        // A null or empty list both leave the filter unselected; for example, clearing the last
        // field still stores a model, but with no fields and selected set to false.
        mFilter.setSelected(!(currentData == null || currentData.isEmpty()));
        IFilterListener selectionListener = getSelectionListener();
        if (selectionListener != null) {
            selectionListener.onFilterSelected(mFilter);
        }
    }

    @Override
    public String getFilterTextValue() {
        // No summary text is supplied for this filter.
        return null;
    }
}
