/*
 * Lists processed requests, loaded through DbRequests.createRequestsList(true), and opens a tapped
 * request read-only in RequestCreationActivity. The adapter is built once in onCreate, so the list
 * keeps its data when only the view is recreated. A tap on a delete request with status 2 is
 * ignored. Taps and the pager page becoming visible are both logged under the same event.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class ProcessedRequestsListFragment extends SWFragment {

    private RequestsListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate rather than onCreateView, so the query runs once for each fragment
        // instance, not for each view.
        mAdapter = new RequestsListAdapter(getActivity(), DbRequests.createRequestsList(true).getItems(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_requests_list_pager, null);

        ListViewEmpty listViewEmpty = view.findViewById(R.id.frg_requests_list_pager_listview);
        listViewEmpty.setAdapter(mAdapter);
        listViewEmpty.setOnItemClickListener((parent, view1, position, id) -> {
            Logger.log(Event.SynchRequestsListEditOutlet, Activity.Click);

            // The adapter's item at the tapped position supplies the id, type and outlet passed to
            // the activity.
            RequestsModel request = mAdapter.getItem(position);

            // delete requests with status 2 are not opened
            if (request.mRequestTypeId == ERequestType.OutletDelete.getId() && request.mStatus == 2)
                return;

            Intent openOutletRequestIntent = new Intent(getActivity(), RequestCreationActivity.class);
            openOutletRequestIntent.putExtra("BUNDLE_KEY_REQUEST_ID", request.mRequestId);
            openOutletRequestIntent.putExtra("BUNDLE_KEY_REQUEST_TYPE", request.mRequestTypeId);
            openOutletRequestIntent.putExtra("BUNDLE_KEY_OUTLET_ID", request.mOutletId);
            // View mode true opens the request read-only, unlike OutletRequestRecoverer, which
            // passes false to resume editing.
            openOutletRequestIntent.putExtra("BUNDLE_KEY_VIEW_MODE", true);
            startActivity(openOutletRequestIntent);
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint is called by pager adapters as pages change, so the Open event is
        // logged each time this page becomes visible.
        if (isVisibleToUser) {
            Logger.log(Event.SynchRequestsListEditOutlet, Activity.Open);
        }
    }

    @Override
    public Integer getFragmentName() {
        // Returns a string resource id used as the fragment's display name.
        return R.string.label_processed_requests;
    }
}
