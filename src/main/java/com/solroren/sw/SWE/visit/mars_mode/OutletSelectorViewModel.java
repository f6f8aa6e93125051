/*
 * Shares the outlet selection between the selector's list and map pages: the set of selected
 * outlet ids, the loaded outlet list and a flag recording that the selection changed. Pages get it
 * through getInstance, which scopes it to the parent fragment when there is one.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OutletSelectorViewModel extends ViewModel {
    /**
     * Seeded from DbTodayRoute only once, when the view model is first created in its scope. Later
     * changes to the stored route are not read again here.
     */
    private final MutableLiveData<HashSet<Long>> mSelectedOutlets = new MutableLiveData<>(DbTodayRoute.getAddedOutlets());
    private final MutableLiveData<List<IOutletMapInfo>> mOutletList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Boolean> mSelectedModified = new MutableLiveData<>(false);

    public static OutletSelectorViewModel getInstance(Fragment fragment) {
        return getInstance(fragment, false);
    }

    public static OutletSelectorViewModel getInstance(Fragment fragment, boolean forceOwnFragment) {
        Fragment parent = fragment.getParentFragment();
        final ViewModelProvider provider = new ViewModelProvider(forceOwnFragment || parent == null ? fragment : parent);
        return provider.get(OutletSelectorViewModel.class);
    }

    public MutableLiveData<HashSet<Long>> getSelectedOutlets() {
        return mSelectedOutlets;
    }

    public MutableLiveData<List<IOutletMapInfo>> getOutletList(){
        return mOutletList;
    }

    public void markSelectionAsModified() {
        // Within this class the flag only moves from false to true.
        mSelectedModified.setValue(true);
    }

    public boolean isSelectionModified() {
        return mSelectedModified.getValue();
    }
}
