/*
 * Opens the evaluation edit dialog that fits an evaluation type and saves whatever the user picks
 * through MerchResultsData.setResultValue, keyed by fp_Id, ms_Id, eu_Id, target type and object
 * id. The dispatch method chooses one of four builders. Each builder creates its dialog and
 * attaches an accept or select handler that writes the result, but does not show the dialog, so
 * the caller shows it with the current value. Only the list and date paths report the new value
 * back through ResultValueChangeListener. getInputFilters supplies the numeric input pattern for
 * the edit dialog.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.evaluation;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pure.merchandising.dialog.EUDialogCheckBox;
import com.solroren.sw.SWE.pure.merchandising.dialog.EUDialogList;
import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EvaluationHandler
{
    /**
     * Callback for the value just saved. It is not related to
     * EvaluationMenuHandler.ResultValueChangeListener, so one cannot be passed where the other is
     * expected.
     */
    public static abstract class ResultValueChangeListener
    {
        public abstract void onChanged(String newValue);
    }

    /**
     * Short form for general evaluations: the target is TargetType.General, object_Id is null and
     * no listener is notified of changes.
     */
    public static void showEvaluationDialog(
            Context context,
            String fp_Id,
            int ms_Id,
            int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType
    ) {
        showEvaluationDialog(context, fp_Id, ms_Id, eu_Id, euName, resultValue, euType, TargetType.General, null, null);
    }

    public static void showEvaluationDialog(
            Context context,
            String fp_Id,
            int ms_Id,
            int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            TargetType targetType,
            String object_Id,
            ResultValueChangeListener resValChangeListener
    ) {
        // Switching on a null euType throws NullPointerException. Any enum constant not listed
        // falls to default, which opens nothing.
        switch (euType) {
            case Spinner: {
                EUDialogList euDialogList = showEvaluationDialogSpinner(context, fp_Id, ms_Id,
                        eu_Id, euName, resultValue, euType, targetType, object_Id, resValChangeListener);
                // The list dialog also receives eu_Id when shown, unlike the checkbox and edit
                // dialogs, which get only the name and the current value.
                euDialogList.show(eu_Id, euName, resultValue);
                break;
            }
            case Boolean: {
                // This builder takes no listener, so a Boolean edit is saved but
                // resValChangeListener is never called.
                EUDialogCheckBox euDialogCheckBox = showEvaluationDialogBoolean(context, fp_Id,
                        ms_Id, eu_Id, euName, resultValue, euType, targetType, object_Id);
                euDialogCheckBox.show(euName, resultValue);
                break;
            }
            case Date: {
                DateTimeDialog dateTimeDialog = showEvaluationDialogDate(context, fp_Id, ms_Id,
                        eu_Id, euName, resultValue, euType, targetType, object_Id, resValChangeListener);
                dateTimeDialog.show();
                break;
            }
            case Integer:
            case Double:
            case String:
                EditDialog editDialog = showEvaluationDialogEdit(context, fp_Id, ms_Id, eu_Id,
                        euName, resultValue, euType, targetType, object_Id);
                // Integer, Double and String share one text dialog. showEvaluationDialogEdit sets
                // the keyboard and input pattern for each type.
                editDialog.show(euName, resultValue, null);
                break;
            default:
                break;
        }
    }

    /**
     * One static formatter, day.month.four-digit year, both parses stored date results and formats
     * picked ones, so dates saved here read back into the picker unchanged.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Despite its name, this builds and returns the list dialog without showing it. euName,
     * resultValue and euType are not used here.
     */
    public static EUDialogList showEvaluationDialogSpinner(
            Context context,
            final String fp_Id,
            final int ms_Id,
            final int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            final TargetType targetType,
            final String object_Id,
            final ResultValueChangeListener resValChangeListener
    ) {
        final EUDialogList dialogList = new EUDialogList(context);
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is read from the dialog rather than from the clicked position. It is
                // saved before the listener runs, and the dialog closes last.
                String result = dialogList.getValue();
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, result, targetType, object_Id);
                if (resValChangeListener != null) {
                    resValChangeListener.onChanged(result);
                }
                dialogList.dismiss();
            }
        });
        return dialogList;
    }

    public static EUDialogCheckBox showEvaluationDialogBoolean(
            Context context,
            final String fp_Id,
            final int ms_Id,
            final int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            final TargetType targetType,
            final String object_Id
    ) {
        final EUDialogCheckBox dialogCheckBox = new EUDialogCheckBox(context);
        // Accepting saves the checkbox value as it is and closes the dialog. No listener is
        // available here.
        dialogCheckBox.setOnAcceptListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, dialogCheckBox.getValue(), targetType, object_Id);
                dialogCheckBox.dismiss();
            }
        });
        return dialogCheckBox;
    }

    public static DateTimeDialog showEvaluationDialogDate(
            Context context,
            final String fp_Id,
            final int ms_Id,
            final int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            final TargetType targetType,
            final String object_Id,
            final ResultValueChangeListener resValChangeListener
    ) {
        // The picker opens at the current time if there is no stored value, or if the stored value
        // does not parse with sDateFormat.
        Calendar date = Calendar.getInstance();
        if (resultValue != null && resultValue.length() > 0) {
            try {
                date.setTime(sDateFormat.parse(resultValue));
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and the calendar keeps the current
                // time, so the dialog still opens.
                e.printStackTrace();
            }
        }
        DateTimeDialog dateTimeDialog = new DateTimeDialog(context, EDialogType.Date, date, new DateTimeDialog.IOnDateTimeSetListener()
        {
            @Override
            public void onDateTimeSet(Calendar calendar) {
                String result = sDateFormat.format(calendar.getTime());
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, result, targetType, object_Id);
                if (resValChangeListener != null) {
                    resValChangeListener.onChanged(result);
                }
            }
        });
        return dateTimeDialog;
    }

    public static EditDialog showEvaluationDialogEdit(
            Context context,
            final String fp_Id,
            final int ms_Id,
            final int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            final TargetType targetType,
            final String object_Id
    ) {
        final EditDialog editDialog = new EditDialog(context);
        int inputType;
        // Integer gets a digits-only keyboard and Double also allows a decimal point. Every other
        // type, which means String here, gets multi-line text without suggestions.
        if (euType == EvaluationType.Integer) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (euType == EvaluationType.Double) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        // The first flag is true for Integer and Double and false only for String. The 255 and the
        // filter from getInputFilters complete the parameters.
        editDialog.setEditParams(new EditDialog.EditTextParams(
                euType != EvaluationType.String,
                255,
                inputType,
                getInputFilters(euType))
        );
        editDialog.setOnAcceptListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // getValue is cast to String, so a different value type from EditDialog would
                // throw ClassCastException here.
                String resultValue = (String) editDialog.getValue();
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, resultValue, targetType, object_Id);
                editDialog.dismiss();
            }
        });
        return editDialog;
    }

    /**
     * Returns null for String, so free text gets no pattern. Any other type gets a
     * PartialRegexInputFilter.
     */
    public static PartialRegexInputFilter getInputFilters(EvaluationType euType) {
        PartialRegexInputFilter pattern = null;
        if (euType != EvaluationType.String) {
            String regex;
            if (euType == EvaluationType.Double) {
                // A full match needs a point and one or two decimals, with no leading zero before
                // other integer digits. For example, "0.5" and "123.45" match, while "01.5" and
                // "1.234" do not.
                regex = "((0|([1-9](\\d{1,8})?))\\.\\d{1,2})"; //  up to 9 integer digits and up to 2 decimals after point
            } else {
                // Every non-String type other than Double gets this pattern, although
                // showEvaluationDialogEdit only reaches it for Integer.
                regex = "0|([1-9]\\d{1,8})?"; //  up to 9 integer digits
            }
            pattern = new PartialRegexInputFilter(regex);
        }
        return pattern;
    }
}
