/*
 * Lists POS requests for the visit's outlet in repair or relocation mode, chosen from the activity
 * id, and opens the matching request screen on tap. Two checkbox filters, approved and repaired,
 * are offered only to users with the matching role flag. Their state is saved across re-creation
 * and passed to the DbBatPosRequests query on each refresh. onCreate sets the filter state and
 * mode, onCreateView reads the visit ids and wires the list, and onActivityCreated opens the edit
 * session and builds the adapter, which refreshList needs.
 */
package com.solroren.sw.SWE.visit.navigation.pos_requests_bat;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.dbProviders.mainDb.pos.requests.BatPosRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.PosRequestInstallFragment;
import com.solroren.sw.general.pos.requests.PosRequestMoveFragment;
import com.solroren.sw.general.pos.requests.PosRequestRepairFragment;
import com.solroren.sw.general.pos.requests.PosRequestUninstallFragment;
import com.solroren.sw.general.pos.requests.db.DbBatPosRequests;

import java.util.List;

public class BatPosRequestsFragment extends BizFragment implements AdapterView.OnItemClickListener {

    private ListViewEmpty mListView;
    private long mOutletId;
    private long mOlCardId;
    private BatPosRequestAdapter mAdapter;

    private boolean mRepairRequestsMode;

    /**
     * Both role flags are read once when the fragment instance is constructed.
     */
    private final boolean mIsBatTMR = DbPosEquipment.isBatTMR();
    private final boolean mIsBatTECH = DbPosEquipment.isBatTECH();

    private boolean mApprovedFilterActive;
    private boolean mRepairedFilterActive;
    private static final String BUNDLE_KEY_APPROVED_FILTER_ACTIVE = "BUNDLE_KEY_APPROVED_FILTER_ACTIVE";
    private static final String BUNDLE_KEY_REPAIRED_FILTER_ACTIVE = "BUNDLE_KEY_REPAIRED_FILTER_ACTIVE";

