/*
 * Holds search and filter state for the outlet selector pages, along with the form UUID, the last
 * filter SQL and a marker of which page last saved its configuration. getInstance uses the parent
 * fragment as the scope when one exists, so sibling pages get the same instance.
 * saveSearchFilterState writes both helpers into one Bundle, which getSearchFilterState later
 * hands back.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterHolder;
import com.solroren.sw.corelib.ui.toolbar.search.SearchHelper;

public class OutletSelectorFSViewModel extends ViewModel {
    /**
     * Values for mConfigSaved: NOT_SAVED at start, otherwise the page that saved.
     */
    public final static int NOT_SAVED = 0;
    public final static int SAVE_BY_OUTLET_LIST_FRAGMENT = 1;
    public final static int SAVE_BY_OUTLET_MAP_FRAGMENT = 2;

    private final MutableLiveData<Bundle> mSearchNfilerState = new MutableLiveData<>(new Bundle());
    private final MutableLiveData<IFilterHolder> mFilterHolder = new MutableLiveData<>();
    private final MutableLiveData<Integer> mConfigSaved = new MutableLiveData<>(NOT_SAVED);
    private final MutableLiveData<String> mFormUUID = new MutableLiveData<>();

    private final MutableLiveData<String> mLastFilterSql = new MutableLiveData<>();

    /**
     * Writes into the existing Bundle in place instead of setting a new value, so no LiveData
     * observer is notified. The search helper and the filter helper share this one Bundle.
     */
    public void saveSearchFilterState(SearchHelper searchHelper, FilterHelper filterHelper) {
        Bundle bundle = mSearchNfilerState.getValue();
        searchHelper.onSaveInstanceState(bundle);
        filterHelper.onSaveInstanceState(bundle);
    }

    public Bundle getSearchFilterState() {
        return mSearchNfilerState.getValue();
    }

    public MutableLiveData<IFilterHolder> getFilterHolder() {
        return mFilterHolder;
    }

    public static OutletSelectorFSViewModel getInstance(Fragment fragment, String formUUID) {
        return getInstance(fragment, formUUID, false);
    }

    public static OutletSelectorFSViewModel getInstance(Fragment fragment, String formUUID, boolean forceOwnFragment) {
        Fragment parent = fragment.getParentFragment();
        // For example, a page hosted by OutletSelectorContainerFragment gets the container's
        // scope. With forceOwnFragment true, or for a fragment with no parent, it gets its own.
        final ViewModelProvider provider = new ViewModelProvider(forceOwnFragment || parent == null ? fragment : parent);
        OutletSelectorFSViewModel otvm = provider.get(OutletSelectorFSViewModel.class);

        // A null UUID keeps whatever value an earlier call stored.
        if (formUUID != null) {
            otvm.mFormUUID.setValue(formUUID);
        }
        return otvm;
    }

    public MutableLiveData<Integer> getConfigSaved() {
        return mConfigSaved;
    }

    public void setConfigSaved(Integer value) {
        mConfigSaved.setValue(value);
    }

    public String getFormUUID() {
        return mFormUUID.getValue();
    }

    public void setLastFilterSql(String sql) {
        mLastFilterSql.setValue(sql);
    }

    public String getLastFilterSql() {
        // Null until setLastFilterSql is first called, so callers get an empty string instead.
        String value = mLastFilterSql.getValue();
        return value == null ? "" : value;
    }
}
