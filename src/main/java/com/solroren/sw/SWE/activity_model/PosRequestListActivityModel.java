/*
 * Screen model that lists the repair requests of one POS at one outlet. A cursor loader fills
 * SrcRequestRepairsList, and each cursor row becomes a RequestRowModel whose fields are bound by
 * column index. Intent extras supply the ids, header texts and write-off state, and init starts an
 * unfiltered load. postInflatingInit stores the status spinner. The first onStart fills the
 * spinner and attaches a listener that reloads the list for the chosen status and updates the
 * action bar filter indicator. Clicking a row opens a context menu to view, edit or delete it, and
 * the add command opens a creation dialog only when unused breakages exist.
 */
package com.solroren.sw.SWE.activity_model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.binders.SmartCommand;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.db.cursor.BooleanField;
import com.solroren.sw.SWE.db.units.POS.DbPosBreakages;
import com.solroren.sw.SWE.db.units.POS.DbPosRepairs;
import com.solroren.sw.SWE.dialogs.ContextMenuDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.PosRepairmentRequestDialog;
import com.solroren.sw.SWE.utils.CursorParametersHolderEx;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.SWE.widget.ISpinnerItem;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapter;

import gueei.binding.collections.CursorCollection;
import gueei.binding.cursor.IRowModelFactory;
import gueei.binding.cursor.IntegerField;
import gueei.binding.cursor.LongField;
import gueei.binding.cursor.RowModel;
import gueei.binding.cursor.StringField;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PosRequestListActivityModel extends AbsModel {
    /**
     * Sentinel key for "no status filter"; it is also passed to the loader as the string "-1".
     */
    public static final int ALL_STATUSES = -1;
    /**
     * Intent extra keys; init reads the POS and outlet ids, the write-off flag and the three
     * header texts.
     */
    public static final String POS_ID = "pos_id";
    public static final String OUTLET_ID = "outlet_id";
    public static final String IS_WRITE_OFF_STATE = "is_write_off_state";
    public static final String EQUIPMENT_NAME = "equipment_name";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String INVENTORY_NUMBER = "inventory_number";
    public static final String IS_INVENTORY = "is_inventory";
    public static final String MODEL_CORRECTION = "model_correction";
    public static final String SERIAL_NUMBER_CORRECTION = "serial_number_correction";
    public static final String RELEASE_DATE_CORRECTION = "release_date_correction";
    public static final String SP_COMMENT = "sp_comment";

    private IFilterAdapter mFilterAdapter;
    private SpinnerWidget mRepairsStatusFilterSpinner;
    private CursorParametersHolderEx mCursorParametersHolder;

    /**
     * Maps status codes to display labels; RequestRowModel.onInitialize uses it to turn Status
     * into RequestStatus.
     */
    private HashMap<Integer, String> mStatusMap;

    /**
     * Loader id of the current list query; each reload replaces it with a newly allocated id.
     */
    private int mListCursorId;
    private int mPosId;
    private long mOutletId;

    public BooleanObservable IsNotWriteOffState = new BooleanObservable(true);
    public StringObservable EquipmentName = new StringObservable();
    public StringObservable SerialNumber = new StringObservable();
    public StringObservable InventoryNumber = new StringObservable();
    /**
     * Position of the clicked row, set through binding and read by showContextMenu.
     */
    public IntegerObservable ClickedRequestRepairPosition = new IntegerObservable();

    /**
     * Filled by the cursor loader; the factory creates the inner row models that hold a reference
     * to this model's status map.
     */
    public CursorCollection<RequestRowModel> SrcRequestRepairsList = new CursorCollection<RequestRowModel>(
            RequestRowModel.class, new RequestRowModelFactory());

    @Override
    public int getLayoutId() {
        return R.layout.act_pos_request_list;
    }

    @Override
    public void init(FragmentActivity activity) {
        super.init(activity);
        Bundle extras = activity.getIntent().getExtras();
        mPosId = extras.getInt(POS_ID);
        mOutletId = extras.getLong(OUTLET_ID);
        // Stored negated: a write-off state of true gives false, and a missing extra reads as
        // false, which gives true.
        IsNotWriteOffState.set(!extras.getBoolean(IS_WRITE_OFF_STATE));
        String equipmentName = extras.getString(EQUIPMENT_NAME);
        String serialNumber = extras.getString(SERIAL_NUMBER);
        String inventoryNumber = extras.getString(INVENTORY_NUMBER);
        // The status map must be loaded before the first list load, so that rows can resolve their
        // labels.
        mStatusMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(activity);

        EquipmentName.set(equipmentName);
        SerialNumber.set(serialNumber);
        InventoryNumber.set(inventoryNumber);
        initRepairmentRequestsList(String.valueOf(ALL_STATUSES));
    }

    @Override
    public void onInitActionBar() {
        // The filter adapter must exist before the action bar asks for it through
        // getFilterAdapter.
        initFilterAdapter();
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    @Override
    public void postInflatingInit(View modelView) {
        // The spinner reference must be set before onStart, because initFilter and cleanFilter
        // both use it.
        mRepairsStatusFilterSpinner = (SpinnerWidget) modelView
                .findViewById(R.id.act_pos_request_list_spinner_request_status);
        super.postInflatingInit(modelView);
    }

    private void initFilterAdapter() {
        mFilterAdapter = new AbsSmartFilterAdapter(getActionBar()) {
            @Override
            public void cleanFilter() {
                // Position 0 is the all-statuses entry; the notifying call fires the spinner
                // listener, which reloads the unfiltered list and turns the indicator off.
                mRepairsStatusFilterSpinner.setSelectedItemPositionAndNotify(0);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        initFilter();
        updateFilterIndicator(false);
        // This screen has nothing to save, so the action bar's save action is hidden.
        getActionBar().setSaveVisibility(false);
    }

    /**
     * Builds the spinner entries: first an ALL_STATUSES item with the filter label, then one item
     * per status in the map's insertion order. For example, a map of {1: A, 2: B} gives [all, A,
     * B], so position 0 always means unfiltered.
     */
    private List<Object> getRepairStatusList() {
        List<Object> out = new ArrayList<Object>();
        int i = 0;
        LinkedHashMap<Integer, String> list = PosBreakageStatusUtility
                .getFullBreakagesStatusMap(getHostActivity());
        out.add(i++, new StatusSpinnerItem(ALL_STATUSES, getHostActivity().getResources()
                .getString(R.string.label_pos_repairment_requests_filter_status)));
        for (Integer key : list.keySet()) {
            out.add(i++, new StatusSpinnerItem(key, list.get(key)));
        }
        return out;
    }

    /**
     * Guards initFilter so the adapter and listener are attached only on the first onStart.
     */
    private boolean mFiltersPopulated = false;

    private void updateFilterIndicator(boolean filterSet) {
        // The action bar can be missing, so the indicator is only set when it is available.
        if (getActionBar() != null) {
            getActionBar().setFilterIndicatorState(filterSet);
        }
    }

    private void initFilter() {
        if (!mFiltersPopulated) {
            mFiltersPopulated = true;
            SpinnerWidgetAdapter adapter = new SpinnerWidgetAdapter(getHostActivity(),
                    R.layout.item_base_spinner, getRepairStatusList());
            mRepairsStatusFilterSpinner.setAdapter(adapter);
            // Starts on the all-statuses entry, matching the unfiltered load made in init.
            mRepairsStatusFilterSpinner.setSelectedItemPosition(0);

            mRepairsStatusFilterSpinner.setOnDataChangeListener(new OnDataChangeListener() {

                @Override
                public void onDataChange(Object issuer, Object data) {
                    // The status is read from the spinner's current position, not from the
                    // listener arguments.
                    StatusSpinnerItem spinnerItem = (StatusSpinnerItem) mRepairsStatusFilterSpinner
                            .getAdapter().getItem(mRepairsStatusFilterSpinner.getSelectedItemPosition());
                    // The integer key becomes the loader's selection argument; for example, status
                    // 3 gives "3" and the all entry gives "-1".
                    initRepairmentRequestsList(spinnerItem.getKey().toString());
                    // The indicator is lit for any selection other than ALL_STATUSES.
                    updateFilterIndicator(spinnerItem.mKey != ALL_STATUSES);
                }
            });
        }
    }

    public SmartCommand OnClickAddRepairmentRequest = new SmartCommand() {
        @Override
        public void smartInvoke(View v, Object... data) {
            // A new request can only be created while the POS has unused breakages; otherwise a
            // short message is shown.
            if (DbPosBreakages.hasUnusedBreakages(mPosId)) {
                // A null row together with view mode off opens the dialog for creating a request.
                showRepairDialog(null, false);
            } else {
                showCantCreateDialog();
            }
        }
    };

    public SmartCommand OnItemClickRequestRepair = new SmartCommand() {
        @Override
        public void smartInvoke(View v, Object... data) {
            showContextMenu();
        }
    };

    private void showContextMenu() {
        // Relies on ClickedRequestRepairPosition having been updated by binding before this
        // command runs.
        final RequestRowModel clickedRow = SrcRequestRepairsList.getItem(ClickedRequestRepairPosition.get());
        final ContextMenuDialog addOutletDialog = ContextMenuDialog.newInstance(getHostActivity(),
                R.string.label_pos_repairment_requests_dialog_caption);
        LinkedList<ContextMenuDialog.ContextMenuItem> list = new LinkedList<ContextMenuDialog.ContextMenuItem>();
        list.add(new ContextMenuDialog.ContextMenuItem(R.string.label_pos_request_view, R.drawable.ic_pos_request_repair_view) {
            @Override
            public void onClickReaction() {
                showRepairDialog(clickedRow, true);
            }
        });

        // Editing is offered when either the comment or the status is editable and the outlet
        // allows editing; mCanEditOutlet is never reassigned in this class, so in practice the row
        // flags decide.
        boolean canEdit = (clickedRow.CanEditComment.get() || clickedRow.CanEditStatus.get())
                && mCanEditOutlet;
        list.add(new ContextMenuDialog.ContextMenuItem(R.string.label_pos_request_edit, R.drawable.ic_pos_request_repair_edit,
                canEdit) {
            @Override
            public void onClickReaction() {
                showRepairDialog(clickedRow, false);
            }
        });

        // Delete is offered only when the row's CanDelete flag and the outlet edit flag are both
        // true.
        list.add(new ContextMenuDialog.ContextMenuItem(R.string.label_pos_request_delete,
                R.drawable.ic_pos_request_repair_delete, clickedRow.CanDelete.get() && mCanEditOutlet) {
            @Override
            public void onClickReaction() {
                final MessageDialog deleteApproveDialog = new MessageDialog(getHostActivity());
                deleteApproveDialog.setTitle(R.string.c_msg_attention);
                deleteApproveDialog.setMessage(R.string.msg_pos_repairment_requests_delete);
                deleteApproveDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the row's database id, then closes the confirmation.
                        DbPosRepairs.deleteRepairRequest(clickedRow.RequestId.get());
                        deleteApproveDialog.dismiss();
                    }
                });
                deleteApproveDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteApproveDialog.dismiss();
                    }
                });
                deleteApproveDialog.show();
            }
        });

        addOutletDialog.putMenuItemsList(list);
        addOutletDialog.show(getHostActivity().getSupportFragmentManager(), null);
    }

    private boolean mCanEditOutlet = true;

    /**
     * A null rowItem means a new request; isViewMode true opens an existing one read-only.
     */
    private void showRepairDialog(RequestRowModel rowItem, boolean isViewMode) {
        PosRepairmentRequestDialog dialog = new PosRepairmentRequestDialog(getHostActivity(), rowItem,
                isViewMode);
        dialog.show();
    }

    private void showCantCreateDialog() {
        MessageDialog dialog = new MessageDialog(getHostActivity(), 3000,
                R.string.label_pos_repairment_requests_no_breakages);
        dialog.show();
    }

    /**
     * Each call takes a fresh loader id and registers a new parameter holder bound to
     * SrcRequestRepairsList. The query URI is built from the outlet and POS ids, and the status
     * string is the only entry in params. The loader is then restarted, so the list refills for
     * that status.
     */
    private void initRepairmentRequestsList(String requeststatus) {
        String[] params = {requeststatus};
        mListCursorId = getFreeCursorLoaderId();

        mCursorParametersHolder = new CursorParametersHolderEx(getHostActivity(), SrcRequestRepairsList,
                DbPosRepairs.getRepairRequestsListUri(mOutletId, mPosId), null, null, params, null);
        getCursorLoader().addCursorParametersHolder(mListCursorId, mCursorParametersHolder);
        getCursorLoader().restartLoader(mListCursorId);
    }

    public class RequestRowModelFactory implements IRowModelFactory<RequestRowModel> {

        public RequestRowModel createInstance() {
            return new RequestRowModel();
        }
    }

    /**
     * Each field reads the cursor column with the given index; for example, RequestId is column 0
     * and Status is column 4. Changing the query's column order requires updating these indices.
     */
    public class RequestRowModel extends RowModel {
        public LongField RequestId = new LongField(0);
        public IntegerField Status = new IntegerField(4);
        public BooleanField CanEditComment = new BooleanField(6);
        public BooleanField CanEditStatus = new BooleanField(7);
        public BooleanField CanDelete = new BooleanField(8);
        public BooleanField IsRepeated = new BooleanField(13);
        public StringField CreationDate = new StringField(1);
        public StringField RepairmentDate = new StringField(2);
        public StringField Comment = new StringField(3);
        public StringField Breakages = new StringField(5);
        
        public StringField ModelCorrection = new StringField(9);
        public StringField SerialNumberCorrection = new StringField(10);
        public StringField ReleaseDateCorrection = new StringField(11);
        public StringField SPComment = new StringField(12);

        public StringObservable RequestNumber = new StringObservable("");
        public StringObservable RequestStatus = new StringObservable("");

        @Override
        public void onInitialize() {
            // RequestNumber is the request id as text; a status code missing from mStatusMap
            // yields a null label.
            RequestNumber.set(RequestId.get().toString());
            RequestStatus.set(mStatusMap.get(Status.get()));
        }

        @Override
        public long getId(int position) {
            // Returns the database request id, so each list item's id is stable rather than its
            // position.
            return RequestId.get();
        }
    }

    /**
     * Spinner entry that pairs a status key with its label; getLabel returns null, so the text is
     * carried only by getValue.
     */
    public class StatusSpinnerItem implements ISpinnerItem {

        /**
         * A boxed Integer; the change listener unboxes it to compare with ALL_STATUSES.
         */
        private Integer mKey;
        private String mValue;

        public StatusSpinnerItem(Integer key, String value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public Object getKey() {
            return mKey;
        }
    }
}
