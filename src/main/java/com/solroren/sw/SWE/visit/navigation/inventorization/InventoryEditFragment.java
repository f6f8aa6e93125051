/*
 * Edit screen for one equipment inventory record, filled from a model passed in the arguments or
 * started empty. The group and brand spinners get their lists when the fragment is created, and
 * the type list is built on the first group selection and re-queried on later ones. Picking a type
 * loads the serial lengths that are allowed for it, and the label checkbox turns the serial number
 * and production date fields on or off. Saving checks the form, copies the spinner ids and label
 * fields into the model, checks the serial length, then calls DbInventorization.saveTempData and
 * finishes the activity. Spinner positions, label fields and any open error dialog are kept in the
 * instance state bundle.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pos.inventorization.InventorizationModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;

/**
 * Fills its own toolbar with a single save action; the home action leaves without saving.
 */
public class InventoryEditFragment extends ToolbarFragment {
    private static final Logger LOG = Logger.getLogger(InventoryEditFragment.class);
    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String KEY_MODEL = "key_model";
    private static final String KEY_OL_CARD_ID = "key_ol_card_id";
    private static final String KEY_OL_ID = "key_ol_id";
    /**
     * Instance state keys, written in onSaveInstanceState and read in onActivityCreated,
     * labelDependentFieldHandler and initTypeSpinner.
     */
    private static final String BUNDLE_IS_SAVE_BUTTON_PRESSED = "is_save_button_pressed";
    private static final String BUNDLE_ERROR_MESSAGE = "error_message";
    private static final String BUNDLE_SELECTED_GROUP_ID = "selected_group_id";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_IS_LABEL_CHECKED = "is_label_checked";
    private static final String BUNDLE_SERIAL_NUMBER = "serial_number";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * The group and brand queries are built in onCreate; the type query is created on the first
     * group selection and re-queried after that.
     */
    private CursorOrder mGroupCursorOrder;
    private CursorOrder mTypeCursorOrder;
    private CursorOrder mBrandCursorOrder;
    /**
     * Comma-separated list of allowed serial lengths for the selected type; null turns the length
     * check off.
     */
    private String mAllowedSerialLengths;
    private long mOlCardId;
    private long mOlId;
    private Spinner mGroupSpinner;
    private Spinner mTypeSpinner;
    private Spinner mBrandSpinner;
    private CheckBox mLabelCheckBox;
    private EditText mSerialNoEditText;
    private Button mDateButton;
    /**
     * Chosen production date, set to null while the label checkbox is unchecked.
     */
    private Calendar mDateTime;
    private InventorizationModel mModel;
    /**
     * Text of the last validation error, saved with the state so the dialog can be shown again.
     */
    private StringBuilder mMessage;
    /**
     * True from a save press until an error dialog's OK button is pressed; it tells a recreated
     * fragment to show the dialog again.
     */
    private boolean mSaveButtonErrorFlag;
    /**
     * Only one of these two dialogs is used, depending on Commons.hasHoneycomb().
     */
    private DateTimeDialog mDateTimeDialog;
    private DatePickerDialog mDatePickerDialog;


