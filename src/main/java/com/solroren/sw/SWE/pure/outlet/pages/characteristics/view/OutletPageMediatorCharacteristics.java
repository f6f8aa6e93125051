/*
 * Mediator for the outlet characteristics page. updatePageData pushes the outlet into the spinner
 * and seek-bar components. setupListeners attaches a proximity adapter without auto-expand,
 * positions the spinner on the outlet's current proximity factor, and writes each later selection
 * straight back to the outlet. savePageData is empty because the change listener has already
 * updated the outlet.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics.view;

import com.solroren.sw.SWE.pure.outlet.pages.characteristics.OutletCharacteristicsFragment;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;

public class OutletPageMediatorCharacteristics extends OutletPageMediator {

    @Override
    public void updatePageData() {
        final OutletCharacteristicsFragment viewFragment = (OutletCharacteristicsFragment) mCurrentOutletPageFragment;
        viewFragment.getSpinnersComponent().setCharacteristicsDataModel(mOutlet);
        viewFragment.getSeekBarsComponent().initViews(mOutlet);
    }

    @Override
    protected void setupListeners() {

        final OutletCharacteristicsFragment viewFragment = (OutletCharacteristicsFragment) mCurrentOutletPageFragment;
        SpinnerWidget spinnerWidget = viewFragment.getProximitySpinner();

        final OutletCharacteristicsMultiLevelAdapter adapter = new OutletCharacteristicsMultiLevelAdapter(viewFragment.getActivity(), false);
        spinnerWidget.setAdapter(adapter);

        try {
            // Arguments are evaluated left to right. getItemIdParrent runs first, expanding all
            // types to find the factor's type and then collapsing them. getItemIdPosition then
            // expands only that type and returns the factor's row. Any exception is only printed,
            // so the page still opens without a preset selection.
            spinnerWidget.setSelectedItemPosition(adapter.getItemIdPosition(mOutlet.getProximity(), adapter.getItemIdParrent(mOutlet.getProximity())));
            // Sets the shared selected id so that getView checks the outlet's current factor.
            adapter.setSelectedItemId(mOutlet.getProximity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinnerWidget.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                // Stores the checked factor id on the outlet, or -1 when the checked row is a type
                // or nothing is checked.
                mOutlet.setProximity(adapter.getSelectedSubType());
            }
        });
    }

    @Override
    public void savePageData() {

    }


}
