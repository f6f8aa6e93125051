/*
 * Fragment for the outlet characteristics page. It gives the base class its layout and page-name
 * resources. In findControls it takes the proximity spinner from the inflated view and builds the
 * spinner and seek-bar components. OutletPageMediatorCharacteristics reads these through the
 * getters.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.characteristics.view.components.SeekBarsComponent;
import com.solroren.sw.SWE.pure.outlet.pages.characteristics.view.components.SpinnersComponent;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.widget.SpinnerWidget;

public class OutletCharacteristicsFragment extends OutletPageFragment {

    private SpinnersComponent mSpinnersComponent;
    private SpinnerWidget mProximitySpinner;
    private SeekBarsComponent mSeekBarsComponent;

    public OutletCharacteristicsFragment() {

    }

    @Override
    protected int getViewId() {
        return R.layout.pa_outletcharacteristics;
    }

    @Override
    protected int getPageNameId() {
        return R.string.label_outlet_characteristics;
    }

    /**
     * Depends on getView() returning the inflated layout, so it can only run once the fragment's
     * view exists; before that the getters return null.
     */
    @Override
    protected void findControls() {
        mProximitySpinner = (SpinnerWidget)getView().findViewById(R.id.pa_outlet_characteristics_proximity_factor);
        mSpinnersComponent = new SpinnersComponent(null, getView());
        mSeekBarsComponent = new SeekBarsComponent(getView());
    }

    public SpinnersComponent getSpinnersComponent() {
        return mSpinnersComponent;
    }

    public SpinnerWidget getProximitySpinner() {
        return mProximitySpinner;
    }

    public SeekBarsComponent getSeekBarsComponent() {
        return mSeekBarsComponent;
    }

}
