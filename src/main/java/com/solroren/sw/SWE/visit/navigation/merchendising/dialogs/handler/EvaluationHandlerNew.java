/*
 * Opens the input dialog that fits an evaluation's data type and writes the chosen value to
 * MerchResultsData inside that dialog's own callback. showEvaluationDialog switches on the
 * EvaluationType and delegates to one builder per kind: a list for Spinner, a checkbox for
 * Boolean, a date picker for Date and an edit box for Integer, Double and String. Each builder
 * captures the fp, ms, eu, target type and object ids in its listener, so the caller never saves
 * anything itself. Dates are stored as text through one shared dd.MM.yyyy format, and
 * getInputFilters supplies the regex filter used by numeric edit boxes.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogCheckBoxNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogListNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EditDialogNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.ListenersHolderNew;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Class to show dialogs for Evaluation and save Evaluation result value to database
 */
public class EvaluationHandlerNew {
    /**
     * Used both to parse the stored value in showEvaluationDialogDate and to format the picked
     * date, so stored dates keep the day.month.four-digit-year text form, e.g. day 7 of the third
     * month is written 07.03 followed by the year.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Shortcut for general evaluations: target type General, no object id and no change listener.
     */
    public static AlertDialog showEvaluationDialog(final Context context, final String fp_Id,
                                                   final int ms_Id, final int eu_Id, final String euName,
                                                   final String resultValue,
                                                   final EvaluationType euType,
                                                   final DialogInterface.OnDismissListener onDismissListener) {
        return showEvaluationDialog(context, fp_Id, ms_Id, eu_Id, euName, resultValue, euType,
                TargetType.General, null, null, onDismissListener);
    }

