/*
 * Keeps a list of outlet reason models in a ViewModel that is shared per owner, and reports
 * whether every model in that list has an inaccessibility reason.
 */
package com.solroren.sw.plugin.tracking.impl;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.List;

public class TimeTrackViewModel extends ViewModel {

    private List<OutletReasonModel> mOutletReasonModels = new ArrayList<>();

    static TimeTrackViewModel getInstance(ViewModelStoreOwner owner){
        return new ViewModelProvider(owner).get(TimeTrackViewModel.class);
    }

    List<OutletReasonModel> getOutletReasonModels() {
        return mOutletReasonModels;
    }

    void setOutletReasonModels(List<OutletReasonModel> outletReasonModels) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes to that
        // list are seen here.
        this.mOutletReasonModels = outletReasonModels;
    }

    /**
     * Returns true for an empty list, and stops with false at the first model whose
     * inaccessibilityReason is null.
     */
    public boolean allReasonsSet() {
        for (OutletReasonModel model : mOutletReasonModels) {
            if (model.inaccessibilityReason == null)
                return false;
        }
        return true;
    }
}
