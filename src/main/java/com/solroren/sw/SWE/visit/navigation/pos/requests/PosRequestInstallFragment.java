/*
 * A toolbar fragment that shows a form for a request to install POS equipment at an outlet. It
 * loads the request model in onCreate, either by request id or by outlet id, and binds it to a
 * comment field, an expected-date button, an out-of-stock checkbox and three chained spinners.
 * Picking a warehouse refilters the type list, and picking a type refilters the equipment list.
 * Saving checks the required choices, writes the model through DbPosRequestForInstall.set and pops
 * the back stack. Spinner positions, the warehouse id and the date as a Julian day are kept across
 * recreation in the saved-state bundle.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pos.controller.PosSpinnerWidgetAdapter;
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPos;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosTypes;
import com.solroren.sw.SWE.pos.db.relocation.DbPosWarehouses;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.inventorization.DbCollectionSpinnerAdapter;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ra.dbengine.CursorOrder;

/**
 * Request for POS install page
 */
public class PosRequestInstallFragment extends ToolbarFragment {

    /**
     * The same tag is used to show the picker and to find it again after recreation, so the
     * listener can be reattached in onCreateView.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    /**
     * Holds the expected date as a Julian day, with 0.0 meaning no date was chosen.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    /**
     * The warehouse is saved by id rather than by position, so the type and equipment restore
     * logic can tell whether the warehouse changed since the state was saved.
     */
    private static final String BUNDLE_WAREHOUSE_SELECTED_ID = "warehouse_selected_id";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_EQUIPMENT_SELECTED_POSITION = "equipment_selected_position";

    private EditText mCommentEditText;
    private Button mExpectedDateButton;

    private Spinner mWarehouseSpinner;
    private Spinner mTypesSpinner;
    private Spinner mEquipmentSpinner;

    private CheckBox mOutOfStockCheckBox;

    /** Created in {@link #updateEquipmentSpinnerState(Bundle)} */
    private CursorOrder mEquipmentCursorOrder;
    /**
     * The type id and warehouse id the equipment list is currently filtered by.
     * updateEquipmentSpinnerState refilters only when the current selection differs from these.
     */
    private int mEquipmentTypeId;
    private String mEquipmentWarehouseId;

    /**
     * Stays null until a date comes from the model, the saved state or a picker. canSave refuses
     * to save while it is null, and updateDate must only run after it is set.
     */
    private Calendar mDateTime;
    private DbPosRequestForInstall.PosRequestForInstallModel mRequestModel;

    private CursorOrder mTypesCursorOrder;
    /**
     * The warehouse id the type list is currently filtered by. It is compared against the live
     * selection to skip needless refilters.
     */
    private String mTypesWarehouseId;

    /**
     * When true, the save menu item is hidden, every input is disabled, and back navigation leaves
     * without asking.
     */
    private boolean mReadOnly;
    /**
     * Created once on first use and reused, so repeated taps do not build new picker instances.
     */
    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;

