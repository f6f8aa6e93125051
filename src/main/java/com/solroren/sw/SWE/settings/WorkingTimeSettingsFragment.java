/*
 * Lets the user edit the workday start and end times, a pre-closure reminder choice and an
 * end-of-day notification switch, all stored through SharedPrefsHlpr. Times are kept as minutes
 * since midnight and shown as "HH:MM" text in read-only fields; tapping or focusing a field opens
 * a time picker whose result is written back to the field and then saved from that text. Every
 * saved change is followed by WorkingDayAlarmHelper.changeAlarm, so the alarm always follows the
 * stored settings. A reset button restores the defaults and relies on the switch and spinner
 * listeners to store their own values.
 */
package com.solroren.sw.SWE.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.SpinnerAdapter;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WorkingTimeSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Zero-padded two-digit fields keep the text splittable into exactly two parts on ":", which
     * showTimePickerDialog and getTimeFromEditText depend on.
     */
    private static final String sTIME_FORMAT = "%02d:%02d";
    private static final String DIALOG_TIME_PICKER = "DIALOG_TIME_PICKER";

    private EditText mWorkTimeFrom;
    private EditText mWorkTimeTo;
    private Spinner mSpinner;
    private SwitchCompat mTextNotifSwitcher;
    private Button mResetButton;
    private Button mSettingsButton;

    /**
     * Reused holder that carries the parsed hour and minute into the picker's initial values.
     */
    private final Calendar mTimeCalendar = Calendar.getInstance();

    public WorkingTimeSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_working_time;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedState) {
        mFragmentToolbar.setTitle(R.string.label_settings_working_time);

        View view = inflater.inflate(R.layout.working_time_settings_frg, layout, false);
        mWorkTimeFrom = view.findViewById(R.id.settings_Workday_start);
        mWorkTimeTo = view.findViewById(R.id.settings_Workday_end);
        mSpinner = view.findViewById(R.id.settings_Workday_spinner);
        mTextNotifSwitcher = view.findViewById(R.id.settings_Workday_text_notification);
        mResetButton = view.findViewById(R.id.buttonResetToDefault);
        mSettingsButton = view.findViewById(R.id.btn_choose_sound);
        mSettingsButton.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, CoreApplication.getContext().getPackageName());
            // Opens the system settings page for this app's notification channel with that id, so
            // the user can choose the sound there.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "WORK_DAY_NOTIFICATIONS_CHANNEL_ID");
            startActivity(intent);
        });
        // Runs before the view is attached, so the fields already hold the stored values when the
        // user first sees them.
        initData();
        layout.addView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.settings_Workday_text_notification) {
            SharedPrefsHlpr.putBoolean("KEY_USE_WORKDAY_END_NOTIFICATION", isChecked);
            mSettingsButton.setEnabled(isChecked);
        }
        // Runs for any button that reaches this listener, not only the notification switch.
        WorkingDayAlarmHelper.changeAlarm(getActivity());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first selection comes from the initial setup and must not be saved
        if ((boolean)mSpinner.getTag(R.id.settings_Workday_spinner)) {
            mSpinner.setTag(R.id.settings_Workday_spinner, false);
        } else {
            // The ids built in initSpinnerItems (0 to 3) match their list positions, and
            // setupSpinner passes the stored value back to setSelection as a position.
            SharedPrefsHlpr.putInt("KEY_PRE_CLOSURE_NOTIFICATION", (int) mSpinner.getSelectedItemId());
            WorkingDayAlarmHelper.changeAlarm(getActivity());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void initData() {
        // Both a click and a focus change open the picker, because an unfocused EditText may use
        // the first tap only to take focus.
        View.OnClickListener onClickListener = v -> {
            if (v instanceof EditText)
                showTimePickerDialog((EditText) v);
        };
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            if (hasFocus && (v instanceof EditText)) {
                showTimePickerDialog((EditText) v);
            }
        };

        setTimeFromPrefs();
        // TYPE_NULL keeps the soft keyboard from opening, so the text can only change through the
        // picker.
        mWorkTimeFrom.setInputType(InputType.TYPE_NULL);
        mWorkTimeFrom.setOnClickListener(onClickListener);
        mWorkTimeFrom.setOnFocusChangeListener(onFocusChangeListener);
        mWorkTimeTo.setInputType(InputType.TYPE_NULL);
        mWorkTimeTo.setOnClickListener(onClickListener);
        mWorkTimeTo.setOnFocusChangeListener(onFocusChangeListener);

        setupSpinner();
        mTextNotifSwitcher.setChecked(SharedPrefsHlpr.getBoolean("KEY_USE_WORKDAY_END_NOTIFICATION", false));
        mTextNotifSwitcher.setOnCheckedChangeListener(this);
        mSettingsButton.setEnabled(mTextNotifSwitcher.isChecked());
        // The times are written straight to preferences, while the spinner and switch values are
        // stored by their listeners when setSelection or setChecked actually changes them.
        mResetButton.setOnClickListener(v -> {
            SharedPrefsHlpr.putInt("KEY_TIME_FROM", WorkingDayAlarmHelper.getDefaultTimeFrom());
            SharedPrefsHlpr.putInt("KEY_TIME_TO", WorkingDayAlarmHelper.getDefaultTimeTo());
            setTimeFromPrefs();

            mSpinner.setSelection(0);
            mTextNotifSwitcher.setChecked(false);
        });
    }

    /**
     * Builds the four reminder choices: off, then 5, 15 and 30 minutes inserted into the same
     * format string.
     */
    private List<Pair<Long, Object>> initSpinnerItems(Resources resources) {
        List<Pair<Long, Object>> list = new ArrayList<>();
        list.add(new Pair<>(0l, resources.getString(R.string.label_Workday_pre_closure_off)));
        list.add(new Pair<>(1l, String.format(resources.getString(R.string.label_Workday_pre_closure_before), 5)));
        list.add(new Pair<>(2l, String.format(resources.getString(R.string.label_Workday_pre_closure_before), 15)));
        list.add(new Pair<>(3l, String.format(resources.getString(R.string.label_Workday_pre_closure_before), 30)));
        return list;
    }

    private void setupSpinner() {
        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), initSpinnerItems(getResources()));
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setSelection(SharedPrefsHlpr.getInt("KEY_PRE_CLOSURE_NOTIFICATION", 0));
        // Marks the next selection callback as the one caused by this setup, which onItemSelected
        // then skips instead of saving.
        mSpinner.setTag(R.id.settings_Workday_spinner, true);
        mSpinner.setOnItemSelectedListener(this);
    }

    private void setTimeFromPrefs() {
        setTime(mWorkTimeFrom, SharedPrefsHlpr.getInt("KEY_TIME_FROM", WorkingDayAlarmHelper.getDefaultTimeFrom()));
        setTime(mWorkTimeTo, SharedPrefsHlpr.getInt("KEY_TIME_TO", WorkingDayAlarmHelper.getDefaultTimeTo()));
    }

    /**
     * Falls back to 08:00 when the text is not two parts separated by ":"; for "09:30" the picker
     * opens at hour 9, minute 30.
     */
    private void showTimePickerDialog(EditText editText) {
        int hours = 8;
        int minutes = 0;

        String[] time = editText.getText().toString().split(":");
        if (time.length == 2) {
            hours = Integer.parseInt(time[0]);
            minutes = Integer.parseInt(time[1]);
        }

        mTimeCalendar.set(Calendar.HOUR_OF_DAY, hours);
        mTimeCalendar.set(Calendar.MINUTE, minutes);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            final FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            TimePickerDialog timePickerDialog = (TimePickerDialog) fm.findFragmentByTag(DIALOG_TIME_PICKER);
            // A picker already shown under this tag is left alone, so a click and a focus event
            // together cannot stack two dialogs.
            if (timePickerDialog == null) {
                TimePickerDialog.OnTimeSetListener onTimeSetListener = (pickerLayout, hourOfDay, minute) -> {
                    // Locale.US keeps ASCII digits, so the later Integer.parseInt calls can read
                    // the text back.
                    editText.setText(String.format(Locale.US, sTIME_FORMAT, hourOfDay, minute));
                    // Both fields are saved, not only the edited one, since saveData reads each
                    // time from its field text.
                    saveData();
                };

                timePickerDialog = TimePickerDialog.newInstance(
                        onTimeSetListener,
                        mTimeCalendar.get(Calendar.HOUR_OF_DAY),
                        mTimeCalendar.get(Calendar.MINUTE)
                );

                // Flushes queued fragment transactions before the dialog is added under the shared
                // tag.
                fm.executePendingTransactions();
                timePickerDialog.show(fm, DIALOG_TIME_PICKER);
            }
        }
    }

    private void saveData() {
        SharedPrefsHlpr.putInt("KEY_TIME_FROM", getTimeFromEditText(mWorkTimeFrom));
        SharedPrefsHlpr.putInt("KEY_TIME_TO", getTimeFromEditText(mWorkTimeTo));
        WorkingDayAlarmHelper.changeAlarm(getActivity());
    }

    /**
     * Converts "HH:MM" to minutes since midnight, for example "17:45" gives 17 * 60 + 45 = 1065;
     * any other shape gives 0.
     */
    private int getTimeFromEditText(EditText editText) {
        int minutes = 0;
        String[] time = editText.getText().toString().split(":");
        if (time.length == 2) {
            minutes = Integer.parseInt(time[0])  * 60 + Integer.parseInt(time[1]);
        }
        return minutes;
    }

    /**
     * Formats the hour and minute parts that the helper takes from the stored value, for example 9
     * and 5 become "09:05".
     */
    private void setTime(EditText editText, int timeStamp) {
        editText.setText(String.format(Locale.US, sTIME_FORMAT, WorkingDayAlarmHelper.getHours(timeStamp), WorkingDayAlarmHelper.getMinutes(timeStamp)));
    }
}
