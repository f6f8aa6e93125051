/*
 * Shows request lists in tabs backed by RequestsListPagerAdapter and starts a new outlet-creation
 * request from the add button. Before RequestCreationActivity starts, TerritoryChooseDialog
 * decides whether a territory must be picked. If it must, the dialog is shown with
 * startRequestActivity as its callback, and otherwise the activity starts at once with no org
 * structure. When creation returns OK and the visible tab is an UnprocessedRequestsListFragment,
 * that list is refreshed.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListPagerAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class RequestsListFragment extends ToolbarFragment {

    /**
     * Request code for RequestCreationActivity; onActivityResult ignores any other code.
     */
    private static final int ADD_REQUEST_ACTIVITY = 100;
    private RequestsListPagerAdapter mPagerAdapter;
    /**
     * Holds the request type and outlet id for the next startRequestActivity call.
     * requestActivityCall overwrites it before the dialog shows, because the dialog callback
     * supplies only the org structure id and name.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel =
            new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // Built with the child fragment manager because the tab fragments live inside this
        // fragment.
        mPagerAdapter = new RequestsListPagerAdapter(getActivity(), getChildFragmentManager());
        Logger.log(Event.RequestsListEditOutlet, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.RequestsListEditOutlet, Activity.Open);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout contentView,
                                @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_requests);

        View root = inflater.inflate(R.layout.frg_requests_list, contentView, false);

        TabLayout mTabLayout = root.findViewById(R.id.frg_request_list_tab_layout);
        LockableViewPager mViewPager = root.findViewById(R.id.frg_request_list_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The add button always asks for the outlet-creation type with outlet id 0.
        root.findViewById(R.id.frg_task_list_add).setOnClickListener(v ->
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L)));

        contentView.addView(root);
        // The dialog's consumer is a plain field and is not kept in its arguments, so a dialog
        // still attached after recreation has its callback set again to this instance.
        checkTerritoryDialogOpen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_REQUEST_ACTIVITY && resultCode == android.app.Activity.RESULT_OK) {
            // Only the tab shown at the moment is refreshed; other tabs are left as they are.
            Fragment currentFragment = mPagerAdapter.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof UnprocessedRequestsListFragment) {
                ((UnprocessedRequestsListFragment) currentFragment).refreshList();
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_requests;
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestInfoModel) {
        this.mRequestInfoModel = requestInfoModel;
        // needToShowDialog is true when more than one territory exists; with one or none, creation
        // starts directly and the org structure extra is null.
        if (TerritoryChooseDialog.needToShowDialog())
            TerritoryChooseDialog.showDialog(getActivity(), this::startRequestActivity, "");
        else
            startRequestActivity(null, null);

    }

    /**
     * Has the BiConsumer<String, String> shape so it can serve as the dialog's callback;
     * orgStructureId is null when no dialog was shown.
     */
    private void startRequestActivity(String orgStructureId, String orgStructureName) {
        Intent i = new Intent(getActivity(), RequestCreationActivity.class);
        i.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        i.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        i.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructureId);
        startActivityForResult(i, ADD_REQUEST_ACTIVITY);
    }

    private void checkTerritoryDialogOpen() {
        TerritoryChooseDialog frg = (TerritoryChooseDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (frg != null)
            frg.setConsumer(this::startRequestActivity);
    }
}
