/*
 * Opens the dialog that matches an evaluation's data type and saves the chosen value through
 * MerchResultsData.setResultValue. The long showEvaluationDialog overload dispatches Spinner to a
 * list dialog, Boolean to a check box dialog, Date to a date picker fragment, and Integer, Double
 * and String to a text dialog. The short overload supplies TargetType.General, with no object id
 * and no change listener. Each call overwrites the static mOnAnswerChosenListener, which the list
 * and date callbacks read when a value is picked, so it refers to whichever caller opened a dialog
 * most recently.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogCheckBox;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogList;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EditDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.ListenersHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.MerchandisingListHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EvaluationHandler
{
    /**
     * Shared by every dialog opened through this class; only the list and date callbacks call it.
     */
    private static MerchandisingListHolder.OnAnswerChosenListener mOnAnswerChosenListener;

    public static AlertDialog showEvaluationDialog(Context context, String fpId, int msId, int eu_id, String filterTextValue, String resultValue
            , EvaluationType eaType, DialogInterface.OnDismissListener onDismissListener, MerchandisingListHolder.OnAnswerChosenListener answerChosenListener)
    {
        return showEvaluationDialog(context, fpId, msId, eu_id, filterTextValue, resultValue, eaType, TargetType.General, null, null, onDismissListener, answerChosenListener);
    }

    public static AlertDialog showEvaluationDialog(Context context, String fpId, int msId, int eu_id, String filterTextValue, String resultValue
            , EvaluationType eaType, TargetType type, String objectId, ResultValueChangeListener resultValueChangeListener, DialogInterface.OnDismissListener onDismissListener
            , MerchandisingListHolder.OnAnswerChosenListener answerChosenListener)
    {
        // Stored before dispatch, even when null, so a later pick notifies this caller rather than
        // an earlier one.
        mOnAnswerChosenListener = answerChosenListener;
        switch (eaType)
        {
            case Spinner:
                EUDialogList eaDialog = showEvaluationDialogSpinner(context, fpId, msId, eu_id, type, objectId, resultValueChangeListener);
                return eaDialog.show(eu_id, filterTextValue, resultValue, onDismissListener);
            case Boolean:
                EUDialogCheckBox eaDialogCheckBox = showEvaluationDialogBoolean(context, fpId, msId, eu_id, type, objectId);
                return eaDialogCheckBox.show(filterTextValue, resultValue, onDismissListener);
            case Date:
                DatePickerDialog datePickerDialog = showEvaluationDialogDate(fpId, msId, eu_id, resultValue, type, objectId, resultValueChangeListener, onDismissListener);
                // The cast requires the context to be a FragmentActivity; this branch returns null
                // because the picker is a fragment and not an AlertDialog.
                datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), ListenersHolder.FRG_DIALOG_TAGS[1]);
                return null;
            case Integer:
            case Double:
            case String:
                EditDialog eaEditDialog = showEvaluationDialogEdit(context, fpId, msId, eu_id, eaType, type, objectId);
                return eaEditDialog.show(filterTextValue, resultValue, null, onDismissListener);
        }
        return null;
    }

    public static EUDialogList showEvaluationDialogSpinner(Context context, String fpId, int msId, int eu_id, TargetType targetType, String objectId, ResultValueChangeListener resultValueChangeListener)
    {
        EUDialogList eaDialog = new EUDialogList(context);
        // Picking an item saves it immediately, notifies both listeners and closes the dialog,
        // with no separate confirm step.
        eaDialog.setOnItemClickListener((adapterView, view, i, l) -> {
            String value = eaDialog.getValue();
            MerchResultsData.setResultValue(fpId, msId, eu_id, value, targetType, objectId);
            if (resultValueChangeListener != null)
                resultValueChangeListener.onChanged(value);
            if (mOnAnswerChosenListener!=null)
                mOnAnswerChosenListener.updateListData();
            eaDialog.dismiss();
        });
        return eaDialog;
    }

    public static EUDialogCheckBox showEvaluationDialogBoolean(Context context, String fpId, int msId, int eu_id, TargetType targetType, String objectId)
    {
        EUDialogCheckBox eaDialogCheckBox;
        eaDialogCheckBox = new EUDialogCheckBox(context);
        // Accepting saves the value and closes the dialog; this path calls neither a change
        // listener nor the answer-chosen listener.
        eaDialogCheckBox.setOnAcceptListener((dialog, which) -> {
            String isChecked = eaDialogCheckBox.getValue();

            // if answer is empty, set answer to positive
            if (TextUtils.isEmpty(isChecked)) {
                isChecked = "1";
            }
            MerchResultsData.setResultValue(fpId, msId, eu_id, isChecked, targetType, objectId);
            eaDialogCheckBox.dismiss();
        });
        return eaDialogCheckBox;
    }

    public static DatePickerDialog showEvaluationDialogDate(String fpId, int msId, int eu_id, String resultValue, TargetType targetType, String objectId, ResultValueChangeListener resultValueChangeListener, DialogInterface.OnDismissListener onDismissListener)
    {
        // The picker starts on today's date unless a stored value parses with the dd.MM.yyyy
        // pattern; a parse failure is only logged and today is kept.
        Calendar calendar = Calendar.getInstance();
        try
        {
            if (resultValue != null && resultValue.length() > 0)
                calendar.setTime(getDateFormat().parse(resultValue));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        DatePickerDialog.OnDateSetListener callBack = (view1, year, monthOfYear, dayOfMonth) -> {
            // The picker's month is passed straight through because both it and GregorianCalendar
            // count months from zero.
            GregorianCalendar calendar1 = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            String result = getDateFormat().format(calendar1.getTime());
            MerchResultsData.setResultValue(fpId, msId, eu_id, result, targetType, objectId);
            if (resultValueChangeListener != null)
                resultValueChangeListener.onChanged(result);
            if (mOnAnswerChosenListener!=null)
                mOnAnswerChosenListener.updateListData();
        };
        DatePickerDialog eaDialog = new DatePickerDialog();
        eaDialog.initialize(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        eaDialog.setOnDateSetListener(callBack);
        eaDialog.setOnDismissListener(onDismissListener);
        return eaDialog;
    }

    public static EditDialog showEvaluationDialogEdit(Context context, String fpId, int msId, int eu_id, EvaluationType eaType, TargetType targetType, String objectId)
    {
        EditDialog eaEditDialog;
        EditDialog.EditTextParams editTextParams;
        eaEditDialog = new EditDialog(context);
        int inputType = eaType == EvaluationType.Integer? InputType.TYPE_CLASS_NUMBER : eaType == EvaluationType.Double? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // The input type mirrors the inline edit row, except that text uses the no-suggestions
        // flag instead of the visible-password variation.
        editTextParams = new EditDialog.EditTextParams(eaType != EvaluationType.String, 255, inputType, getInputFilters(eaType));
        eaEditDialog.setEditParams(editTextParams);
        // Accepting stores the text as entered and closes the dialog without notifying any
        // listener.
        eaEditDialog.setOnAcceptListener((dialog, which) -> {
            String value = (String) eaEditDialog.getValue();
            MerchResultsData.setResultValue(fpId, msId, eu_id, value, targetType, objectId);
            eaEditDialog.dismiss();
        });
        return eaEditDialog;
    }

    public static PartialRegexInputFilter getInputFilters(EvaluationType eaType)
    {
        // String returns null, meaning no regex filter. Double allows a whole part without leading
        // zeros followed by one or two decimals, and every other type, including Boolean, Date and
        // Spinner, gets the integer pattern.
        return eaType == EvaluationType.String ? null : new PartialRegexInputFilter(eaType == EvaluationType.Double ? "((0|([1-9](\\d{1,8})?))\\.\\d{1,2})" : "0|([1-9]\\d{1,8})?");
    }

    /**
     * An abstract class rather than an interface, so callers implement it with anonymous
     * subclasses, as EUObjectEvaluationsAdapter does.
     */
    public static abstract class ResultValueChangeListener
    {
        public abstract void onChanged(String value);
    }

    /**
     * Creates a new formatter on each call, so the parse and format paths share no formatter
     * state.
     */
    private static SimpleDateFormat getDateFormat()
    {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }
}
