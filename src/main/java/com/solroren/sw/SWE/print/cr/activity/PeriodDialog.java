/*
 * Wraps a BaseDialog holding a from/to date-time pair, a message and an accept button, so callers
 * can pick a period. The constructor installs change listeners that clamp both dates: neither may
 * pass the time captured when the dialog was built, and from may not come after to. Callers set
 * texts and the accept listener, call show, then read getDateFrom and getDateTo and dismiss.
 */
package com.solroren.sw.SWE.print.cr.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.DateTimeButtonWidget;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

import java.util.Calendar;

public class PeriodDialog {
    private BaseDialog mDialog;
    private Context mContext;

    private Button mAcceptBtn;
    private DateTimeButtonWidget mDateFrom;
    private DateTimeButtonWidget mDateTo;
    private TextView mMessage;

    /**
     * Captured once at construction, so the upper bound stays fixed for the dialog's lifetime
     * rather than following the clock.
     */
    private Calendar mCurrentDate = Calendar.getInstance();

    public PeriodDialog(Context context) {
        this.mContext = context;

        mDialog = new BaseDialog(mContext);
        mDialog.setContentView(R.layout.dialog_period);

        mAcceptBtn = mDialog.findViewById(R.id.period_dialog_accept_btn);

        mDateFrom = mDialog.findViewById(R.id.period_dialog_date_from);
        mDateFrom.setOnDataChangeListener((oldValue, newValue) -> {
            // mDateTo is only assigned further down the constructor, so this listener depends on
            // firing only after construction completes.
            Calendar from = mDateFrom.getDateTime();
            Calendar to = mDateTo.getDateTime();

            if (from.compareTo(mCurrentDate) > 0) {
                mDateFrom.setDateTime(mCurrentDate);
            }
            // Both checks compare the from value read before the first clamp. For example, with
            // from at 10:00 tomorrow, now at 9:00 and to at 8:00, from is first set to now and
            // then set to 8:00, so the smaller bound wins.
            if (from.compareTo(to) > 0) {
                mDateFrom.setDateTime(to);
            }
        });

        mDateTo = mDialog.findViewById(R.id.period_dialog_date_to);
        mDateTo.setOnDataChangeListener((oldValue, newValue) -> {
            Calendar from = mDateFrom.getDateTime();
            Calendar to = mDateTo.getDateTime();

            if (to.compareTo(mCurrentDate) > 0) {
                mDateTo.setDateTime(mCurrentDate);
            }
            // This mirrors the from listener: to is capped at the construction time, then raised
            // to from if it is earlier.
            if (to.compareTo(from) < 0) {
                mDateTo.setDateTime(from);
            }
        });

        mMessage = mDialog.findViewById(R.id.period_dialog_message);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void show() {
        mDialog.show();
    }

    public void setAcceptBtnOnClickListener(View.OnClickListener listener) {
        mAcceptBtn.setOnClickListener(listener);
    }

    public void setAcceptBtnText(int resId) {
        mAcceptBtn.setText(resId);
    }

    public void setAcceptBtnText(String text) {
        mAcceptBtn.setText(text);
    }

    public void setMessageText(int resId) {
        mMessage.setText(resId);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public void setDateFrom(Calendar calendar) {
        mDateFrom.setDateTime(calendar);
    }

    /**
     * If the widget holds a single listener, this replaces the clamping listener set up in the
     * constructor.
     */
    public void setDateFromOnChangeListener(OnDataChangeListener listener) {
        mDateFrom.setOnDataChangeListener(listener);
    }

    public Calendar getDateFrom() {
        return mDateFrom.getDateTime();
    }

    public void setDateFromText(String text) {
        mDateFrom.setLabel(text);
    }

    public void setDateFromText(int resId) {
        mDateFrom.setLabel(mContext.getString(resId));
    }

    public void setDateTo(Calendar calendar) {
        mDateTo.setDateTime(calendar);
    }

    public void setDateToOnChangeListener(OnDataChangeListener listener) {
        mDateTo.setOnDataChangeListener(listener);
    }

    public Calendar getDateTo() {
        return mDateTo.getDateTime();
    }

    public void setDateToText(String text) {
        mDateTo.setLabel(text);
    }

    public void setDateToText(int resId) {
        mDateTo.setLabel(mContext.getString(resId));
    }
}
