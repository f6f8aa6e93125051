/*
 * Returns one shared instance per supported ViewModel class, kept in a static map keyed by the
 * class's simple name. Every ViewModelProvider that uses this factory therefore gets the same
 * DrawerViewModel or RealTimePricingViewModel for as long as the class stays loaded. Any other
 * class throws.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;

import java.util.HashMap;

public class ViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Static, so entries outlive any single owner, and this class never removes them.
     */
    static HashMap<String, ViewModel> hashMapViewModel = new HashMap<>();

    static void addViewModel(String modelName, ViewModel viewModel) {
        hashMapViewModel.put(modelName, viewModel);
    }

    static ViewModel getViewModel(String modelName) {
        return hashMapViewModel.get(modelName);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom matches DrawerViewModel itself or a supertype that it satisfies.
        if (modelClass.isAssignableFrom(DrawerViewModel.class)) {
            String name = DrawerViewModel.class.getSimpleName();
            if (hashMapViewModel.containsKey(name))
                return (T) getViewModel(name);
            else {
                addViewModel(name, new DrawerViewModel());
                return (T) getViewModel(name);
            }
        } else if (modelClass.isAssignableFrom(RealTimePricingViewModel.class)) {
            // Same lookup-or-create logic as the branch above, written with a single return.
            String name = RealTimePricingViewModel.class.getSimpleName();
            if (!hashMapViewModel.containsKey(name))
                addViewModel(name, new RealTimePricingViewModel());

            return (T) getViewModel(name);
        } else {
            // Thrown for every class that neither branch handles.
            throw new RuntimeException("Unknown ViewModel class");
        }
    }
}
