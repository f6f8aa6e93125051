/*
 * Shows the details of one side (sender or receiver) of a relocation request, or an empty view
 * with an optional add button when that side has no record. getInstance resolves the id for that
 * side once, through DbDetailsRelocation.getOutletId. It stores the id in the arguments together
 * with the request id, type, side flag and status, and onCreate restores these from saved state or
 * arguments. onCreateView inflates the layout and hands it to initOlInfo, which either fills five
 * text fields or decides whether the add button may appear. The button forwards onAdd((byte) 1) to
 * the hosting activity, and the host can swap the id later through changeOlId, which redraws the
 * existing view.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity.RequestType;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnAddListener;

public class DetailOutletInfoFragment extends SWFragment {
    /**
     * The same keys are used for the arguments bundle and the saved-state bundle, so onCreate can
     * read either source the same way.
     */
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_OL_ID = "BUNDLE_OL_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
    private static final String BUNDLE_OL_IS_RECEIVER = "BUNDLE_OL_IS_RECEIVER";
    private static final String BUNDLE_STATUS = "BUNDLE_STATUS";

    private String mRequestId;
    /**
     * Resolved once in getInstance and afterwards only replaced by changeOlId. It is saved and
     * restored, so a recreated fragment keeps a replaced id instead of repeating the lookup.
     */
    private long mOlId;
    private RequestType mRequestType;
    private int mStatus;
    private boolean mIsReceiver;
    /**
     * Read from Preferences when the instance is constructed and never saved, so a recreated
     * fragment picks up the preference value current at that time.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    public static DetailOutletInfoFragment getInstance(String requestId, RequestType requestType, boolean isReceiver,
                                                       int status) {
        DetailOutletInfoFragment fr = new DetailOutletInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        // The lookup runs here on the caller's thread when the fragment is built, not in onCreate.
        args.putLong(BUNDLE_OL_ID, DbDetailsRelocation.getOutletId(requestId, requestType, isReceiver));
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        args.putBoolean(BUNDLE_OL_IS_RECEIVER, isReceiver);
        args.putInt(BUNDLE_STATUS, status);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, because the arguments still hold the id
        // from getInstance while mOlId may have been changed by changeOlId.
        if (savedInstanceState == null) {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mOlId = getArguments().getLong(BUNDLE_OL_ID);
            mRequestType = (RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
            mIsReceiver = getArguments().getBoolean(BUNDLE_OL_IS_RECEIVER);
            mStatus = getArguments().getInt(BUNDLE_STATUS);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mOlId = savedInstanceState.getLong(BUNDLE_OL_ID);
            mRequestType = (RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
            mIsReceiver = savedInstanceState.getBoolean(BUNDLE_OL_IS_RECEIVER);
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_request_relocation_outlet_info, container, false);
        v.findViewById(R.id.frg_request_relocation_outlet_info_fab).setOnClickListener(view -> {
            // The host is checked at click time, so if the activity does not implement
            // OnAddListener the click does nothing.
            if (getActivity() instanceof OnAddListener) {
                ((OnAddListener) getActivity()).onAdd((byte) 1);
            }
        });
        // The inflated view is passed directly because getView() still returns null until
        // onCreateView returns.
        initOlInfo(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        outState.putBoolean(BUNDLE_OL_IS_RECEIVER, mIsReceiver);
        outState.putLong(BUNDLE_OL_ID, mOlId);
        outState.putInt(BUNDLE_STATUS, mStatus);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        // The title resource depends only on the side flag.
        return mIsReceiver ? R.string.label_relocation_request_ol_info_receiver :
                R.string.label_relocation_request_ol_info_sender;
    }

    /**
     * Uses getView(), so it must be called after onCreateView has produced the layout.
     */
    public void changeOlId(long newOlId){
        mOlId = newOlId;
        initOlInfo(getView());
    }

    public long getOlId() {
        return mOlId;
    }

    private void initOlInfo(View view) {
        // A null result selects the empty state. Otherwise indexes 0 to 4 go to the number, name,
        // address, sync point and external code fields in that order.
        String[] olInfo = DbDetailsRelocation.getOutletInfo(mOlId);
        if (olInfo != null) {
            view.findViewById(R.id.frg_request_relocation_outlet_info_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_request_relocation_outlet_info_empty_view).setVisibility(View.GONE);
            // The add button is hidden whenever info exists.
            view.findViewById(R.id.frg_request_relocation_outlet_info_fab).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_number)).setText(olInfo[0]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_name)).setText(olInfo[1]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_address)).setText(olInfo[2]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_sync_point)).setText(olInfo[3]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_external_code)).setText(olInfo[4]);
        } else {
            view.findViewById(R.id.frg_request_relocation_outlet_info_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_request_relocation_outlet_info_empty_view).setVisibility(View.VISIBLE);

            // The two flags from this lookup are passed as the third and fourth arguments of
            // hasAvailableStatuses.
            boolean[] fax = DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType);
            // Two statuses are used here: mStatus is the value passed to getInstance, while
            // currentStatus is read fresh from the database. The button is considered only when
            // the request type is RELOCATE and the passed status equals RELOCATION_STATUS_NEW.
            if ((mRequestType == RequestType.RELOCATE) &&
                    (mStatus == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW)) {
                int currentStatus = DbRequestRelocation.getStatus(mRequestId, mRequestType, true);
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(mRequestType, currentStatus,
                        fax[0], fax[1])) {
                    // Even when a further status is available, the B_BAT_MODE preference keeps the
                    // button hidden.
                    view.findViewById(R.id.frg_request_relocation_outlet_info_fab).setVisibility(
                            mBatMode ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
