/*
 * Hosts a tabbed screen of three request lists whose tab titles and window title carry counts of
 * unconfirmed requests read from DbRequestRelocation. A status dialog calls save with the selected
 * request ids and new status. Requests lacking documents go to a second dialog, whose outcome
 * returns through saveDocsChanges or cancelDocsChanges; each outcome notifies the pager adapter so
 * the pages reload, then toasts the approved count. Leaving with unfinished changes opens a
 * confirmation dialog that calls saveChanges or cancelChanges, while the done action saves pending
 * changes itself and then finishes.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.UpdateTitlesListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.ConfirmationDialogFragment;

import java.util.ArrayList;

public class RelocationActivity extends ToolbarActivity
        implements UpdateTitlesListener, StatusDialog.IOnSaveCallBack
        , ConfirmationDialogFragment.OnSaveStatusListener
        , ConfirmationDialogFragment.OnCancelStatusListener
        , InformationDialogFragment.OnSaveDocsStatusListener
        , OnDoneClickListener
{

    /**
     * Bundle keys for the state of the save flow, and fragment tags used to find the two dialogs
     * again after recreation.
     */
    private static final String APPROVED_REQUEST_COUNT = "APPROVED_REQUEST_COUNT";
    private static final String ALL_SELECTED_COUNT = "ALL_SELECTED_COUNT";
    private static final String APPROVED_AND_DECLINED_REQUESTS = "APPROVED_AND_DECLINED_REQUESTS";
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";
    private static final String SAVE_DOCS_DIALOG_FRAGMENT = "SAVE_DOCS_DIALOG_FRAGMENT";

    private TabLayout mTabLayout;
    private RelocationPagerAdapter mAdapter;
    private int mApprovedRequestsCount = 0;
    private int mAllSelectedCount = -1;
    /**
     * Filled by save; the whole structure is handed to the documents dialog.
     */
    private ArrayList<ArrayList<String>> mApprovedAndDeclinedRequests;

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 2;
    }

    @Override
    public Integer getActivityNameId()
    {
        return R.string.label_relocation_request_title;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        setActivityLayout(R.layout.act_relocation_request);
        setTitle();
        mTabLayout = (TabLayout) findViewById(R.id.act_relocation_request_tab_layout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.act_relocation_request_pager);
        mAdapter = new RelocationPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Restores the save flow's counts and lists, so a documents dialog still open across
        // recreation reports against the same numbers.
        if (savedInstanceState != null)
        {
            mApprovedRequestsCount = savedInstanceState.getInt(APPROVED_REQUEST_COUNT);
            mAllSelectedCount = savedInstanceState.getInt(ALL_SELECTED_COUNT);
            mApprovedAndDeclinedRequests = (ArrayList<ArrayList<String>>) savedInstanceState.getSerializable(APPROVED_AND_DECLINED_REQUESTS);
        }
        // The fragment manager restores shown dialogs itself, so this sets the new activity
        // instance as their listener and their buttons reach this instance.
        ConfirmationDialogFragment mConfirmationDialogFragment = (ConfirmationDialogFragment) getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);
        if (mConfirmationDialogFragment != null)
        {
            mConfirmationDialogFragment.setOnSaveListener(this);
            mConfirmationDialogFragment.setOnCancelStatusListener(this);
        }
        InformationDialogFragment mSaveDocsDialogFragment = (InformationDialogFragment) getSupportFragmentManager().findFragmentByTag(SAVE_DOCS_DIALOG_FRAGMENT);
        if (mSaveDocsDialogFragment != null)
            mSaveDocsDialogFragment.setOnSaveDocsListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.request_to_repair_menu_status, 0, R.string.label_request_to_repair_status).setIcon(R.drawable._ic_ab_status), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(APPROVED_REQUEST_COUNT, mApprovedRequestsCount);
        outState.putInt(ALL_SELECTED_COUNT, mAllSelectedCount);
        outState.putSerializable(APPROVED_AND_DECLINED_REQUESTS, mApprovedAndDeclinedRequests);
    }

    @Override
    public void save(String[] requestIds, int newStatus, DetailsActivity.RequestType requestType, int allSelectedCount, String comment)
    {
        mApprovedAndDeclinedRequests = DbRequestRelocation.getIdsForSaveChanges(requestIds, requestType, newStatus);
        // The size of the first inner list is taken as the number of approved requests.
        mApprovedRequestsCount = mApprovedAndDeclinedRequests.get(0).size();
        mAllSelectedCount = allSelectedCount;
        ArrayList<String> requestsWithoutDocs = DbRequestRelocation.getIdsForSaveChangesNoDocs(requestIds, requestType, newStatus);
        // If fewer than all selected ids came out approved and some lack documents, the choice
        // goes to the documents dialog; otherwise the changes are written at once. Example: 5 ids
        // with 3 approved and 2 without documents open the dialog, while 5 of 5 approved save
        // directly.
        if (requestIds.length != mApprovedRequestsCount && !requestsWithoutDocs.isEmpty()){
            // The no-documents count is passed twice as format arguments to the message resource.
            String msg = String.format(getString(R.string.label_request_to_repair_approve_no_docs_requests
                    , requestsWithoutDocs.size(), requestsWithoutDocs.size()));
            showSaveStatusesForDocsDialog(msg, requestsWithoutDocs, requestType, newStatus);
        }else {
            DbRequestRelocation.saveChanges(mApprovedAndDeclinedRequests, requestType, newStatus,comment);
            // Toasts the approved count against the selection count; notifying the pager adapter
            // then makes each live page reload its list.
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount, mAllSelectedCount), Toast.LENGTH_SHORT).show();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshTabsTitle()
    {
        refreshTabTitles();
        setTitle();
    }

    @Override
    protected boolean onBackPress()
    {
        // With unfinished requests, back is held and the confirmation dialog decides; in that case
        // false is returned instead of the base class's answer.
        if (checkChanges()){
            showConfirmationDialog();
        }else
            return super.onBackPress();
        return false;
    }

    private void refreshTabTitles()
    {
        for (int i = 0; i < mAdapter.getCount(); i++){
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null)
                tab.setText(mAdapter.getPageTitle(i));
        }
    }

    private void setTitle()
    {

        // The title reads the label followed by the unconfirmed count in parentheses, for example
        // the label then (4) when four are unconfirmed.
        setTitle(getResources().getString(R.string.label_relocation_request_title)
                + " (" + DbRequestRelocation.getCountOfUnconfirmedRequests() + ")");
    }

    @Override
    public void saveChanges()
    {
        DbRequestRelocation.saveRequests();
        // RESULT_OK is set after both saving and cancelling, so the caller sees the same result
        // either way.
        setResult(RESULT_OK);
    }

    @Override
    public void cancelChanges()
    {
        DbRequestRelocation.cancelRequest();
        setResult(RESULT_OK);
    }

    private void showConfirmationDialog()
    {
        ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance();
        confirmationDialogFragment.setOnSaveListener(this);
        confirmationDialogFragment.setOnCancelStatusListener(this);
        confirmationDialogFragment.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);
    }

    private void showSaveStatusesForDocsDialog(String text, ArrayList<String> requestIdsNoDocs, DetailsActivity.RequestType requestType, int newStatus)
    {
        // The dialog receives the approved and declined lists together with the ids lacking
        // documents, the request type and the new status.
        InformationDialogFragment fragment = InformationDialogFragment.newInstance(text, mApprovedAndDeclinedRequests, requestIdsNoDocs, requestType, newStatus);
        fragment.setOnSaveDocsListener(this);
        fragment.show(getSupportFragmentManager(), SAVE_DOCS_DIALOG_FRAGMENT);
    }

    private boolean checkChanges()
    {
        return DbRequestRelocation.isUnfinishedRelocationRequests();
    }

    @Override
    public void saveDocsChanges(int countSaved)
    {
        // Only a nonzero count refreshes and toasts. The toast adds the count to the earlier
        // approved number: 3 approved earlier plus 1 saved here shows 4 against 5 selected.
        if (countSaved > 0){
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount + countSaved, mAllSelectedCount), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void cancelDocsChanges()
    {
        mAdapter.notifyDataSetChanged();
        // Refreshes the pages and toasts the approved count from save, unchanged.
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount, mAllSelectedCount), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDoneClick()
    {
        // Pending changes are saved without asking before the screen closes.
        if (checkChanges()) {
            saveChanges();
        }
        finish();
    }

}
