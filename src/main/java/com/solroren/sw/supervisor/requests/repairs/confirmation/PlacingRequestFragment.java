/*
 * Shows where the equipment of a repair request is located, either at an outlet or at a warehouse.
 * onCreateView first looks up the outlet id and warehouse id for the request. It then passes one
 * of them to setOutletsInfo or setWarehousesInfo. Each of those fills the shared layout from its
 * own query and hides the rows that belong to the other kind of location. Like the equipment
 * fragment, the id arrives through the arguments, a preference flag read at construction changes
 * some rows and captions, and becoming visible logs an open event.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class PlacingRequestFragment extends SWFragment {

    private static final String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";

    /**
     * Fixed at construction. For outlets it selects the director caption, whether the outlet code
     * row or the external outlet code row is shown, and whether the big city distance is filled.
     */
    private final boolean mBatMode;
    private String mPosRepairId;

    public PlacingRequestFragment() {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
    }

    public static PlacingRequestFragment newInstance(String posRepairId) {
        PlacingRequestFragment fragment = new PlacingRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_POS_REPAIR_ID, posRepairId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPosRepairId = getArguments().getString(BUNDLE_POS_REPAIR_ID);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Logger.log(Event.RequestRepairDetailsPlacing, Activity.Open);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_request_placing, container, false);

        // With no id, no query runs, and the layout is returned with nothing filled or hidden.
        if (mPosRepairId != null) {
            Cursor ids = DbRequestRepairs.getOlIdAndPoswId(mPosRepairId);

            // Column 0 of the first row is the outlet id and column 1 is the warehouse id.
            if (ids != null && ids.moveToFirst()) {
                String olId = ids.getString(0);
                String posWarehouseId = ids.getString(1);

                // The outlet id takes precedence. With olId "15" and posWarehouseId "3", only the
                // outlet branch runs. When both are null, nothing is filled.
                if (olId != null) {
                    setOutletsInfo(view, olId);
                } else if (posWarehouseId != null) {
                    setWarehousesInfo(view, posWarehouseId);
                }
            }
            // The id cursor is closed here; each helper opens and closes its own data cursor.
            if (ids != null) {
                ids.close();
            }
        }
        return view;
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_request_to_repair_location;
    }

    /**
     * Fills the outlet rows from columns 0 to 9 by position. Column 5 lands in the outlet code row
     * or the external outlet code row depending on the mode, and column 9 is read only in bat
     * mode.
     */
    private void setOutletsInfo(View view, String olId) {
        Cursor dataCursor = DbRequestRepairs.getOutletsInfo(olId);

        if (dataCursor != null && dataCursor.moveToFirst()) {

            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_number_value)).setText(dataCursor.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_address_value)).setText(dataCursor.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_name_value)).setText(dataCursor.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_sync_value)).setText(dataCursor.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_geography_object_value)).setText(dataCursor.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_type_value)).setText(dataCursor.getString(6));
            ((TextView) view.findViewById(R.id.label_request_to_repair_phone_value)).setText(dataCursor.getString(7));
            ((TextView) view.findViewById(R.id.label_request_to_repair_director_caption)).setText(mBatMode ?
                    R.string.label_request_to_repair_director_bat : R.string.label_request_to_repair_director);
            ((TextView) view.findViewById(R.id.label_request_to_repair_director_value)).setText(dataCursor.getString(8));

            // The layout serves both location types, so the warehouse-only rows are hidden for an
            // outlet. The sync and geography rows are shared and stay visible.
            view.findViewById(R.id.label_request_to_repair_external_code_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_address_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_type_row).setVisibility(View.GONE);

            // Bat mode shows the outlet code row and hides the external one. The same column 5 is
            // therefore written to a different label in each mode.
            if (mBatMode) {

                view.findViewById(R.id.label_request_to_repair_outlet_code_row).setVisibility(View.VISIBLE);
                view.findViewById(R.id.label_request_to_repair_external_outlet_code_row).setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_code_value)).setText(dataCursor.getString(5));
                ((TextView) view.findViewById(R.id.label_request_to_repair_big_city_distance_value)).setText(dataCursor.getString(9));

            } else {
                ((TextView) view.findViewById(R.id.label_request_to_repair_external_outlet_code_value)).setText(dataCursor.getString(5));
            }
        }
        // Closed whether or not a row was found.
        if (dataCursor != null) {
            dataCursor.close();
        }
    }

    /**
     * The warehouse query has its own column order. Sync is at 2 and geography at 3 here, where
     * the outlet query has them at 3 and 4.
     */
    private void setWarehousesInfo(View view, String posWarehouseId) {
        Cursor dataCursor = DbRequestRepairs.getWarehousesInfo(posWarehouseId);

        if (dataCursor != null && dataCursor.moveToFirst()) {

            ((TextView) view.findViewById(R.id.label_request_to_repair_external_code_value)).setText(dataCursor.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_value)).setText(dataCursor.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_sync_value)).setText(dataCursor.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_geography_object_value)).setText(dataCursor.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_address_value)).setText(dataCursor.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_type_value)).setText(dataCursor.getString(5));

            // Hides the outlet-specific rows so that only warehouse data and the shared sync and
            // geography rows remain.
            view.findViewById(R.id.label_request_to_repair_outlet_number_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_address_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_name_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_external_outlet_code_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_type_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_phone_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_director_row).setVisibility(View.GONE);
        }
        if (dataCursor != null) {
            dataCursor.close();
        }
    }
}
