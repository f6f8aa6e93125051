/*
 * Shows the equipment details of one repair request. The request id comes in through the fragment
 * arguments and is read in onCreate. onCreateView then queries DbRequestRepairs for that id and
 * copies the first row's columns into the labels of the inflated layout. A preference flag, read
 * once in the constructor, switches to a variant that shows an equipment name and hides the brand
 * and manufacturer rows. Each time the fragment becomes visible to the user, an open event is
 * logged.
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

public class EquipmentRequestFragment extends SWFragment {

    private static final String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";

    /**
     * Read once when the fragment is constructed, so a preference change made later only takes
     * effect in a new instance.
     */
    private final boolean mBatMode;
    private String mPosRepairId;

    public EquipmentRequestFragment() {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
    }

    /**
     * The id travels in the arguments bundle rather than in a constructor parameter because the
     * system keeps the arguments when it recreates the fragment through the no-argument
     * constructor.
     */
    public static EquipmentRequestFragment newInstance(String posRepairId) {
        EquipmentRequestFragment fragment = new EquipmentRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_POS_REPAIR_ID, posRepairId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mPosRepairId stays null, and that null is passed unchanged to
        // getEquipmentInfo when the view is built.
        if (getArguments() != null) {
            mPosRepairId = getArguments().getString(BUNDLE_POS_REPAIR_ID);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the switch to visible is logged; a false hint is ignored.
        if (isVisibleToUser) {
            Logger.log(Event.RequestRepairDetailsEquipment, Activity.Open);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_equipment, container, false);

        Cursor dataCursor = DbRequestRepairs.getEquipmentInfo(mPosRepairId);
        // Only the first row is used, and columns are read by position 0 to 10, so they must
        // follow the query's column order. A null cursor or an empty result leaves every label at
        // its layout default.
        if (dataCursor != null && dataCursor.moveToFirst()) {

            ((TextView) view.findViewById(R.id.label_request_to_repair_equipment_type_value)).setText(dataCursor.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_service_number_value)).setText(dataCursor.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_brand_value)).setText(dataCursor.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_release_date_value)).setText(dataCursor.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_inventory_number_value)).setText(dataCursor.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_recovery_date_value)).setText(dataCursor.getString(5));
            ((TextView) view.findViewById(R.id.label_request_to_repair_model_value)).setText(dataCursor.getString(6));
            ((TextView) view.findViewById(R.id.label_request_to_repair_serial_number_adjustment_value)).setText(dataCursor.getString(7));
            ((TextView) view.findViewById(R.id.label_request_to_repair_release_date_adjustment_value)).setText(dataCursor.getString(8));
            ((TextView) view.findViewById(R.id.label_request_to_repair_manufacturer_value)).setText(dataCursor.getString(9));
            ((TextView) view.findViewById(R.id.label_request_to_repair_activity_type_value)).setText(dataCursor.getString(10));

            // Column 11 is read only in this mode. The model caption also switches to the
            // correction wording, and the brand and manufacturer rows are hidden.
            if (mBatMode) {
                view.findViewById(R.id.label_request_to_repair_equipment_name_holder).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.label_request_to_repair_equipment_name_value)).setText(dataCursor.getString(11));

                view.findViewById(R.id.label_request_to_repair_brand_holder).setVisibility(View.GONE);
                view.findViewById(R.id.label_request_to_repair_manufacturer_holder).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.label_request_to_repair_model_caption)).setText(R.string.label_pos_repairment_requests_model_correction_bat);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (dataCursor != null) {
            dataCursor.close();
        }
        return view;
    }

    @Override
    public Integer getFragmentName() {

        // Returns a string resource id used as this fragment's name.
        return R.string.label_request_to_repair_equipment;
    }
}
