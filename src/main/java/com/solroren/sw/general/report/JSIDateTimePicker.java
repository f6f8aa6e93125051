/*
 * Lets page script pick a date in a native dialog: the starting date is parsed as yyyy-MM-dd, and
 * the chosen value is handed back by calling the named script function with epoch milliseconds.
 */
package com.solroren.sw.general.report;

import android.content.Context;
import android.webkit.WebView;

import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JSIDateTimePicker {
	
	private Context mContext;
	private WebView mWebView;
	
	public JSIDateTimePicker(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}
	
	public void ShowDateTimePicker(final String methodName, String selectedTime) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Throws ParseException for text not in yyyy-MM-dd form, before any dialog is shown.
		calendar.setTime(dateFormat.parse(selectedTime));

		DateTimeDialog dateTimeDialog = new DateTimeDialog(mContext,
				EDialogType.Date, calendar,
				new DateTimeDialog.IOnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(Calendar newDateTime) {
						newDateTime.setTime(newDateTime.getTime());
						// For example methodName "setDate" loads javascript:setDate(<millis>), so
						// the function must be reachable globally in the loaded page.
						mWebView.loadUrl("javascript:" + methodName + "(" + newDateTime.getTimeInMillis() + ")");
					}
				});
		dateTimeDialog.show();
	}
}
