/*
 * Shows and edits an outlet's contract number and contract date on one page of the outlet editor.
 * Which views may be enabled comes from the requisites map loaded in onCreate. That map is
 * combined with allowOutletEditing, which reads the outlet's edit mode bits, ownership, GPS and
 * coordinate state, and a preference flag. Typing in the contract field is debounced by a Timer
 * and then saved through checkDataAndSave, the same path used by saveData and by a date picked in
 * the MaterialDatePicker. mContractDateCalendar is the shared date state: refreshDate fills it
 * from the outlet's julian day, the picker changes it, and saving writes it back to the outlet.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class ContractFragment extends BaseEditOutletFragment implements TextWatcher {

    /**
     * Day of month without padding, abbreviated month name and four-digit year, used by
     * refreshDate when a date is set.
     */
    private static final String DATE_FORMAT = "d MMM yyyy";

    /**
     * Group numbers handed to DbRequisitesForEdit in onCreate to load which contract fields may be
     * edited.
     */
    private static final Integer[] CONTRACT_GROUP_ORDER = new Integer[]{
            4,
    };

    /**
     * Quiet time after the last keystroke before the task scheduled in afterTextChanged saves the
     * contract.
     */
    private final long DELAY_MILLI_SECONDS = 1000;
    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule another task.
     */
    private Timer timer = new Timer();
    /**
     * Holds the contract date shown in dt_date; a time of -1 ms marks an unset date, and any
     * positive time is written to the outlet on save.
     */
    private Calendar mContractDateCalendar = Calendar.getInstance();

    private EditText ew_contract;
    private EditText dt_date;

    private ArrayList<EditText> mEditTextList;
    private EditTextSecureHelper mEditTextSecureHelper;
    private LinearLayout mRootLinear;

    /**
     * Maps a requisite detail name to whether that field may be edited; setViewEnabled skips
     * fields with no entry here.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;
    private boolean mIsContractDateToEnabled;

    private MaterialDatePicker<Long> mDatePickerDialog;

    /**
     * Hour of day from a millisecond count with no time zone applied; 3,723,000 ms is 1 whole
     * hour, so it gives 1.
     */
    private static int getHours(long milliseconds) {
        return (int) ((milliseconds / (1000 * 60 * 60)) % 24);
    }

    /**
     * Minute within the hour for the same kind of input; 3,723,000 ms is 62 whole minutes, and 62
     * % 60 gives 2.
     */
    private static int getMinutes(long milliseconds) {
        return (int) ((milliseconds / (1000 * 60)) % 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the calendar, timer and requisites
        // map survive without being reloaded.
        setRetainInstance(true);

        mEditTextList = new ArrayList<>();
        mEditTextSecureHelper = new EditTextSecureHelper();

        // Loaded once per instance; every later enable decision on this page reads this map.
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(CONTRACT_GROUP_ORDER);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_contacts_caption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied
        // against a container.
        return inflater.inflate(R.layout.frg_outlet_contract, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logged each time the page becomes visible to the user, not once per creation.
            Logger.log(Event.EditCreateOutletContact, Activity.Open);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TimePickerDialog timePickerDialog = (TimePickerDialog) fm.findFragmentByTag(OutletPagerActivity.DIALOG_TIME_PICKER);

        // A shown time picker is dismissed and shown again with its saved state, so it is rebuilt
        // for the new configuration while keeping what the user entered.
        if (timePickerDialog != null) {
            Fragment.SavedState state = null;
            state = fm.saveFragmentInstanceState(timePickerDialog);
            timePickerDialog.dismiss();
            // Completes the dismissal now, so the picker is fully removed before it is shown again
            // under the same tag.
            fm.executePendingTransactions();

            timePickerDialog.setInitialSavedState(state);
            timePickerDialog.show(fm, OutletPagerActivity.DIALOG_TIME_PICKER);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void disableViews() {
        int mode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // Both bit 2 and bit 4 must be clear: with mode 8 the base class disables the views, while
        // mode 2 or 6 leaves them as they are.
        boolean canEditAndNoPDA = (mode & 2) == 0 && (mode & 4) == 0;
        if (canEditAndNoPDA) {
            super.disableViews();
        }
    }

    @Override
    protected void hideControls() {
    }

    @Override
    protected void findControls() {
        View v = getView();
        mRootLinear = v.findViewById(R.id.ew_outlet_contract_root);
        ew_contract = v.findViewById(R.id.ew_outlet_contracts_contract);
        dt_date = v.findViewById(R.id.dt_outlet_contracts_date);
    }

    @Override
    protected void updatePageData() {
        // A contract number of exactly "-" gets today's date before anything is shown; a null
        // number skips this check.
        if (mOutlet.getContractNumber() != null && mOutlet.getContractNumber().equals("-"))
            mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));
        setText(ew_contract, mOutlet.getContractNumber());

        addEditViewsToList(mEditTextList);
        mEditTextSecureHelper.secureEditTexts(mEditTextList);

        // Enabling by requisite is skipped entirely for sync status 9, leaving each view's enabled
        // state as it was.
        if (mOutlet.getSyncStatus() != 9) {
            for (EOutletRequisitesForEdit i : EOutletRequisitesForEdit.values()) {
                String groupName = i.getGroupName();
                // Only the Contract, Mode and Contacts groups are applied here; any other group
                // name passes through the switch with no effect.
                switch (groupName) {
                    case "Contract":
                        setViewEnabled(i.getFieldsInGroup("Contract"));
                        break;
                    case "Mode":
                        setViewEnabled(i.getFieldsInGroup("Mode"));
                        break;
                    case "Contacts":
                        setViewEnabled(i.getFieldsInGroup("Contacts"));
                        break;
                }
            }
        }

        refreshDate();
    }

    /**
     * Each listed field found under mRootLinear is set to its requisite value when editing is
     * allowed and disabled otherwise; fields with no map entry or no matching view are left alone.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        boolean isEditAllow = allowOutletEditing();

        for (EOutletRequisitesForEdit.Field f : fields) {
            if (mRequisitesForEdit.containsKey(f.detailName)) {
                View view = mRootLinear.findViewById(f.viewId);
                if (view != null) {
                    view.setEnabled(isEditAllow ?
                            mRequisitesForEdit.get(f.detailName) : false);
                    // The DateToContract flag is also kept in mIsContractDateToEnabled.
                    if (f.detailName.equals("DateToContract")) {
                        mIsContractDateToEnabled = mRequisitesForEdit.get(f.detailName);
                    }
                }
            }
        }
    }

    private boolean allowOutletEditing() {
        // True only when bit 2 of the edit mode is set, the user owns the outlet or GPS is on
        // while the outlet has no coordinates, and B_MARS_MODE is off. With mode 2, a non-owner
        // and GPS off, it returns false.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0
                && (DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId())
                || (UserPrefs.getObj().USE_GPS.get() && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId())))
                && !(Preferences.getObj().B_MARS_MODE.get());
    }

    private void addEditViewsToList(ArrayList<EditText> list) {
        list.add(ew_contract);
    }

    private void setText(EditText et, String text) {
        // Null or empty text leaves the field's current content unchanged.
        if (!TextUtils.isEmpty(text))
            et.setText(text);
    }

    private void refreshDate() {
        // A non-positive julian day means the contract date is not set
        double JDContractDate = mOutlet.getJuliandayContractDate();
        // An unset date becomes -1 ms, which the display below turns into "---".
        boolean isInfinity = JDContractDate <= 0;
        if (isInfinity)
            mContractDateCalendar.setTimeInMillis(-1);
        else
            mContractDateCalendar.setTime(JulianDay.julianDayToDate(JDContractDate));

        // Posted so the text and enabled state are set on the UI thread, since checkDataAndSave,
        // which calls this, can run on the debounce Timer's thread.
        dt_date.post(() -> {
            if (mContractDateCalendar.getTimeInMillis() > 0) {
                dt_date.setText(DateFormat.format(DATE_FORMAT, mContractDateCalendar));
            } else if (mContractDateCalendar.getTimeInMillis() == 0) {
                dt_date.setText("--.--.----");
            } else {
                dt_date.setText("---");
            }

            // The date field's enabled state changes only when editing is allowed; it then needs a
            // set date and a true requisite for CONTRACT field 2, with a missing entry counted as
            // false.
            if (allowOutletEditing()) {
                Boolean isEnabled = mRequisitesForEdit.get(EOutletRequisitesForEdit.CONTRACT.getField(2).detailName);
                dt_date.setEnabled(!isInfinity && null != isEnabled && isEnabled);
            }
        });
    }

    @Override
    protected void setupListeners() {
        ew_contract.addTextChangedListener(this);
        // No input type, so tapping the field opens the date picker rather than a keyboard.
        dt_date.setInputType(InputType.TYPE_NULL);

        dt_date.setOnClickListener(view -> ContractFragment.this.showDatePickerDialog());
        // Focus opens the picker only under the same rules refreshDate uses to enable the field:
        // editing allowed, a positive julian date and the CONTRACT field 2 requisite.
        dt_date.setOnFocusChangeListener((view, hasFocus) -> {
            if (view.isEnabled() && hasFocus) {
                if (allowOutletEditing()
                        && mOutlet.getJuliandayContractDate() > 0.0
                        && mRequisitesForEdit.get(EOutletRequisitesForEdit.CONTRACT.getField(2).detailName)) {
                    showDatePickerDialog();
                }
            }
        });
    }

    @Override
    public boolean validateViews() {
        return isTextDataValid();
    }

    @Override
    public boolean validateData() {
        return true;
    }

    @Override
    public void saveData() {
        // Saving from the host goes through the same path as typing and date picking.
        checkDataAndSave();
    }

    private void showDatePickerDialog() {
        // A new picker is built on each call, preselected from mContractDateCalendar through
        // Utils.getTimeForSelection.
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(mContractDateCalendar))
                .build();

        mDatePickerDialog.addOnPositiveButtonClickListener(
                this::onDateSet);
        mDatePickerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
    }

    /**
     * Returns false when the text is empty and posts an error on the field; returns true for a
     * null field, or for non-empty text after posting a cleared error.
     */
    private boolean isEditTextEmpty(EditText et) {
        if (et == null)
            return true;

        if (TextUtils.isEmpty(et.getText())) {
            et.post(() -> {
                et.setError(getString(R.string.label_outlet_parameter_empty));
                if (et.isFocused()) {
                    et.requestFocus();
                }
            });
            return false;
        } else {
            et.post(() -> et.setError(null));
            return true;
        }
    }

    private boolean isTextDataValid() {
        boolean isValid = true;
        for (EditText et : new ArrayList<EditText>()) {
            if (!isEditTextEmpty(et))
                isValid = false;
        }
        return isValid;
    }

    private void checkDataAndSave() {
        if (!isTextDataValid())
            return;

        final String text = ew_contract.getText().toString();
        // The number is stored even when it is empty.
        mOutlet.setContractNumber(text);
        // A non-empty number keeps the calendar date if it is set and falls back to now otherwise,
        // so typing a number with no date yet dates it today. An empty number stores -1, and
        // refreshDate then shows "---" and disables the date field.
        if (text.length() > 0) {
            if (mContractDateCalendar.getTimeInMillis() > 0)
            {
                mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(mContractDateCalendar));
            }
            else
            {
                mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));
            }
        } else {
            mOutlet.setJuliandayContractDate(-1);
        }
        // Refreshes the display from the value just stored, before the outlet is persisted.
        refreshDate();
        mOutlet.save();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Debounce: save only after the user stops typing
        timer.cancel();
        // Each keystroke cancels the pending save and starts over, so continuous typing saves
        // once, one second after the last change; the task runs on the Timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ContractFragment.this.checkDataAndSave();
            }
        }, DELAY_MILLI_SECONDS);
    }

    public void onDateSet(Long selection) {
        // The picker's selection is read in UTC so the chosen calendar day is recovered whatever
        // the device's time zone.
        Calendar selected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selected.setTimeInMillis(selection);

        // Only year, month and day are replaced; the calendar keeps its other fields, including
        // time of day.
        mContractDateCalendar.set(selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH),
                selected.get(Calendar.DAY_OF_MONTH));
        // A picked date is saved at once, without the debounce.
        checkDataAndSave();
    }
}