    /**
     * Clamps the picked day so it is never before the calendar returned by
     * Utils.getInstanceDateOnly. An earlier pick is replaced by that calendar. A later pick keeps
     * the current time of day and takes the chosen year, month and day.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            Calendar date = Utils.getInstanceDateOnly();

            Calendar calendar = Calendar.getInstance();
            // Calendar.set with three fields keeps the current time-of-day fields, so the
            // comparison below is made against the date-only calendar.
            calendar.set(year, monthOfYear, dayOfMonth);

            if (calendar.before(date)) {
                mDateTime = date;
            } else {
                mDateTime = Calendar.getInstance();

                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.year = year;
                time.month = monthOfYear;
                time.monthDay = dayOfMonth;

                // normalize(true) ignores the DST flag while turning the edited fields back into
                // millis. Overflow such as day 32 rolls into the next month.
                mDateTime.setTimeInMillis(time.normalize(true));
            }

            updateDate();
        }
    };

    /**
     * The read-only flag is stored under the "EDIT_MODEL" key, and onCreate reads it back from
     * that same key.
     */
    public static PosRequestInstallFragment newInstance(long olId, String requestId, boolean readOnly) {
        PosRequestInstallFragment f = new PosRequestInstallFragment();
        Bundle args = new Bundle();
        args.putLong("PosRelocationRequestActivity.OUTLET_ID", olId);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", readOnly);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        Bundle args = getArguments();
        final long olId  = args.getLong("PosRelocationRequestActivity.OUTLET_ID");
        final String requestId  = args.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly  = args.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        // A non-null request id loads that existing request. Otherwise the request for the outlet
        // id is used.
        if (requestId != null) {
            mRequestModel = DbPosRequestForInstall.get(requestId);
        } else {
            mRequestModel = DbPosRequestForInstall.get(olId);
        }

        // A stored 0 means no date was saved, because onSaveInstanceState writes 0.0 when
        // mDateTime is null.
        if (savedInstanceState != null && savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, final Bundle savedInstanceState) {

        // The inflated view is not attached here. It is added to the container at the end, after
        // all widgets are set up.
        View view = inflater.inflate(R.layout.frg_pos_request_install, null);

        mCommentEditText = (EditText) view.findViewById(R.id.frg_pos_request_install_comment);
        mExpectedDateButton = (Button) view.findViewById(R.id.frg_pos_request_install_date);

        mWarehouseSpinner = (Spinner) view.findViewById(R.id.frg_pos_request_install_warehouse);
        mTypesSpinner = (Spinner) view.findViewById(R.id.frg_pos_request_install_types);
        mEquipmentSpinner = (Spinner) view.findViewById(R.id.frg_pos_request_install_equipment);

        mOutOfStockCheckBox = (CheckBox) view.findViewById(R.id.frg_pos_request_install_outofstock);

        mExpectedDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate();
            }
        });

        // The listener is set before setChecked below. When the model's outOfStock is true,
        // setChecked therefore fires it before initSpinners runs. At that point the warehouse
        // spinner has no adapter, so the type list is first built with an empty warehouse id.
        mOutOfStockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateViewState();
                // The savedInstanceState captured here is the bundle from view creation. Later
                // checkbox toggles keep comparing against it.
                updateTypeSpinnerState(savedInstanceState);
            }
        });

        mCommentEditText.setText(mRequestModel.comment);
        mOutOfStockCheckBox.setChecked(mRequestModel.outOfStock);
        // The model's expected date is applied first, so a date restored from saved state just
        // below overrides it.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }

            // A date picker that survived recreation is found by its tag, and mDateListener is
            // reconnected so the chosen date reaches this instance.
            Fragment fragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (fragment != null) {
                ((DatePickerDialog) fragment).setOnDateSetListener(mDateListener);
            }
        }

        // Spinner setup must come after the model fields are bound and before updateViewState,
        // which disables the spinners in read-only mode.
        initSpinners(savedInstanceState);
        updateViewState();

        container.addView(view);

        mFragmentToolbar.setTitle(R.string.label_pos_request_for_install);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // The save action is only added when not read-only. The model's canEdit flag is not
        // checked here.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(menu
                            .add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigationBackClick();
                break;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                break;
            default:
                return super.onMenuItemClick(item);
        }
        return true;
    }

    @Override
    protected void onNavigationBackClick() {
        // Both read-only mode and a non-editable model leave straight away. Otherwise the user is
        // asked whether to save.
        if (mReadOnly || !mRequestModel.canEdit) {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // saveRequest pops the back stack only if canSave passes. Otherwise the
                    // can't-save dialog appears and the fragment stays open.
                    saveRequest();
                }
            });

            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Cancel leaves without writing the model, so unsaved edits are discarded.
                    getToolbarActivity().getSupportFragmentManager().popBackStack();
                }
            });

            dialogBuilder.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DbCollectionSpinnerAdapter.SpinnerItemModel selectedWarehouse =
                ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getSelectedItem());
        // An empty string is stored when no warehouse is selected, so the key always holds a
        // non-null value after a save.
        outState.putString(BUNDLE_WAREHOUSE_SELECTED_ID, (selectedWarehouse != null) ? selectedWarehouse.mId : "");

        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypesSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_EQUIPMENT_SELECTED_POSITION, mEquipmentSpinner.getSelectedItemPosition());
        // The date is written as a Julian day, and 0.0 marks that no date was chosen.
        outState.putDouble(BUNDLE_UNINSTALL_DATE,
                (mDateTime != null) ? JulianDay.dateToJulianDay(mDateTime) : 0.0);

        super.onSaveInstanceState(outState);
    }

    private void saveRequest() {
        if (canSave()) {
            // Position 0 counts as no choice everywhere in this class. canSave has already
            // required a warehouse position above 0.
            mRequestModel.posWId = ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getAdapter()
                    .getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // Each single quote is doubled, so a comment of it's is stored as it''s.
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            mRequestModel.outOfStock = mOutOfStockCheckBox.isChecked();
            // The type id is parsed from the spinner item's string mId. Position 0 gives -1.
            mRequestModel.posTypeId = (mTypesSpinner.getSelectedItemPosition() > 0)
                    ? Integer.valueOf(((DbCollectionSpinnerAdapter.SpinnerItemModel) mTypesSpinner.getAdapter()
                            .getItem(mTypesSpinner.getSelectedItemPosition())).mId)
                    : -1;

            // When out of stock, any chosen equipment is dropped. Otherwise equipment at position
            // 0 maps through -1 to null.
            if (mRequestModel.outOfStock) {
                mRequestModel.posId = null;
            } else {
                int posId = (mEquipmentSpinner.getSelectedItemPosition() > 0)
                        ? ((DbPos.PosModel) mEquipmentSpinner.getAdapter()
                                .getItem(mEquipmentSpinner.getSelectedItemPosition())).posId
                        : -1;
                mRequestModel.posId = (posId == -1) ? null : posId;
            }

            DbPosRequestForInstall.set(mRequestModel);

            // The back stack is popped only after the model is written, so leaving never skips the
            // write on this path.
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void changeDate() {
        // Before Honeycomb, the DateTimeDialog is used instead of the fragment picker. A new
        // dialog is built only when none is currently showing, which avoids stacking dialogs.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date,
                        (mDateTime == null) ? Calendar.getInstance() : mDateTime,
                        new DateTimeDialog.IOnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(Calendar calendar) {

                                // This applies the same clamping as mDateListener: a date earlier
                                // than the date-only calendar is replaced by it. Otherwise the
                                // current time of day is kept with the chosen day.
                                Calendar date = Utils.getInstanceDateOnly();

                                if (calendar.before(date)) {
                                    mDateTime = date;
                                } else {
                                    mDateTime = Calendar.getInstance();

                                    Time time = new Time();
                                    time.set(mDateTime.getTimeInMillis());
                                    time.year = calendar.get(Calendar.YEAR);
                                    time.month = calendar.get(Calendar.MONTH);
                                    time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);

                                    mDateTime.setTimeInMillis(time.normalize(true));
                                }

                                updateDate();
                            }
                        });

                mDateTimeDialog.show();
            }
        } else {
            if (mDatePickerDialog == null) {
                // The picker opens on the current mDateTime, or on now when no date is set. This
                // starting date is fixed when the picker is first created.
                Calendar dateReport = (mDateTime == null) ? Calendar.getInstance() : mDateTime;

                mDatePickerDialog = DatePickerDialog.newInstance(
                        mDateListener,
                        dateReport.get(Calendar.YEAR),
                        dateReport.get(Calendar.MONTH),
                        dateReport.get(Calendar.DAY_OF_MONTH));
            }

            mDatePickerDialog.setYearRange(1900, 2100);

            // isAdded stops a second show while the picker fragment is already attached, for
            // example after a quick double tap.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    private void updateDate() {
        // The flags give an abbreviated weekday and month together with the day and the year,
        // formatted for the device locale.
        int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(), flags);
        mExpectedDateButton.setText(dateString);
    }

    /**
     * Selects the first adapter item whose mId equals modelValue. If nothing matches, the current
     * selection is left unchanged. Each item's mId must be non-null for the equals call.
     */
    private void updateSpinnerSelection(Spinner spinner, String modelValue) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            DbCollectionSpinnerAdapter.SpinnerItemModel model = adapter.getItem(i);

            if (model != null && model.mId.equals(modelValue)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity());
    }

    private void initSpinners(final Bundle savedInstanceState) {
        // The warehouse list is built from the customer id of the request's outlet. It is built
        // once and is not refiltered later.
        mWarehouseSpinner.setAdapter(
                new DbCollectionSpinnerAdapter(getActivity(), DbBase.open(
                        DbPosWarehouses.createPosWarehouseList(
                                DbOutlets.get(mRequestModel.olId).custId))));

        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }

        mWarehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A warehouse change, including the initial selection the spinner reports once its
                // adapter is set, builds or refilters the type list. That in turn drives the
                // equipment list through the type listener.
                updateTypeSpinnerState(savedInstanceState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A type selection builds or refilters the equipment list. This chains after the
                // warehouse step.
                updateEquipmentSpinnerState(savedInstanceState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mEquipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The first call creates the type list and restores its selection, either from the model or
     * from the saved position. Later calls refilter only when the effective warehouse id changes.
     */
    private void updateTypeSpinnerState(Bundle savedInstanceState) {
        String warehouseId = (mWarehouseSpinner.getSelectedItem() != null)
                ? ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";

        // When out of stock, the lookup receives an empty warehouse id, regardless of the
        // warehouse selected.
        if (mOutOfStockCheckBox.isChecked()) {
            // if 'Out Of Stock' then warehouse should be empty
            warehouseId = "";
        }


        if (mTypesCursorOrder == null) {
            mTypesCursorOrder = DbPosTypes.createPosTypesList(-1, warehouseId);
            mTypesWarehouseId = warehouseId;
            mTypesSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbBase.open(mTypesCursorOrder)));

            // On a fresh start, the model's type id is matched by string id. After recreation, the
            // saved position is applied directly.
            if (savedInstanceState == null) {
                if (mRequestModel.posTypeId != null) {
                    updateSpinnerSelection(mTypesSpinner, String.valueOf(mRequestModel.posTypeId));
                }
            } else {
                mTypesSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }

        } else if (!warehouseId.equals(mTypesWarehouseId)) {

            // Refilters only when the current warehouse differs from the one the list is
            // filtered by.
            DbPosTypes.updatePosTypesList(mTypesCursorOrder, -1, warehouseId);
            mTypesWarehouseId = warehouseId;

            // Without saved state, prevWarehouseId is the empty string, and the selection below
            // resolves to position 0 on both branches.
            String prevWarehouseId = (savedInstanceState != null)
                    ? savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : "";

            // The saved type position is restored only if the warehouse equals the one saved. For
            // example, if warehouse A was saved and the user now picks B, the type resets to 0.
            if (prevWarehouseId == null || warehouseId.equals(prevWarehouseId)) {
                mTypesSpinner.setSelection((savedInstanceState != null)
                        ? savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) : 0);
            } else {
                // warehouse changed: reset the type selection
                mTypesSpinner.setSelection(0);
            }
        }
    }

    /**
     * Follows the same build-once-then-refilter pattern as the type list, keyed on both the type
     * id and the warehouse id. The out-of-stock flag is not applied here.
     */
    private void updateEquipmentSpinnerState(Bundle savedInstanceState) {
        // The type id is parsed from the selected item's mId, or is -1 when nothing is selected.
        int typeId = (mTypesSpinner.getSelectedItem() != null)
                ? Integer.valueOf(((DbCollectionSpinnerAdapter.SpinnerItemModel) mTypesSpinner.getSelectedItem()).mId)
                : -1;
        String warehouseId = (mWarehouseSpinner.getSelectedItem() != null)
                ? ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";

        if (mEquipmentCursorOrder == null) {
            mEquipmentCursorOrder = DbPos.createPOSList(typeId, warehouseId);
            mEquipmentTypeId = typeId;
            mEquipmentWarehouseId = warehouseId;
            mEquipmentSpinner.setAdapter(new PosSpinnerWidgetAdapter(getActivity(), DbBase.open(mEquipmentCursorOrder)));

            if (savedInstanceState == null) {
                // The model's posId is an Integer checked for null here, so it can be compared by
                // value with the item's posId.
                if (mRequestModel.posId != null) {
                    PosSpinnerWidgetAdapter adapter = (PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter();
                    int count = adapter.getCount();

                    for (int i = 0; i < count; i++) {
                        DbPos.PosModel model = adapter.getItem(i);

                        if (model != null && model.posId == mRequestModel.posId) {
                            mEquipmentSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                mEquipmentSpinner.setSelection(savedInstanceState.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION));
            }

        } else if (typeId != mEquipmentTypeId || !warehouseId.equals(mEquipmentWarehouseId)) {
            // Refilters when the selected warehouse or type differs from the ones the list is
            // filtered by.
            DbPos.updatePOSList(mEquipmentCursorOrder, typeId, warehouseId);
            mEquipmentTypeId = typeId;
            mEquipmentWarehouseId = warehouseId;

            String prevWarehouseId = (savedInstanceState != null)
                    ? savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : "";
            // This maps the saved type position back to a type id in the current type adapter.
            // Position 0 or an out-of-range position yields -1. For example, saved position 2
            // gives the mId of item 2.
            int prevTypeId = (savedInstanceState != null && savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) != 0
                    && savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) < mTypesSpinner.getAdapter().getCount())
                    ? Integer.valueOf(
                            ((DbCollectionSpinnerAdapter.SpinnerItemModel) mTypesSpinner.getAdapter()
                                    .getItem(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION))).mId)
                    : -1;

            // The saved equipment position is restored only when both the warehouse and the type
            // still match the saved ones. Any change resets the equipment list to position 0.
            if ((prevWarehouseId == null || warehouseId.equals(prevWarehouseId)) && prevTypeId == typeId) {
                mEquipmentSpinner.setSelection((savedInstanceState != null)
                        ? savedInstanceState.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION) : 0);
            } else {
                // warehouse or type changed: reset the equipment selection
                mEquipmentSpinner.setSelection(0);
            }
        }
    }

    /**
     * Disables the views if the Model is not editable or the View is in ReadOnly State,
     * otherwise enables the equipment choice only when not 'Out Of Stock'
     */
    private void updateViewState() {
        // In the editable branch, only the equipment spinner's enabled state is changed. The other
        // inputs keep their current state.
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mTypesSpinner.setEnabled(false);
            mEquipmentSpinner.setEnabled(false);
            mOutOfStockCheckBox.setEnabled(false);
        } else {
            mEquipmentSpinner.setEnabled(!mOutOfStockCheckBox.isChecked());
        }
    }

    private boolean canSave() {
        // A warehouse and a date are always required. When out of stock, a type is required.
        // Otherwise a type or an equipment item is enough. For example, with a warehouse and a
        // date chosen but no type and no equipment, saving is refused.
        return mWarehouseSpinner.getSelectedItemPosition() > 0
                && (mOutOfStockCheckBox.isChecked() ?
                mTypesSpinner.getSelectedItemPosition() > 0 :
                mTypesSpinner.getSelectedItemPosition() > 0 || mEquipmentSpinner.getSelectedItemPosition() > 0)
                && mDateTime != null;
    }

    private void showCantSaveDialog() {
        // All three required labels are listed every time, not only the ones that are missing. The
        // third label depends on the out-of-stock state, matching the rule in canSave.
        ArrayList<String> token = new ArrayList<>(3);
        token.add(getString(R.string.label_pos_warehouse));
        token.add(getString(R.string.label_pos_expected_date));
        token.add(getString(mOutOfStockCheckBox.isChecked() ?
                R.string.label_pos_type : R.string.label_pos_model_or_equipment));

        String message = TextUtils.join(", ", token);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // %s formats the result of Html.fromHtml through toString, so any markup in the joined
        // labels shows as plain text.
        dialogBuilder.setMessage(
                String.format("%s\n%s", getString(R.string.label_pos_required_fields),
                        Html.fromHtml(message)));
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

}
