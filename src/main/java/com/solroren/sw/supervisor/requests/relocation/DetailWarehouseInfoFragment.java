/*
 * Shows the sender warehouse for a request. getInstance stores the request id and type in the
 * arguments, and onCreate restores them from saved state or arguments. onCreateView looks up a
 * three-element array through DbDetailsRelocation.getWarehouseInfo and copies it into the name,
 * external code and address fields. When the lookup returns null, those fields keep their layout
 * defaults.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity.RequestType;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;

public class DetailWarehouseInfoFragment extends SWFragment {
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";

    private String mRequestId;
    private RequestType mRequestType;

    public static DetailWarehouseInfoFragment getInstance(String requestId, RequestType requestType) {
        DetailWarehouseInfoFragment fr = new DetailWarehouseInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, and both bundles share the same keys.
        if (savedInstanceState == null) {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_request_relocation_warehouse_info, container, false);
        // The lookup runs on each view creation. Index 0 holds the name, 1 the external code and 2
        // the address.
        String[] warehouseInfo = DbDetailsRelocation.getWarehouseInfo(mRequestId, mRequestType);
        if (warehouseInfo != null) {
            ((TextView) v.findViewById(R.id.frg_request_relocation_warehouse_info_name)).setText(warehouseInfo[0]);
            ((TextView) v.findViewById(R.id.frg_request_relocation_warehouse_info_external_code)).setText(warehouseInfo[1]);
            ((TextView) v.findViewById(R.id.frg_request_relocation_warehouse_info_address)).setText(warehouseInfo[2]);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id and type are saved, because the warehouse details are read again from the
        // database whenever the view is recreated.
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_relocation_request_warehouse_sender;
    }
}