    /**
     * The model may be null when a new record is being added; onCreate then builds a default one.
     */
    public static InventoryEditFragment newInstance(InventorizationModel model, long olCardId,
            long olId) {
        InventoryEditFragment fragment = new InventoryEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MODEL, model);
        args.putLong(KEY_OL_CARD_ID, olCardId);
        args.putLong(KEY_OL_ID, olId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // A null model passed to newInstance comes back as null here.
        mModel = getArguments().getParcelable(KEY_MODEL);
        mOlCardId = getArguments().getLong(KEY_OL_CARD_ID);
        mOlId = getArguments().getLong(KEY_OL_ID);

        //model initializing if new option was chosen
        if (mModel == null) {
            // Defaults for a new record; initTypeSpinner checks result 3 together with a null
            // posGroupId.
            mModel = new InventorizationModel();
            mModel.invId = Commons.makeNewGuidForDB();
            mModel.posId = -1;
            mModel.result = 3;
        }
        // An existing id is kept only when DbInventorization.isSameVisit confirms it for this
        // olCardId; otherwise the record gets a fresh GUID. Photos and the saved row are then tied
        // to that GUID.
        mModel.invId = (mModel.invId == null || !DbInventorization.isSameVisit(mModel.invId, mOlCardId))
                ? Commons.makeNewGuidForDB()
                : mModel.invId;

        //Initializing necessary cursors
        mGroupCursorOrder = DbInventorization.DbSpinners.createGroupList(mOlId);
        // The type query is not built here because it depends on the selected group.
        mBrandCursorOrder = DbInventorization.DbSpinners.createBrandList();
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null root and attached to the container at the end of this method.
        View view = inflater.inflate(R.layout.frg_dialog_edit_equipment, null);
        mGroupSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_type_spinner);
        mTypeSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_model_spinner);
        mBrandSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_brand_spinner);
        mLabelCheckBox = (CheckBox) view.findViewById(R.id.frg_dialog_edit_equipment_shield);
        mSerialNoEditText = (EditText) view.findViewById(R.id.frg_dialog_edit_equipment_serial_no);
        mDateButton = (Button) view.findViewById(R.id.frg_dialog_edit_equipment_production_date);
        mDateButton.setOnClickListener(onClickListener);
        // The content area opens the attachment screen for this record.
        view.findViewById(R.id.frg_dialog_edit_equipment_content).setOnClickListener(onClickListener);

        mGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bundle is captured from onCreateView, so every later group selection sees
                // that same bundle.
                initTypeSpinner(savedInstanceState);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing to do
            }
        });

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the allowed serial lengths in step with the selected type.
                initAllowedSerialLength(position);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing to do
            }
        });

        mLabelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null bundle makes the fields load from the model, or from the current date
                // when the model has none.
                labelDependentFieldHandler(isChecked, null);
            }
        });
        container.addView(view);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frg_dialog_edit_equipment_production_date: {
                    changeDate();
                    break;
                }
                case R.id.frg_dialog_edit_equipment_content: {
                    // Pairs with restoreWorkingSet on the home action, so content changes can be
                    // rolled back when leaving without saving.
                    DbContentFiles.backupWorkingSet();
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    // Attachments are keyed by invId, and checkDataFilling looks up the photo by
                    // the same id.
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID",
                            ContentTypes.Equipment.getValue());
                    startActivity(intent);
                    break;
                }

            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's action bar is hidden because this fragment draws its own toolbar.
        getToolbarActivity().getSupportActionBar().hide();
        mFragmentToolbar.setTitle(mModel.posName != null
                ? mModel.posName : getString(R.string.label_pos_inventory_new_pos));
        // Attaching the group adapter leads to a selection callback, which runs initTypeSpinner.
        mGroupSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbBase.open(mGroupCursorOrder)));
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbBase.open(mBrandCursorOrder)));

        //labelCheckBox initialization
        boolean isLabel;
        // On restore the checkbox state comes from the bundle; on a fresh start it is checked only
        // when the serial is non-null and yearProduction is non-null and non-zero. For example,
        // serial "" with a non-zero date still checks it.
        if (savedInstanceState != null) {
            isLabel = savedInstanceState.getBoolean(BUNDLE_IS_LABEL_CHECKED);
        } else {
            //if serial != null AND production date != 0
            isLabel = mModel.serial == null || mModel.yearProduction == null
                    || mModel.yearProduction == 0 ? false : true;
        }
        // If this changes the checkbox, the listener first fills the fields from the model; the
        // next call then fills them again from the bundle.
        mLabelCheckBox.setChecked(isLabel);
        labelDependentFieldHandler(isLabel, savedInstanceState);
        // A fresh start selects the rows that match the model's ids; on restore the brand position
        // is taken from the bundle and the type position is set in initTypeSpinner.
        if (savedInstanceState == null) {
            selectGroupSpinnerDbValue();
            selectBrandSpinnerDbValue();
        } else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            // Shows the error dialog again if it was open when the state was saved.
            if (savedInstanceState.getBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED)) {
                showDialog(savedInstanceState.getString(BUNDLE_ERROR_MESSAGE));
            }
        }
    }


    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The save action is always shown in the toolbar.
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.inventorization_menu_action_bar_save, 0,
                        R.string.label_pos_save).setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            // Leaves without saving and rolls back content changes made during this edit.
            case android.R.id.home: {
                DbContentFiles.restoreWorkingSet();
                getActivity().finish();
                break;
            }
            case R.id.inventorization_menu_action_bar_save: {
                // The flag stays true until an OK button clears it; on a successful save the
                // activity finishes.
                mMessage = new StringBuilder();
                mSaveButtonErrorFlag = true;
                // checkDataFilling clears the builder and writes the first failure it finds into
                // it.
                if (!checkDataFilling(mMessage)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(mMessage.toString());
                    dialogBuilder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mSaveButtonErrorFlag = false;
                                }
                            });
                    dialogBuilder.show();
                } else {
                    // Position 0 would map to "" or -1 here, but checkDataFilling has already
                    // rejected position 0 in every spinner.
                    mModel.posGroupId = getGroupIdByPosition(mGroupSpinner
                            .getSelectedItemPosition());
                    mModel.posTypeId = getTypeIdByPosition(mTypeSpinner
                            .getSelectedItemPosition());
                    mModel.posBrandId = getBrandIdByPosition(mBrandSpinner
                            .getSelectedItemPosition());
                    // Without a label the serial is stored as "" and the production date as null.
                    if (mLabelCheckBox.isChecked()) {
                        mModel.serial = mSerialNoEditText.getText().toString();
                        // The date is stored as a Julian day number.
                        mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);
                    } else {
                        mModel.serial = "";
                        mModel.yearProduction = null;
                    }
                    //LENGTH CHECK $ SAVING
                    if (checkSerialLength()) {
                        DbInventorization.saveTempData(mModel, mOlCardId, mOlId);
                        getActivity().finish();
                    } else {
                        // mMessage is reused so onSaveInstanceState keeps this text for a
                        // recreated dialog.
                        mMessage.setLength(0);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        mMessage.append(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length))
                                .append(" ").append(mAllowedSerialLengths);
                        dialogBuilder.setMessage(mMessage.toString());
                        dialogBuilder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mSaveButtonErrorFlag = false;
                                    }
                                });
                        dialogBuilder.show();
                    }
                }
                break;
            }
            default:
                res = super.onMenuItemClick(item);
        }
        return res;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null when save has not been pressed yet.
        outState.putString(BUNDLE_ERROR_MESSAGE, mMessage == null ? null : mMessage.toString());
        outState.putBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED, mSaveButtonErrorFlag);
        // The group id is stored, or "-1" when nothing is selected; initTypeSpinner compares it
        // with the current group to decide whether the restored type position still applies.
        outState.putString(BUNDLE_SELECTED_GROUP_ID, (mGroupSpinner.getSelectedItem() == null)
                ? "-1" : ((DbCollectionSpinnerAdapter.SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId);
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypeSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outState.putBoolean(BUNDLE_IS_LABEL_CHECKED, mLabelCheckBox.isChecked());
        // Serial and date are saved only when labelled; labelDependentFieldHandler reads them only
        // when the restored checkbox is checked.
        if (mLabelCheckBox.isChecked()) {
            outState.putString(BUNDLE_SERIAL_NUMBER, mSerialNoEditText.getText().toString());
            // Stored as a Julian day double, the same form used for the model.
            outState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * When isLabel is true it enables the fields, takes the serial from the bundle or the model,
     * and takes the date from the bundle whenever one is given, otherwise from a non-zero model
     * date, otherwise the current date. When false it clears both fields and nulls mDateTime.
     */
    private void labelDependentFieldHandler(boolean isLabel, Bundle savedInstanceState) {
        if (isLabel) {
            mSerialNoEditText.setEnabled(true);
            mDateButton.setEnabled(true);
            mSerialNoEditText.setText(savedInstanceState == null ? mModel.serial : savedInstanceState
                    .getString(BUNDLE_SERIAL_NUMBER));
            if ((mModel.yearProduction != null && mModel.yearProduction != 0) || (savedInstanceState != null)) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate
                        (savedInstanceState == null ? mModel.yearProduction
                                : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
            } else {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(new Date());
            }
            updateDate();
        } else {
            // Focus is cleared before the field is disabled and emptied.
            mSerialNoEditText.clearFocus();
            mSerialNoEditText.setEnabled(false);
            mSerialNoEditText.setText("");
            mDateTime = null;
            mDateButton.setEnabled(false);
            mDateButton.setText("");
        }
    }


    /**
     * Runs three checks in order and records only the first that fails: any spinner still at
     * placeholder position 0, then a required photo missing for invId, then an empty serial while
     * labelled. It returns true only when all three pass.
     */
    private boolean checkDataFilling(StringBuilder message) {
        boolean res = false;
        message.setLength(0);
        if ((mGroupSpinner.getSelectedItemPosition() == 0) || (mTypeSpinner
                .getSelectedItemPosition() == 0) || (mBrandSpinner.getSelectedItemPosition() == 0)) {
            message.append(getString(R.string.label_pos_required_fields)).append(" ").
                    append(getString(R.string.label_local_pos_type_name)).append(", ")
                    .append(getString(R.string.label_pos_type)).append(", ")
                    .append(getString(R.string.label_local_pos_brand_name));
        } else {
            // Whether a photo is required depends on the outlet id; the photo is looked up by the
            // record's invId.
            if (DbInventorization.isPhotoObligatory(mOlId)
                    && !DbContent.isContentFileExisting(mModel.invId)) {
                message.append(getString(R.string.label_pos_required_fields)).append(" ")
                        .append(getString(R.string.mesg_local_pos_photo_obligatory));
            } else {
                if ((mLabelCheckBox.isChecked())
                        && ((mSerialNoEditText.getText().toString().equals(""))
                        || (mDateTime.getTimeInMillis() == -1))) {
                    message.append(getString(R.string.label_pos_required_fields)).append(" ")
                            .append(getString(R.string.label_local_pos_serial_no));
                } else {
                    res = true;
                }
            }
        }
        return res;
    }


    /**
     * Passes when unlabelled or when no lengths are set for the type. Otherwise it removes spaces,
     * splits on commas and passes if any entry equals the serial length. For example "8, 10"
     * becomes ["8","10"], so length 10 passes and 9 fails.
     */
    private boolean checkSerialLength() {
        boolean res;
        if (!mLabelCheckBox.isChecked() || (mAllowedSerialLengths == null)) {
            res = true;
        } else {
            res = false;
            int currentLength = mSerialNoEditText.getText().toString().length();
            String[] allowLens = mAllowedSerialLengths.replace(" ", "").split(",");
            for (String s : allowLens) {
                try {
                    //if at least one value is matches - than saving allowed
                    if (currentLength == Integer.parseInt(s)) {
                        res = true;
                    }
                } catch (NumberFormatException e) {
                    LOG.warn("Incorrect serial lengths string");
                }
            }
        }
        return res;
    }


    /**
     * Does a linear search for the model's group id and leaves position 0 when nothing matches. A
     * null posGroupId leaves the spinner unchanged.
     */
    private void selectGroupSpinnerDbValue() {
        if (mModel.posGroupId != null) {
            int i = 0;
            int position = 0;
            while (i < mGroupSpinner.getAdapter().getCount()) {
                if (getGroupIdByPosition(i).equals(mModel.posGroupId)) {
                    position = i;
                    break;
                }
                i++;
            }
            mGroupSpinner.setSelection(position);
        }
    }


    /**
     * Position 0 is the placeholder row and maps to an empty id.
     */
    private String getGroupIdByPosition(int position) {
        return position == 0 ? "" : ((DbCollectionSpinnerAdapter.SpinnerItemModel) mGroupSpinner
                .getAdapter().getItem(position)).mId;
    }


    /**
     * Needs the type adapter, which exists only after initTypeSpinner has created it.
     */
    private void selectTypeSpinnerDbValue() {
        if ((mTypeSpinner.getAdapter() != null) && (mModel.posTypeId != null)) {
            int i = 0;
            int position = 0;
            while (i < mTypeSpinner.getAdapter().getCount()) {
                if (getTypeIdByPosition(i) == mModel.posTypeId) {
                    position = i;
                    break;
                }
                i++;
            }
            mTypeSpinner.setSelection(position);
            // Loads the allowed serial lengths for the matched position straight away.
            initAllowedSerialLength(position);
        }
    }


    /**
     * Placeholder position 0 maps to -1; every other row's string id is parsed as an int.
     */
    private int getTypeIdByPosition(int position) {
        return position == 0 ? -1 : Integer.parseInt(((DbCollectionSpinnerAdapter.SpinnerItemModel)
                mTypeSpinner.getAdapter().getItem(position)).mId);
    }


    /**
     * Same linear search as for groups, matching the brand id; no match leaves position 0.
     */
    private void selectBrandSpinnerDbValue() {
        if (mModel.posBrandId != null) {
            int i = 0;
            int position = 0;
            while (i < mBrandSpinner.getAdapter().getCount()) {
                if (getBrandIdByPosition(i) == mModel.posBrandId) {
                    position = i;
                    break;
                }
                i++;
            }
            mBrandSpinner.setSelection(position);
        }
    }


    /**
     * Placeholder position 0 maps to -1, as for types.
     */
    private int getBrandIdByPosition(int position) {
        return position == 0 ? -1 : Integer.parseInt(((DbCollectionSpinnerAdapter.SpinnerItemModel)
                mBrandSpinner.getAdapter().getItem(position)).mId);
    }


    private void initAllowedSerialLength(int selectedPosition) {
        // Position 0 looks up lengths for type id -1.
        mAllowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getTypeIdByPosition(selectedPosition));
    }


    /**
     * The date button is enabled only while labelled, so mDateTime is set whenever this runs.
     * Before Honeycomb a DateTimeDialog is opened unless one is already showing; otherwise one
     * DatePickerDialog is created with the current date and reused.
     */
    private void changeDate() {
        if (!Commons.hasHoneycomb()) {
            if ((mDateTimeDialog == null) || (!mDateTimeDialog.isShowing())) {
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime,
                        new DateTimeDialog.IOnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(Calendar calendar) {
                                // Time replaces only year, month and day, so the time of day
                                // already in mDateTime is kept; normalize(true) turns the result
                                // back into milliseconds.
                                Time t = new Time();
                                t.set(mDateTime.getTimeInMillis());
                                t.year = calendar.get(Calendar.YEAR);
                                t.month = calendar.get(Calendar.MONTH);
                                t.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                                mDateTime.setTimeInMillis(t.normalize(true));
                                updateDate();
                            }
                        });
                mDateTimeDialog.show();
            }
        } else {
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
                            int day) {
                        // Same year, month and day replacement as the older dialog path.
                        Time t = new Time();
                        t.set(mDateTime.getTimeInMillis());
                        t.year = year;
                        t.month = month;
                        t.monthDay = day;
                        mDateTime.setTimeInMillis(t.normalize(true));
                        // On this path a date after the current moment is replaced by the current
                        // moment.
                        if (mDateTime.after(Calendar.getInstance())) {
                            mDateTime = Calendar.getInstance();
                        }
                        updateDate();
                    }
                }, mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH));
            }
            // Limits the picker's year range to 1900 through 2100.
            mDatePickerDialog.setYearRange(1900, 2100);
            // isAdded stops the same dialog fragment from being shown twice.
            if ((mDatePickerDialog != null) && (!mDatePickerDialog.isAdded())) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(),
                        DIALOG_TAG_DATE_PICKER);
            }
        }
    }


    private void updateDate() {
        // Shows the date with the year and abbreviated weekday and month names, formatted for the
        // device locale.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                flags);
        mDateButton.setText(dateString);
    }


    /**
     * The first call builds the type query for the selected group, or "-1" when none is selected,
     * then selects the model's type on a fresh start or the saved position on restore. Later calls
     * re-query the type list for the new group and choose a position.
     */
    private void initTypeSpinner(Bundle savedInstanceState) {
        if (mTypeCursorOrder == null) {
            mTypeCursorOrder = DbInventorization.DbSpinners.createTypeList(mGroupSpinner
                    .getSelectedItem() == null ? "-1" : ((DbCollectionSpinnerAdapter.SpinnerItemModel)
                    mGroupSpinner.getSelectedItem()).mId);
            mTypeSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbBase
                    .open(mTypeCursorOrder)));
            if (savedInstanceState == null) {
                selectTypeSpinnerDbValue();
            } else {
                mTypeSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else {
            String groupId = (mGroupSpinner.getSelectedItem() == null)
                    ? "-1" : ((DbCollectionSpinnerAdapter.SpinnerItemModel) mGroupSpinner
                    .getSelectedItem()).mId;
            // Re-queries for a new record with no group (result 3 and a null posGroupId) or for
            // any model that has a group.
            if (((mModel.result == 3 && mModel.posGroupId == null))
                    || (mModel.posGroupId != null)) {
                DbInventorization.DbSpinners.updateTypeList(mTypeCursorOrder, groupId);
                // With no bundle the comparison id is "-1". For example, if the user picks group
                // "12" on a fresh start, "12" differs from "-1" and the type resets to position 0.
                String bundleGroupId = savedInstanceState != null
                        ? savedInstanceState.getString(BUNDLE_SELECTED_GROUP_ID) : "-1";
                // A restored bundle with the same group keeps the saved type position; a missing
                // key (null) also falls through to that branch.
                if ((bundleGroupId != null) && (!groupId.equals(bundleGroupId))) {
                    mTypeSpinner.setSelection(0);
                } else {
                    if (savedInstanceState != null) {
                        mTypeSpinner.setSelection(savedInstanceState
                                .getInt(BUNDLE_TYPE_SELECTED_POSITION));
                    } else {
                        if (mTypeSpinner.getCount() > 0) {
                            mTypeSpinner.setSelection(0);
                        }
                    }
                }
            }
        }
    }


    /**
     * Rebuilds mMessage and sets the flag so that another recreation while this dialog is open
     * shows it again.
     */
    private void showDialog(String message) {
        mMessage = new StringBuilder();
        mMessage.append(message);
        mSaveButtonErrorFlag = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSaveButtonErrorFlag = false;
                    }
                });
        dialogBuilder.show();
    }
}
