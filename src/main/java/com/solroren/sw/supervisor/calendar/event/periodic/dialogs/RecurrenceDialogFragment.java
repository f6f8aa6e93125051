/*
 * Hosts the dialog where a user turns recurrence on or off, picks a pattern type and sets the
 * range for an event. It edits a parcel copy of the event's Recurrence. The spinner picks which
 * pattern view model (daily, weekly or monthly) is built into the pattern container. The range
 * compound view handles the end of the series. Both report selection changes, which, together with
 * the switch, decide whether OK is enabled. On OK the pattern view model produces the result and
 * the range view fills its fields; the listener then receives that result, or null when the switch
 * is off.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.periodic.view.RecurrenceRangeCompoundView;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.DailyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.MonthlyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.WeeklyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.BaseViewModel;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.DailyViewModel;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.MonthlyViewModel;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.WeeklyViewModel;

/**
 * Dialog-fragment hosting views for setting recurrence
 */
public class RecurrenceDialogFragment extends DialogFragment
{
    public static final String KEY = "id";
    public static final String IS_UI_ENABLED_KEY = "isUIEnabled_key";

    private Spinner mSpinner;
    private Switch mSwitch;
    ViewGroup mPatternContainer;
    ViewGroup mRangeContainer;

    private BaseViewModel mPatternViewModel;
    private RecurrenceRangeCompoundView mRangeCompoundView;

    private Recurrence mRecurrence;
    private boolean mIsUIEnabled;

    private OnRecurrenceSetListener listener;

    private Button mPositiveButton;
    private ColorStateList mPositiveColor;

    /**
     * Start as true and become false when the pattern or range view reports a selection change of
     * true; OK is only enabled when both are true and the switch is on.
     */
    private boolean mPatternSelected = true;
    private boolean mRangeSelected = true;
    /**
     * Spinner position, which matches the recurrence type: 0 daily, 1 weekly, 2 monthly; type 3 is
     * folded into 2 in initPatternViewModel.
     */
    private int mSelectedPosition;
    private Bundle savedInstance;

