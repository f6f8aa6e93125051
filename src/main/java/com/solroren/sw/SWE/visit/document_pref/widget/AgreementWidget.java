/*
 * A clickable property row shows an agreement's series, number and date, and tapping it opens a
 * dialog for editing them. One onClick handles both the row and the dialog's two buttons,
 * dispatching on view id. Yes applies the values when series and number are both filled, clears
 * everything when both are empty, and warns when only one is given. No just dismisses the dialog.
 * setData supplies the listener that Yes reports to, so it must run before the dialog is
 * confirmed.
 */
package com.solroren.sw.SWE.visit.document_pref.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.widget.DateTimeWidget;

import java.util.Calendar;

public class AgreementWidget extends LinearLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
    public interface OnChangeListener {
        void onValueApply(AgreementWidget view, String series, String number, Calendar date);
        void onValueClear(AgreementWidget view);
    }

    /**
     * These texts are what the row displays, and each dialog is seeded from them.
     */
    private final TextView mSeriesModelText;
    private final TextView mNumberModelText;
    private final TextView mDateModelText;

    private OnChangeListener mOnChangeListener;

    /**
     * Starts as the current time; setData replaces it (possibly with null), and the dialog's Yes
     * button also replaces it.
     */
    private Calendar mAgreementDate = Calendar.getInstance();
    private DateTimeWidget mDialogDateTime;
    /**
     * The dialog and its fields are assigned in showAgreementDialog and rebuilt on every open that
     * happens while no dialog is showing.
     */
    private BaseDialog mDialog = null;
    private EditText mDialogSeriesText = null;
    private EditText mDialogNumberText = null;

    public AgreementWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_property_agreement, this, true);
        // The whole row is clickable, and its clicks fall to the default branch of onClick.
        setOnClickListener(this);

        mSeriesModelText = findViewById(R.id.widget_property_agreement_series_value);
        mNumberModelText = findViewById(R.id.widget_property_agreement_number_value);
        mDateModelText = findViewById(R.id.widget_property_agreement_date_value);
    }

    public void setData(String series, String number, Calendar date, OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;

        mSeriesModelText.setText(series);
        mNumberModelText.setText(number);

        mAgreementDate = date;
        if (mAgreementDate != null) {
            // setData shows the date as "d MMM yyyy", while a Yes apply shows it as "dd.MM.yyyy".
            CharSequence dateStr = DateFormat.format("d MMM yyyy", mAgreementDate);
            mDateModelText.setText(dateStr);
        } else {
            // The cast picks the CharSequence overload of setText, so a null date clears the text.
            mDateModelText.setText((CharSequence) null);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.dialog_widget_agreement_button_yes: {
                // Values are trimmed, so text made only of whitespace counts as empty in the
                // checks below.
                String series = mDialogSeriesText.getText().toString().trim();
                String number = mDialogNumberText.getText().toString().trim();
                // The picker's date is read before validation, so it is stored even when the
                // warning path is taken.
                mAgreementDate = mDialogDateTime.getDateTime();

                // Both fields are filled: the row is updated, the listener gets the values and the
                // dialog closes.
                if (!TextUtils.isEmpty(series) && !TextUtils.isEmpty(number)) {
                    mSeriesModelText.setText(series);
                    mNumberModelText.setText(number);
                    CharSequence dateStr = DateFormat.format("dd.MM.yyyy", mAgreementDate);
                    mDateModelText.setText(dateStr);
                    mOnChangeListener.onValueApply(this, series, number, mAgreementDate);
                    mDialog.dismiss();
                } else if (TextUtils.isEmpty(series) && TextUtils.isEmpty(number)) {
                    mSeriesModelText.setText("");
                    mNumberModelText.setText("");
                    mDateModelText.setText("");
                    mDialogSeriesText.setText("");
                    mDialogNumberText.setText("");
                    mAgreementDate = Calendar.getInstance();
                    mOnChangeListener.onValueClear(this);
                    mDialog.dismiss();
                } else {
                    new MessageDialog(getContext(), 10000, getWarningMessage(series, number))
                            .show();
                }
                break;
            }
            case R.id.dialog_widget_agreement_button_no:
                mDialog.dismiss();
                break;
            default:
                showAgreementDialog();
                break;
        }
    }

    /**
     * From onClick exactly one of the two fields is empty, so one of the two messages is returned.
     */
    private int getWarningMessage(String series, String number) {
        if (TextUtils.isEmpty(series))
            return R.string.msg_agreement_empty_series;
        else if (TextUtils.isEmpty(number))
            return R.string.msg_agreement_empty_member;

        return 0;
    }

    private void showAgreementDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs,
        // and each new dialog starts from the row's current values.
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_widget_agreement, null);
            view.findViewById(R.id.dialog_widget_agreement_button_yes).setOnClickListener(this);
            view.findViewById(R.id.dialog_widget_agreement_button_no).setOnClickListener(this);

            mDialogSeriesText = view.findViewById(R.id.dialog_widget_agreement_value_series);
            mDialogNumberText = view.findViewById(R.id.dialog_widget_agreement_value_number);
            mDialogDateTime = view.findViewById(R.id.dialog_widget_agreement_date_picker);

            mDialogSeriesText.setText(mSeriesModelText.getText());
            mDialogNumberText.setText(mNumberModelText.getText());
            // A null date is replaced by now only for the picker; mAgreementDate itself stays null
            // until Yes is pressed.
            mDialogDateTime.setDateTime(mAgreementDate == null ? Calendar.getInstance() : mAgreementDate);

            mDialog = new BaseDialog(getContext());
            mDialog.setContentView(view);
            // The dialog window is stretched to full width, with its height wrapping the content.
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        mDialog.show();
    }
}
