/*
 * Shows a time-of-day range as "HH:MM - HH:MM" on a button and edits it in a dialog with four
 * pickers. The nested TimeRangeDialog keeps the range as two millisecond counts. A button click
 * opens the dialog, and its accept button reads the pickers back, updates the button text,
 * notifies the optional listener and closes the dialog. Dates, raw milliseconds and fractional day
 * numbers all end in setValue(long, long), which stores the millis in the dialog and formats the
 * text.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widgets.PickerWidget;

import java.util.Date;

public class TimeRangeButtonWidget extends BaseButtonWidget {
	/* сначала 2 цифры для часов начала, потом двоеточие 2 цифры. минут начала, тире, и далее 2 цифры. часов и двоеточие, потом 2 цифры. минут 
	*	как-то так		: 00:00 - 00:00
	*/
	private static String sRANGE_FORMAT = "%02d:%02d - %02d:%02d";
	
	private TimeRangeDialog dialog;
	
	/**
	 * Runs when the dialog's accept button is clicked. getRangeValue first copies the picker
	 * values into the stored millis, so the button text and the day-number getters agree. The
	 * listener gets the accept button as its view and null as data.
	 */
	private View.OnClickListener onAccept = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setValue(dialog.getRangeValue());
			if(definedListener != null)
				definedListener.onDataChange(v, null);
			dialog.dismiss();
		}
	};
	private OnDataChangeListener definedListener = null;
	
	public TimeRangeButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialog = new TimeRangeDialog(context);
		dialog.setOnAcceptListener(onAccept);
		// The dialog's window and pickers are only built on the first show, so here getRangeValue
		// formats the stored zeros and the button starts as "00:00 - 00:00".
		setValue(dialog.getRangeValue());
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		dialog.show(getLabel());
	}
	
	public void setValue(Date from, Date till) {
		setValue(from.getTime(), till.getTime());
	}
	
	public void setValue(long fromMilliseconds, long tillMilliseconds) {
		int hh_from = TimeRangeDialog.getHours(fromMilliseconds);
		int mm_from = TimeRangeDialog.getMinutes(fromMilliseconds);
		int hh_till = TimeRangeDialog.getHours(tillMilliseconds);
		int mm_till = TimeRangeDialog.getMinutes(tillMilliseconds);
		// Stores the raw values, which may exceed a day, while the text and pickers show only the
		// time of day. For example 90000000 ms (25 h) shows as 01:00.
		dialog.setRangeValue(fromMilliseconds, tillMilliseconds);
		super.setValue(String.format(sRANGE_FORMAT, hh_from, mm_from,
				hh_till, mm_till));
	}
	
	public void setValue(double fromJulianday, double tillJulianday) {
		Log.i("from " + String.valueOf(fromJulianday),
				"to " + String.valueOf(tillJulianday));
		 // Subtracts the day offset 2415018.50 and scales days to milliseconds: 2415019.0 gives
		 // 0.5 day = 43200000 ms, shown as 12:00.
		 setValue(
				 Math.round((fromJulianday - 2415018.50) * 86400 * 1000),
				 Math.round((tillJulianday - 2415018.50) * 86400 * 1000)
				 );	
	}
	
	public double getFromJulianday() {
		// Inverse of setValue(double, double): 09:30 gives 34200000 ms, which is 0.395833 day, so
		// 2415018.895833. Picker changes count here only after an accept has run getRangeValue.
		return ((double)dialog.ldtFromMillis / 1000 / 86400) + 2415018.50;
	}
	public double getTillJulianday() {
		return ((double)dialog.ldtTillMillis / 1000 / 86400) + 2415018.50;
	}
	
	public void setOnAcceptListener(OnDataChangeListener listener) {
		definedListener = listener;
	}

	private static final class TimeRangeDialog {
		private Context mContext;
		private BaseDialog mDialog = null;
		private View.OnClickListener mOnAcceptListenet;
		
		private PickerWidget pw_from_hours,		pw_from_minutes;	//no need  for seconds
		private PickerWidget pw_till_hours,		pw_till_minutes;
		
		private long ldtFromMillis = 0,
					ldtTillMillis = 0;
		
		private TimeRangeDialog(Context context) {
			mContext = context;
		}
		
		private CharSequence getRangeValue() {
			reinitDates();
			int hh_from = getHours(ldtFromMillis),
				mm_from = getMinutes(ldtFromMillis),
				hh_till = getHours(ldtTillMillis),
				mm_till = getMinutes(ldtTillMillis);
			
			return String.format(sRANGE_FORMAT, hh_from, mm_from,
					hh_till, mm_till);
		}
		
		private void setRangeValue(long from, long till) {
			ldtFromMillis = from;
			ldtTillMillis = till;
		}
		private void reinitDates() {
			if(pw_from_hours != null && pw_from_minutes != null
					&& pw_till_hours != null && pw_till_minutes != null) {
				ldtFromMillis = (pw_from_hours.getValue()*60L*60*1000)
						+ (pw_from_minutes.getValue()*60L*1000);
				ldtTillMillis = (pw_till_hours.getValue()*60L*60*1000)
						+ (pw_till_minutes.getValue()*60L*1000);
			}
		}
		
		private void dismiss() {
			if(mDialog != null)
				mDialog.dismiss();
		}
		
		private void show(CharSequence caption) {
			// A fresh dialog and view tree are built whenever none is on screen, so each opening
			// reloads the pickers from the stored millis and drops unaccepted edits. A dialog
			// already showing is just shown again.
			if(mDialog == null || (mDialog != null && !mDialog.isShowing())) {
				mDialog = new BaseDialog(mContext);
				View rootView = LayoutInflater.from(mContext)
						.inflate(R.layout.dialog_time_range, null);
				initViews(rootView, caption);
				mDialog.setContentView(rootView);
				mDialog.getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
			mDialog.show();
		}
		
		private void initViews(View rootView, CharSequence caption) {
			TextView tv_caption = (TextView)rootView.findViewById(
					R.id.dialog_time_range_title);
			tv_caption.setText(caption);
			
			Button btn_accept = (Button)rootView.findViewById(R.id.btn_accept);
			btn_accept.setOnClickListener(mOnAcceptListenet);
			
			pw_from_hours = (PickerWidget)rootView.findViewById(
					R.id.pw_range_from_hours);
			pw_from_minutes = (PickerWidget)rootView.findViewById(
					R.id.pw_range_from_minutes);
			pw_till_hours = (PickerWidget)rootView.findViewById(
					R.id.pw_range_to_hours);
			pw_till_minutes = (PickerWidget)rootView.findViewById(
					R.id.pw_range_to_minutes);
			
			pw_from_hours.setValue(getHours(ldtFromMillis));
			pw_from_minutes.setValue(getMinutes(ldtFromMillis));
			pw_till_hours.setValue(getHours(ldtTillMillis));
			pw_till_minutes.setValue(getMinutes(ldtTillMillis));
		}
		
		private void setOnAcceptListener(View.OnClickListener listener) {
			mOnAcceptListenet = listener;
		}
		
		private static int getHours(long milliseconds) {
			// Whole hours modulo 24: 34200000 ms is 9 h 30 min, giving 9 here and 30 from
			// getMinutes.
			return (int)((milliseconds / 1000 / 60 / 60) % 24);
		}
		private static int getMinutes(long milliseconds) {
			return (int)((milliseconds / 1000 / 60) % 60);
		}
	}
}