    public static RecurrenceDialogFragment newInstance(EventModel eventModel)
    {
        RecurrenceDialogFragment recurrenceDialog = new RecurrenceDialogFragment();

        Bundle arguments = new Bundle();
        Recurrence recurrence = eventModel.getRecurrence();
        // "isNew" records whether the event had no recurrence; restoreInstanceState uses it to
        // start with the switch off for a new recurrence.
        arguments.putBoolean("isNew", recurrence == null);

        if (recurrence == null)
        {
            recurrence = new Recurrence();
            recurrence.id = Commons.makeNewGuidForDB();
        }
        // The start date always comes from the event, for both new and existing recurrences.
        recurrence.startDate = eventModel.mDateStart;
        // The dialog edits a copy, so a pattern changed and then cancelled leaves the event's
        // recurrence as it was.
        Parcel copy = Parcel.obtain();
        recurrence.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        arguments.putParcelable(KEY, Recurrence.CREATOR.createFromParcel(copy));
        copy.recycle();

        recurrenceDialog.setArguments(arguments);
        return recurrenceDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.savedInstance = savedInstanceState;
        AlertDialog d = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setCancelable(false)
                .setView(R.layout.frg_dialog_periodic_events)
                .setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    // The result recurrence is taken from the pattern view model first, and the
                    // range view then writes its fields into that object.
                    mRecurrence = mPatternViewModel.getResultRecurrence();
                    mRangeCompoundView.fillRecurrenceFields(mRecurrence);

                    if (!mIsUIEnabled)
                    {
                        // With the switch off, the listener receives null, meaning no recurrence,
                        // whatever the pattern and range views hold.
                        mRecurrence = null;
                    }

                    dialogInterface.dismiss();

                    if (listener != null)
                    {
                        listener.onRecurrenceSet(mRecurrence);
                    }
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Dismiss is handled by the dialog itself
                })
                .create();

        // Window features have to be requested before the dialog's content is set, so this is done
        // here, before the dialog is shown.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // mRecurrence must be restored before the dialog is shown, because initViews builds the
        // range and pattern views from it.
        restoreInstanceState(savedInstanceState);
        d.setOnShowListener(dialog -> {
            // The positive button and its original text colors are captured here, before any call
            // to setPositiveButtonEnabled, which needs both.
            mPositiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            mPositiveColor = mPositiveButton.getTextColors();

            AlertDialog alertDialog = (AlertDialog)dialog;
            // Clearing these flags and asking for a visible soft input state lets views inside the
            // dialog take focus and show the keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            initViews(d);
        });
        // The DialogFragment's own cancelable flag is what decides whether back or an outside
        // touch dismisses the dialog, so it is set here as well as on the builder.
        setCancelable(false);

        return d;
    }

    private void initViews(Dialog dialog)
    {
        mSpinner = dialog.findViewById(R.id.header_spinner);
        mSwitch = dialog.findViewById(R.id.header_switch);
        mPatternContainer = dialog.findViewById(R.id.recurrence_pattern_container);
        mRangeContainer = dialog.findViewById(R.id.recurrence_range_container);

        // The range view is created before the pattern view model because initPatternViewModel
        // ends in setEnabled, which also calls mRangeCompoundView.setEnabled.
        initRecurrenceRangeView();
        if (mPatternViewModel == null)
        {
            // The pattern view model is only built here when none exists yet; after that the
            // spinner listener rebuilds it.
            initPatternViewModel(mSelectedPosition);
        }

        initSpinner();
        initSwitch();
        mRangeCompoundView.onRestoreInstanceState(savedInstance);
    }

    private void initRecurrenceRangeView()
    {
        RecurrenceRangeCompoundView.Builder builder = new RecurrenceRangeCompoundView.Builder(mRangeContainer, getActivity().getLayoutInflater())
                .setEndDate(mRecurrence.endDate)
                .setNumberOfOccurences(mRecurrence.numberOfOccurences)
                .setFragmentManager(getFragmentManager())
                .setStartDate(mRecurrence.startDate)
                .setOnSelectionChangeListener(isSelected -> {
                    // A report of true disables OK; OK is only re-enabled when the switch is on
                    // and the pattern flag is also true.
                    mRangeSelected = !isSelected;
                    setPositiveButtonEnabled(!isSelected && mIsUIEnabled && mPatternSelected);
                });
        mRangeCompoundView = builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The pattern's fields and its type (a monthly pattern may have switched between a day and
        // a weekday) go into the saved recurrence, which the restored pattern is built from. "rec"
        // stores the same type, which restoreInstanceState reads back as the spinner position.
        mPatternViewModel.onSaveInstanceState(outState);
        // Worked order: the pattern view model saves its state first, then its type is copied into
        // mRecurrence before the recurrence is stored under KEY.
        mRecurrence.recurrenceType = mPatternViewModel.getRecurrenceType();
        outState.putParcelable(KEY, mRecurrence);
        outState.putBoolean(IS_UI_ENABLED_KEY, mIsUIEnabled);
        outState.putInt("rec", mPatternViewModel.getRecurrenceType());
        mRangeCompoundView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void initSwitch()
    {
        // The listener is set before setChecked, so checking the switch for an existing recurrence
        // runs setEnabled(true); an unchanged state gets no callback, and initPatternViewModel has
        // already applied it.
        mSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            mIsUIEnabled = isChecked;
            setEnabled(isChecked);
        });
        mSwitch.setChecked(mIsUIEnabled);
    }

    private void setEnabled(boolean isEnabled)
    {
        // With the switch off, OK stays enabled so "no recurrence" can be confirmed. With it on,
        // OK follows the pattern and range flags.
        if (!isEnabled)
        {
            setPositiveButtonEnabled(true);
        }
        else
        {
            setPositiveButtonEnabled(mPatternSelected && mRangeSelected);
        }

        // The spinner's first child is the TextView of the selected item; it is greyed out while
        // disabled, and the check skips this before the spinner has laid out any child.
        if ((mSpinner).getChildCount() > 0)
            ((TextView)(mSpinner).getChildAt(0)).setTextColor(isEnabled ? Color.BLACK : Color.LTGRAY);
        mSpinner.setEnabled(isEnabled);
        mPatternViewModel.setEnabled(isEnabled);
        mRangeCompoundView.setEnabled(isEnabled);
    }

    private void initSpinner()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.recurrence_types, R.layout.simple_spinner_dropdown_item);
        (mSpinner).setAdapter(adapter);

        mSpinner.setSelection(mSelectedPosition);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The old pattern views are removed before a new view model inflates its own views
                // into the same container.
                mPatternContainer.removeAllViews();
                initPatternViewModel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void initPatternViewModel(int position)
    {
        // A pattern report of true sets mPatternSelected to false and disables OK; OK is only
        // re-enabled when the switch is on and the range flag is also true.
        BaseViewModel.OnSelectionChangeListener listener = isSelected -> {
            mPatternSelected = !isSelected;
            setPositiveButtonEnabled(!isSelected && mIsUIEnabled && mRangeSelected);
        };

        switch (position)
        {
            case 0:
                mPatternViewModel = new DailyViewModel(mRecurrence, new DailyBinder(mPatternContainer, getActivity().getLayoutInflater()))
                    .setOnSelectionChangeListener(listener);
                break;

            case 1:
                initWeeklyPatternViewModel(listener);
                break;

            case 2:
            case 3:
                // Both monthly types use one spinner entry. For example, a saved type of 3 sets
                // mSelectedPosition to 2 here, and because initViews runs this before initSpinner,
                // the spinner then selects position 2.
                mSelectedPosition = 2;
                mPatternViewModel = new MonthlyViewModel(mRecurrence, new MonthlyBinder(mPatternContainer, getActivity().getLayoutInflater()))
                    .setOnSelectionChangeListener(listener);
                break;

            // Any position outside 0 to 3 falls back to the weekly pattern.
            default:
                initWeeklyPatternViewModel(listener);
        }

        // The current switch state is reapplied so that a newly built pattern view starts enabled
        // or disabled to match.
        setEnabled(mIsUIEnabled);
    }

    private void initWeeklyPatternViewModel(BaseViewModel.OnSelectionChangeListener listener)
    {
        mPatternViewModel = new WeeklyViewModel(mRecurrence, new WeeklyBinder(mPatternContainer, getActivity().getLayoutInflater()))
            .setOnSelectionChangeListener(listener);
    }

    private void setPositiveButtonEnabled(boolean enabled)
    {
        mPositiveButton.setEnabled(enabled);
        // When disabled, the text is drawn in a fixed gray resource color; when enabled, the
        // colors captured when the dialog was shown are restored.
        int grayColor = ContextCompat.getColor(getContext(), R.color._color_black_250);

        if (enabled)
        {
            mPositiveButton.setTextColor(mPositiveColor);
        }
        else
        {
            mPositiveButton.setTextColor(grayColor);
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            // On first creation the state comes from the arguments: the switch starts on only for
            // an existing recurrence.
            mRecurrence = getArguments().getParcelable(KEY);
            mIsUIEnabled = !getArguments().getBoolean("isNew");
            // weekly pattern is preselected for a new recurrence
            mSelectedPosition = mRecurrence.recurrenceType != null ? mRecurrence.recurrenceType : 1;
        }
        else
        {
            // After re-creation the spinner position is the saved "rec" type, which can be 3;
            // initPatternViewModel maps it to 2.
            mSelectedPosition = savedInstanceState.getInt("rec");
            mRecurrence = savedInstanceState.getParcelable(KEY);
            mIsUIEnabled = savedInstanceState.getBoolean(IS_UI_ENABLED_KEY);
        }
    }

    public Recurrence getRecurrence()
    {
        return this.mRecurrence;
    }

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener)
    {
        this.listener = listener;
    }

    /** Listener when recurrence set */
    public interface OnRecurrenceSetListener
    {
        void onRecurrenceSet(Recurrence recurrence);
    }
}