    /**
     * The returned AlertDialog lets the caller close it later; it stays null for Date, whose
     * picker is a fragment shown by tag, and a null euType makes the enum switch throw a
     * NullPointerException.
     */
    public static AlertDialog showEvaluationDialog(final Context context, final String fp_Id,
                                                   final int ms_Id,
                                                   final int eu_Id, final String euName,
                                                   final String resultValue,
                                                   final EvaluationType euType,
                                                   final TargetType targetType,
                                                   final String object_Id,
                                                   final ResultValueChangeListener resValChangeListener,
                                                   final DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = null;
        switch (euType) {
            case Spinner:
                // Only the Spinner and Date paths hand resValChangeListener on; the Boolean and
                // edit dialogs save without notifying it.
                dialog = showEvaluationDialogSpinner(context, fp_Id, ms_Id, eu_Id, targetType, object_Id, resValChangeListener)
                        .show(eu_Id, euName, resultValue, onDismissListener);
                break;
            case Boolean:
                dialog = showEvaluationDialogBoolean(context, fp_Id, ms_Id, eu_Id, targetType, object_Id)
                        .show(euName, resultValue, onDismissListener);
                break;
            case Date:
                // Requires context to be a FragmentActivity; tag index 2 is the DatePickerDialog
                // class name, which lets ListenersHolderNew.dismissDialogs find and close this
                // picker.
                showEvaluationDialogDate(fp_Id, ms_Id, eu_Id, resultValue, targetType, object_Id, resValChangeListener, onDismissListener)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), ListenersHolderNew.FRG_DIALOG_TAGS[2]);
                break;
            case Integer:
            case Double:
            case String:
                dialog = showEvaluationDialogEdit(context, fp_Id, ms_Id, eu_Id, euType, targetType, object_Id)
                        .show(euName, resultValue, null, onDismissListener);
                break;
        }
        return dialog;
    }

    /**
     * Only builds the list dialog; the caller shows it. Picking any row saves the list's current
     * value at once, notifies the listener if one was given and closes the dialog, so there is no
     * separate accept step.
     */
    public static EUDialogListNew showEvaluationDialogSpinner(final Context context,
                                                              final String fp_Id,
                                                              final int ms_Id, final int eu_Id,
                                                              final TargetType targetType, final String object_Id,
                                                              final ResultValueChangeListener resValChangeListener) {
        final EUDialogListNew dialogList = new EUDialogListNew(context);

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentListView, View v, int position, long id) {
                String result = dialogList.getValue();
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, result, targetType, object_Id);
                if (resValChangeListener != null)
                    resValChangeListener.onChanged(result);
                dialogList.dismiss();
            }
        });

        return dialogList;
    }

    /**
     * Builds, without showing, a checkbox dialog whose accept button stores the checkbox's current
     * value and then dismisses it.
     */
    public static EUDialogCheckBoxNew showEvaluationDialogBoolean(final Context context, final String fp_Id,
                                                                  final int ms_Id,
                                                                  final int eu_Id,
                                                                  final TargetType targetType,
                                                                  final String object_Id) {
        final EUDialogCheckBoxNew dialogCheckBox = new EUDialogCheckBoxNew(context);
        dialogCheckBox.setOnAcceptListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, dialogCheckBox.getValue(), targetType, object_Id);
                dialogCheckBox.dismiss();
            }
        });
        return dialogCheckBox;
    }

    /**
     * Builds the picker preset to the stored date; saving happens only in onDateSet, so closing
     * the picker without setting a date leaves the stored value unchanged.
     */
    public static DatePickerDialog showEvaluationDialogDate(final String fp_Id,
                                                            final int ms_Id,
                                                            final int eu_Id,
                                                            final String resultValue,
                                                            final TargetType targetType,
                                                            final String object_Id,
                                                            final ResultValueChangeListener resValChangeListener,
                                                            DialogInterface.OnDismissListener listener) {

        // Starts from the current date, which stays in place when resultValue is null, empty or
        // fails to parse (the ParseException is only printed).
        final Calendar date = Calendar.getInstance();
        if (resultValue != null) {
            try {
                if (resultValue.length() > 0) {
                    date.setTime(sDateFormat.parse(resultValue));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // GregorianCalendar takes the zero-based monthOfYear as is, so monthOfYear
                        // 0 with dayOfMonth 5 formats as 05.01 followed by the year.
                        GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        String result = sDateFormat.format(newDate.getTime());
                        MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, result, targetType, object_Id);
                        if (resValChangeListener != null)
                            resValChangeListener.onChanged(result);
                    }
                },
                date.get(Calendar.YEAR), /*monthOfYear*/
                date.get(Calendar.MONTH), /*dayOfMonth*/
                date.get(Calendar.DAY_OF_MONTH)
        );

        // Attached here because the caller's show call only takes a fragment manager and a tag.
        datePickerDialog.setOnDismissListener(listener);
        return datePickerDialog;
    }

    public static EditDialogNew showEvaluationDialogEdit(final Context context, final String fp_Id,
                                                         final int ms_Id,
                                                         final int eu_Id,
                                                         final EvaluationType euType,
                                                         final TargetType targetType,
                                                         final String object_Id) {

        final EditDialogNew editDialog = new EditDialogNew(context);

        // Integer gets a plain number keyboard, Double adds the decimal flag, and every other
        // type, here String, gets multi-line text without suggestions.
        int inputType;
        if (euType == EvaluationType.Integer)
            inputType = InputType.TYPE_CLASS_NUMBER;
        else if (euType == EvaluationType.Double)
            inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        else // String
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

        // The first flag is true for Integer and Double only; every type is capped at 255
        // characters, and the filter from getInputFilters is null for String.
        EditDialogNew.EditTextParams params = new EditDialogNew.EditTextParams(euType != EvaluationType.String,
                255, // max length
                inputType, getInputFilters(euType));
        editDialog.setEditParams(params);

        editDialog.setOnAcceptListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The edit value is cast to String, so numbers are saved as the text that was
                // typed.
                String resultValue = (String) editDialog.getValue();
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, resultValue, targetType, object_Id);
                editDialog.dismiss();
            }
        });
        return editDialog;
    }

    /**
     * Returns null for String so text input is unrestricted; Integer and Double get a
     * PartialRegexInputFilter built from a pattern.
     */
    @Nullable
    public static PartialRegexInputFilter getInputFilters(EvaluationType euType) {
        PartialRegexInputFilter filter = null;
        if (euType != EvaluationType.String) {
            String regex = "0|([1-9]\\d{1,8})?";

            // For Double the pattern needs an integer part (0, or a nonzero digit optionally
            // followed by one to eight digits), a point and one or two fraction digits; e.g. 12.5
            // fits as 1, then 2, point, 5.
            if (euType == EvaluationType.Double)
                regex = "((0|([1-9](\\d{1,8})?))\\.\\d{1,2})"; // we'll not allow more than 2 digit after point

            filter = new PartialRegexInputFilter(regex);
        }
        return filter;
    }

    /**
     * Callback given the new stored text after a Spinner pick or a Date set.
     */
    public static abstract class ResultValueChangeListener {
        public abstract void onChanged(String newResultValue);
    }
}