    private static final int FILTER_APPROVED_REQUESTS = 0;
    private static final int FILTER_REPAIRED_REQUESTS = 1;
    private static final String FILTER_TAG = "BatPosRepairRequestsFragment.FILTER_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mApprovedFilterActive = savedInstanceState.getBoolean(BUNDLE_KEY_APPROVED_FILTER_ACTIVE);
            mRepairedFilterActive = savedInstanceState.getBoolean(BUNDLE_KEY_REPAIRED_FILTER_ACTIVE);
        } else {
            // On a fresh start each role begins with its own filter ticked: TECH users see
            // approved only, TMR users repaired only.
            mApprovedFilterActive = mIsBatTECH;
            mRepairedFilterActive = mIsBatTMR;
        }
        // Fixed for the fragment's life; any activity id other than this one selects relocation
        // mode.
        mRepairRequestsMode = getActivityId().equals("act_POSRepairmentRequestList");
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mOutletId = getBizModel().getVisit().getOutletId();
        mOlCardId = getBizModel().getVisit().getOlCardId();
        mFragmentToolbar.setTitle(getFragmentNameId());

        View view = inflater.inflate(R.layout.frg_bat_pos_requests, null);

        mListView = view.findViewById(R.id.frg_pos_request_listview);
        mListView.setOnItemClickListener(this);

        setActivityVisited();
        layout.addView(view);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // Checkboxes are added only when hasFilters() is false; a user with both flags gets both
        // filters, and one with neither gets only the base list.
        if (!hasFilters()) {
            if (mIsBatTECH) {
                Filter approvedFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_APPROVED_REQUESTS, FILTER_TAG)
                        .setFilterName(R.string.label_requests_approved_filter)
                        .build();
                approvedFilter.setSelected(mApprovedFilterActive);
                filterList.put(FILTER_APPROVED_REQUESTS, approvedFilter);
            }
            if (mIsBatTMR) {
                Filter repairedFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_REPAIRED_REQUESTS, FILTER_TAG)
                        .setFilterName(R.string.label_requests_repaired_filter)
                        .build();
                repairedFilter.setSelected(mRepairedFilterActive);
                filterList.put(FILTER_REPAIRED_REQUESTS, repairedFilter);
            }
        }
        return filterList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Filter ids other than these two are left to the base class alone.
        switch (filter.getFilterId()) {
            case FILTER_APPROVED_REQUESTS:
                mApprovedFilterActive = filter.isSelected();
                refreshList();
                break;
            case FILTER_REPAIRED_REQUESTS:
                mRepairedFilterActive = filter.isSelected();
                refreshList();
                break;

        }
    }

    @Override
    public void onFiltersReset() {
        // Flags are cleared and the list reloaded before the base class resets its own filters.
        mRepairedFilterActive = false;
        mApprovedFilterActive = false;
        refreshList();
        super.onFiltersReset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the edit session before the first query, passing the card id as a decimal string.
        DbPosEquipment.initEditSession(mOutletId, Long.toString(mOlCardId));

        mAdapter = new BatPosRequestAdapter(getActivity(), getPosRequestList());
        mListView.setAdapter(mAdapter);
    }

    private void refreshList() {
        mAdapter.setItems(getPosRequestList());
    }

    private List<BatPosRequestModel> getPosRequestList() {
        // Example: repair mode for a TECH user on a fresh start calls getRepairRequestList(outlet,
        // true, false).
        return mRepairRequestsMode
                ? DbBatPosRequests.getRepairRequestList(mOutletId, mApprovedFilterActive, mRepairedFilterActive)
                : DbBatPosRequests.getRelocationRequestList(mOutletId, mApprovedFilterActive, mRepairedFilterActive);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_APPROVED_FILTER_ACTIVE, mApprovedFilterActive);
        outState.putBoolean(BUNDLE_KEY_REPAIRED_FILTER_ACTIVE, mRepairedFilterActive);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Search and sort are removed before the base menu is built; the other visit actions are
        // removed after it.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.visit_action_bar_photo_image);
        menu.removeItem(R.id.ab_activity_save);
        menu.removeItem(R.id.ab_activity_tasks);
        menu.removeItem(R.id.ab_activity_comment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the item up by position, since the adapter gives every row id -1.
        BatPosRequestModel item = mAdapter.getItem(position);
        loadRequestFragment(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return mRepairRequestsMode ? R.string.label_pos_request_repair : R.string.label_pos_request_relocation;
    }

    /**
     * Type 3 loads the stored repair record by request number for the repair screen; types 0 to 2
     * pass the number wrapped in braces. Each screen replaces the activity frame and is put on the
     * back stack, so back returns to this list. canEdit is inverted into the read-only argument.
     */
    private void loadRequestFragment(BatPosRequestModel item) {
        // request types: 0 - install, 1 - uninstall, 2 - move, 3 - repair
        if (item.requestType == 3) {
            PosRepairItemModel repairItemModel = DbPosRepairs.DbRepairRequestListCmd.getItem(item.requestNr);

            FragmentManager fmgr = requireActivity().getSupportFragmentManager();
            PosRequestRepairFragment requestFragment = PosRequestRepairFragment.newInstance(
                    repairItemModel,
                    item.posId,
                    mOutletId,
                    null,
                    item.name,
                    item.serialNo,
                    item.inventNo,
                    !item.canEdit);

            fmgr.beginTransaction()
                    .replace(R.id.activity_frame_layout, requestFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            // Example: request number N is passed as "{N}".
            String requestNumber = "{" + item.requestNr + "}";

            FragmentManager fmgr = requireActivity().getSupportFragmentManager();
            switch (item.requestType) {
                case 0:
                    PosRequestInstallFragment install = PosRequestInstallFragment.newInstance(mOutletId, requestNumber, !item.canEdit);
                    fmgr.beginTransaction()
                            .replace(R.id.activity_frame_layout, install)
                            .addToBackStack(null)
                            .commit();
                    break;
                case 1:
                    PosRequestUninstallFragment uninstall = PosRequestUninstallFragment.newInstance(mOutletId, requestNumber, item.posId, item.name, !item.canEdit);
                    fmgr.beginTransaction()
                            .replace(R.id.activity_frame_layout, uninstall)
                            .addToBackStack(null)
                            .commit();
                    break;
                case 2:
                    PosRequestMoveFragment move = PosRequestMoveFragment.newInstance(mOutletId, requestNumber, item.posId, item.name, !item.canEdit);
                    fmgr.beginTransaction()
                            .replace(R.id.activity_frame_layout, move)
                            .addToBackStack(null)
                            .commit();
                    break;
                // Any type outside 0 to 2 reaching this switch opens nothing.
                default:
                    break;
            }
        }
    }
}
