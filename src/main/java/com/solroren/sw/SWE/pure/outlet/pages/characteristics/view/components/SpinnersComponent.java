/*
 * Fills three spinner widgets (cash flow, customers per day, location) from database cursors and
 * keeps their selection in step with an Outlet. The constructor registers listeners that copy the
 * selected item's id into the Outlet, then sets the adapters. setCharacteristicsDataModel swaps in
 * an Outlet and moves each spinner to the item whose id matches the stored key. The adapters must
 * exist before that call, since the selection step casts and scans them.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics.view.components;

import android.database.Cursor;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.db.OLCharCashFlowSpinnerContentSC;
import com.solroren.sw.SWE.pure.outlet.db.OLCharCustPerDaySpinnerContentSC;
import com.solroren.sw.SWE.pure.outlet.db.OLCharLocationSpinnerContentSC;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;

public class SpinnersComponent {

    private Outlet mDataModel;

    private View mView;

    private SpinnerWidget mCashFlowSpinner;
    private SpinnerWidget mCustomersPerDaySpinner;
    private SpinnerWidget mLocationSpinner;

    public SpinnersComponent(Outlet outletDataModel, View fragment) {
        mDataModel = outletDataModel;

        mView = fragment;

        mCashFlowSpinner = (SpinnerWidget) mView.findViewById(R.id.outlet_characteristics_cash_flow);
        // The listeners read the mDataModel field each time they run, so after
        // setCharacteristicsDataModel swaps the Outlet, they write into the new one.
        mCashFlowSpinner.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                // The item id is a long and is narrowed to short for cash flow and visit rate, but
                // to int for location.
                mDataModel.setCashFlowId(Long.valueOf(mCashFlowSpinner.getAdapter().getItemId(mCashFlowSpinner.getSelectedItemPosition())).shortValue());

            }
        });

        mCustomersPerDaySpinner = (SpinnerWidget) mView.findViewById(R.id.outlet_characteristics_customers_per_day);
        mCustomersPerDaySpinner.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                mDataModel.setVisitRateId(Long.valueOf(mCustomersPerDaySpinner.getAdapter().getItemId(mCustomersPerDaySpinner.getSelectedItemPosition())).shortValue());
            }
        });

        mLocationSpinner = (SpinnerWidget) mView.findViewById(R.id.outlet_characteristics_location);
        mLocationSpinner.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                mDataModel.setLocation(Long.valueOf(mLocationSpinner.getAdapter().getItemId(mLocationSpinner.getSelectedItemPosition())).intValue());
            }
        });

        // The adapters are set only after the listeners are registered.
        fillSpinners();


    }

    /**
     * Relies on fillSpinners having already run in the constructor, because setSpinnerSelection
     * casts each spinner's adapter to SpinnerSimpleCursorAdapter.
     */
    public void setCharacteristicsDataModel(Outlet outlet) {
        mDataModel = outlet;

        setSpinnerSelection(mCashFlowSpinner, mDataModel.getCashFlowId());
        setSpinnerSelection(mCustomersPerDaySpinner, mDataModel.getVisitRateId());
        setSpinnerSelection(mLocationSpinner, mDataModel.getLocation());
    }

    private void fillSpinners() {
        OLCharCashFlowSpinnerContentSC mCashFlowSpinnerContentSC = new OLCharCashFlowSpinnerContentSC();
        CursorOrder mCashFlowCursorOrder = new CursorOrder(mCashFlowSpinnerContentSC);

        OLCharCustPerDaySpinnerContentSC mCustPerDaySpinnerContentSC = new OLCharCustPerDaySpinnerContentSC();
        CursorOrder mCustPerDayCursorOrder = new CursorOrder(mCustPerDaySpinnerContentSC);

        OLCharLocationSpinnerContentSC mLocationSpinnerContentSC = new OLCharLocationSpinnerContentSC();
        CursorOrder mLocationCursorOrder = new CursorOrder(mLocationSpinnerContentSC);


        // The three cursors are opened here and passed to the adapters. Their item ids are the
        // keys that the listeners store and that setSpinnerSelection compares against.
        Cursor cfCursor = DbEngineProvider.getDbEngine().openCursor(mCashFlowCursorOrder);
        Cursor cpdCursor = DbEngineProvider.getDbEngine().openCursor(mCustPerDayCursorOrder);
        Cursor locCursor = DbEngineProvider.getDbEngine().openCursor(mLocationCursorOrder);

        mCashFlowSpinner.setAdapter(new SpinnerSimpleCursorAdapter(mView.getContext(), cfCursor, "LValue", null, "LKey"));
        mCustomersPerDaySpinner.setAdapter(new SpinnerSimpleCursorAdapter(mView.getContext(), cpdCursor, "LValue", null, "LKey"));
        mLocationSpinner.setAdapter(new SpinnerSimpleCursorAdapter(mView.getContext(), locCursor, "LValue", null, "LKey"));
    }

    /**
     * Selects the first spinner item whose id equals the given key.
     */
    private void setSpinnerSelection(SpinnerWidget spinner, long key) {
        SpinnerSimpleCursorAdapter adapter = (SpinnerSimpleCursorAdapter) spinner.getAdapter();
        // This is a linear scan. For ids [3, 5, 7] and key 5, it selects position 1. If no id
        // matches, the current selection is left unchanged.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == key) {
                spinner.setSelectedItemPosition(i);
                break;
            }
        }
    }
}
