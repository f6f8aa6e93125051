/*
 * Shows the repair requests of one piece of equipment and lets the user open, edit, delete or
 * create them. The equipment is identified by the POS id in the hosting activity's intent extras.
 * onCreate reads those extras and the equipment record and obtains a list command. onCreateView
 * fills the header and builds the adapter over that command's items. onResume and each filter
 * change call updateRepairsList, which re-queries by the current status and pushes the items into
 * the adapter. Opening or creating a request replaces this fragment on the back stack, and the
 * status filter and open-dialog flags survive recreation through the saved-instance bundle.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentShortModel;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.dbProviders.mainDb.pos.PosRequestStatusModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.db.DbPosBreakages;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.adapters.PosRepairAdapter;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;
import com.solroren.sw.module.login.SWEDialogFragment;

import java.util.List;
import java.util.stream.Collectors;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * Listens both to the add button (onClick) and to list rows (onItemClick), so both listeners are
 * set to this instance.
 */
public class PosRepairListFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String FILTER_TAG = "PosRepairListFragment.FILTER_TAG";
    private final static int FILTER_STATUS_ID = 0;
    /**
     * Status value meaning no status filter; it is passed to the list command unchanged and used
     * on reset, and the -1 used for a cleared filter has the same value.
     */
    public final static int ALL_STATUSES = -1;

    public static final String BUNDLE_STATUS_TAG = "BUNDLE_STATUS_TAG";
    public static final String BUNDLE_DELETE_DIALOG_VISIBILITY = "BUNDLE_DELETE_DIALOG_VISIBILITY";
    public static final String BUNDLE_SELECTED_ITEM_POS = "BUNDLE_SELECTED_ITEM_POS";
    public static final String BUNDLE_CAN_CREATE_DIALOG_VISIBILITY = "BUNDLE_CAN_CREATE_DIALOG_VISIBILITY";

    /**
     * Read once in the constructor from preferences; in bat mode the toolbar gets no buttons and
     * the add button always goes through the breakage check.
     */
    private boolean mBatMode;
    private long mOutletId;
    private String mWarehouseId;
    private int mPosId;
    /**
     * True when the equipment's technical condition id equals the write-off id passed by the
     * activity; it hides and disables the add button.
     */
    private boolean isWriteOffState;

    private PosRepairAdapter mAdapter;
    private String mEquipmentName;
    private String mSerialNumber;
    private String mInventoryNumber;

    private int mStatus = ALL_STATUSES;
    private int mTechnicalConditionID;
    private boolean mIsReviewMode;

    private FloatingActionButton mActionButton;
    private DbPosRepairs.DbRepairRequestListCmd mRepairRequestListCmd;
    /**
     * Adapter position of the row whose menu was last opened; it is saved so the delete
     * confirmation can be reshown for the same row after recreation.
     */
    private int mDeletingItemPos;
    private boolean mIsDeleteDialogVisible;
    private boolean mIsCantCreateDialogVisible;
    /**
     * Set only when saved state exists, so onResume reshows the saved dialogs once and not on
     * every later resume.
     */
    private boolean mRestoreDialogs;

    public PosRepairListFragment() {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // The extras are used without a null check, so the activity must be started with extras;
        // an absent key yields 0, false or null.
        Bundle posBundle = requireActivity().getIntent().getExtras();
        mPosId = posBundle.getInt(PosRepairRequestActivity.POS_ID);
        mIsReviewMode = posBundle.getBoolean(PosRepairRequestActivity.REVIEW_MODE);

        PosEquipmentShortModel equipmentShortModel = DbPosEquipment.getEquipmentShortModel(mPosId);
        this.mOutletId = posBundle.getLong(PosRepairRequestActivity.OUTLET_ID);
        this.mWarehouseId = posBundle.getString(PosRepairRequestActivity.WAREHOUSE_ID);
        int writeOffState = posBundle.getInt(PosRepairRequestActivity.WRITE_OFF_STATE_COND_ID);
        // For example, when the equipment's condition id and the passed write-off id are equal,
        // this is true and the add button is hidden.
        isWriteOffState = (equipmentShortModel.mTechnicalConditionID == writeOffState);

        mEquipmentName = equipmentShortModel.mPosName;
        mSerialNumber = equipmentShortModel.mSerialNo;
        mInventoryNumber = equipmentShortModel.mInventNo;

        // The adapter is first built from this command's initial items in onCreateView; it is
        // refilled for the current status in onResume.
        mRepairRequestListCmd = DbPosRepairs.getRepairRequestsList(mPosId);
        mTechnicalConditionID = equipmentShortModel.mTechnicalConditionID;
        // Present only on recreation: it restores the status filter, both dialog flags and the row
        // position, and marks the dialogs for reshowing in onResume.
        if (savedInstanceState != null) {
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS_TAG);
            mIsCantCreateDialogVisible = savedInstanceState.getBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY);
            mIsDeleteDialogVisible = savedInstanceState.getBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY);
            mDeletingItemPos = savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POS);
            mRestoreDialogs = true;
        }
        Logger.log(Event.PosRepairList, Activity.Create);
    }

    @Override
    protected int getAllowedBtns() {
        // Zero allowed buttons in bat mode removes every toolbar button the base class would
        // otherwise allow.
        return mBatMode ? 0 : super.getAllowedBtns();
    }

    /**
     * True only for technical condition ids 7, 6 or 13; with bat mode off, onClick then shows a
     * warning instead of opening a new request.
     */
    private boolean isAllowEdit() {
        return mTechnicalConditionID == 7
                || mTechnicalConditionID == 6
                || mTechnicalConditionID == 13;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRepairList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.frg_pos_repair_list, null);
        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_caption);

        ListViewEmpty listView = layout.findViewById(R.id.frg_pos_repair_listview);
        mActionButton = layout.findViewById(R.id.frg_pos_repair_add_request);

        // The add button is visible only when the equipment is not written off, the screen is not
        // in review mode, and either bat mode is off or DbPosEquipment.isBatTMR() returns true.
        mActionButton.setVisibility(!isWriteOffState
                && !mIsReviewMode
                && (!mBatMode || DbPosEquipment.isBatTMR())
                ? View.VISIBLE : View.GONE);
        mActionButton.setEnabled(!isWriteOffState);
        mActionButton.setOnClickListener(this);

        TextView posName = layout.findViewById(R.id.frg_pos_repair_equipment_name);
        posName.setText(mEquipmentName);
        TextView serialNo = layout.findViewById(R.id.frg_pos_repair_serial_no);
        serialNo.setText(mSerialNumber);
        TextView inventoryNo = layout.findViewById(R.id.frg_pos_repair_inventory_no);
        inventoryNo.setText(mInventoryNumber);

        // The adapter outlives view recreation, for example on return from the back stack, so it
        // is built once and later refreshed through setItems.
        if (mAdapter == null) {
            mAdapter = new PosRepairAdapter(getActivity(), mRepairRequestListCmd.getItems(),
                    mIsReviewMode);
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        frameLayout.addView(layout);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The status filter is built only while hasFilters() is false. Each entry carries the
        // status id as its int value and the status name as its label, and onFilterSelected reads
        // the id back.
        if (!hasFilters()) {
            List<PosRequestStatusModel> statuses = DbPosEquipment.getPosRequestStatusModels(4);
            ListAdapter<ListItemValueModel> filtersAdapter = new ListAdapter<>(requireActivity(), statuses
                    .stream()
                    .map(it -> new ListItemValueModel(it.statusId, "", it.statusName))
                    .collect(Collectors.toList()));

            filters.put(FILTER_STATUS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(filtersAdapter)
                    .setFilterName(getString(R.string.label_pos_repairment_requests_status))
                    .setFilterDefaultLabel(getString(R.string.c_svm_label_all))
                    .build());

        }

        return filters;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Search and sort are removed from the base menu, which leaves only the status filter for
        // this list.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on each resume, so changes made in the request form show after the
        // user returns.
        updateRepairsList();

        if (mRestoreDialogs) {
            mRestoreDialogs = false;
            if (mIsCantCreateDialogVisible) showCantCreateDialog();
            // The saved row position is looked up in the freshly reloaded list, so the dialog acts
            // on whichever item now sits at that position.
            if (mIsDeleteDialogVisible) showDeleteRequestDialog(mAdapter.getItem(mDeletingItemPos));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each value is read back in onCreate under the same key.
        outState.putInt(BUNDLE_STATUS_TAG, mStatus);
        outState.putInt(BUNDLE_SELECTED_ITEM_POS, mDeletingItemPos);
        outState.putBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY, mIsCantCreateDialogVisible);
        outState.putBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY, mIsDeleteDialogVisible);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        if (filter.getFilterId() == FILTER_STATUS_ID) {
            // A cleared selection (null value) maps to -1, the same as ALL_STATUSES. Otherwise the
            // chosen entry's int id becomes the status used by updateRepairsList.
            mStatus = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
        }

        updateRepairsList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mStatus = ALL_STATUSES;

        updateRepairsList();
    }

    @Override
    public void onClick(View view) {
        // In bat mode, or when the condition id is not one that isAllowEdit accepts, a new request
        // opens only if the equipment has unused breakages at this outlet, and otherwise an
        // explanatory dialog appears. With bat mode off and an accepted condition, only a warning
        // is shown.
        if (mBatMode || !isAllowEdit()) {
            if (DbPosBreakages.hasUnusedBreakages(mPosId, mOutletId)) {
                loadRequestFragment(null, true);
            } else {
                showCantCreateDialog();
            }
        } else {
            showWarningDialog();
        }
    }

    private void showWarningDialog() {
        SWEDialogFragment dialog;
        // Skipped when the fragment is not attached, because the dialog needs the activity's
        // fragment manager.
        if (getActivity() != null) {
            dialog = SWEDialogFragment.newWarningDialogInstance(
                    getString(R.string.msg_pos_warning_title),
                    getString(R.string.msg_pos_warning_description),
                    getString(R.string.button_ok), R.drawable.warning_sign);
            dialog.show(getActivity().getSupportFragmentManager(), SWEDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        PosRepairItemModel selectedItem = mAdapter.getItem(i);
        // Recorded before the menu opens, so a delete confirmation started from it can be restored
        // for this row.
        mDeletingItemPos = i;

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);
        // The popup is focusable (last argument true) and gets a background below, so it takes
        // input and an outside tap dismisses it.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
        layout.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(v -> {
            popupWindow.dismiss();
            loadRequestFragment(selectedItem, false);
        });
        layout.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(v -> {
            popupWindow.dismiss();
            loadRequestFragment(selectedItem, true);
        });
        layout.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(v -> {
            popupWindow.dismiss();
            showDeleteRequestDialog(selectedItem);
        });

        View contentView = popupWindow.getContentView();
        // Edit is enabled when the item allows editing its comment or its status, and delete when
        // it allows deletion. Review mode disables both, while view always stays enabled.
        contentView.findViewById(R.id.menu_pos_relocation_request_edit)
                .setEnabled((selectedItem.canEditComment || selectedItem.canEditStatus) && !mIsReviewMode);
        contentView.findViewById(R.id.menu_pos_relocation_request_delete)
                .setEnabled(selectedItem.canDelete && !mIsReviewMode);

        int positions[] = new int[]{0, 0};
        // The popup opens at the screen coordinates of the row's menu anchor view, with top
        // gravity.
        view.findViewById(R.id.item_pos_spare_part_menu).getLocationOnScreen(positions);
        popupWindow.showAtLocation((View) view.findViewById(R.id.item_pos_spare_part_menu), Gravity.TOP, positions[0], positions[1]);
    }

    @Override
    protected View getFABView() {
        return this.mActionButton;
    }

    private void updateRepairsList() {
        // Re-queries this equipment's requests filtered by mStatus and then replaces the adapter's
        // items. The adapter must already exist, which holds once onCreateView has run.
        mRepairRequestListCmd.update(mPosId, mStatus);
        mAdapter.setItems(mRepairRequestListCmd.getItems());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_repairment_requests_caption;
    }

    /**
     * item is null for a new request. edit=false opens the form read-only, because newInstance
     * receives the negated flag. Adding the replacement to the back stack lets back return here,
     * where onResume reloads the list.
     */
    private void loadRequestFragment(PosRepairItemModel item, boolean edit) {
        Logger.log(Event.PosRepairList, Activity.Click);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_frame_layout,
                        PosRequestRepairFragment.newInstance(item, mPosId, mOutletId, mWarehouseId,
                                mEquipmentName, mSerialNumber, mInventoryNumber, !edit))
                .addToBackStack(null)
                .commit();
    }

    private void showDeleteRequestDialog(PosRepairItemModel item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_outlet_task_confirmation)
                .setMessage(R.string.msg_pos_repairment_requests_delete)
                .setPositiveButton(R.string.label_ok, (dialog1, i) -> {
                    // Deletes the request record and then its content, keyed by the request id as
                    // a string, and reloads the list so the row disappears.
                    DbPosRepairs.deleteRepairRequest(item.mRequestId);
                    DbPosRequestList.deleteRequestContent(String.valueOf(item.mRequestId));
                    dialog1.dismiss();
                    updateRepairsList();
                })
                .setNegativeButton(android.R.string.cancel, null);
        // The flag is set after show and cleared on any dismissal, so onSaveInstanceState records
        // whether the confirmation was open.
        dialog.setOnDismissListener(dialog1 -> mIsDeleteDialogVisible = false);
        dialog.show();
        mIsDeleteDialogVisible = true;
    }

    private void showCantCreateDialog() {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_pos_repairment_requests_no_breakages)
                .setPositiveButton(R.string.label_ok, null)
                .create();
        // Cleared on dismissal, so a closed dialog is not reshown after recreation.
        dialog.setOnDismissListener(dialogInterface -> mIsCantCreateDialogVisible = false);
        dialog.show();
        mIsCantCreateDialogVisible = true;
    }
}
