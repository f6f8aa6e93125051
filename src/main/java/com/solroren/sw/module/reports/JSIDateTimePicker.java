/*
 * Lets page JavaScript open a native date dialog preset to a yyyy-MM-dd date. The chosen day goes
 * back to the page by calling a named JavaScript function with its epoch milliseconds. Both the
 * dialog and that call are posted to the WebView's thread, because bridge methods are not invoked
 * on the UI thread.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JSIDateTimePicker {

    private Context mContext;
    private WebView mWebView;


    public JSIDateTimePicker(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @JavascriptInterface
    public void ShowDateTimePicker(final String methodName, String lastDatePlan) throws ParseException {

        // Carries the picked calendar into the posted callback below as a field.
        class OneShotTask implements Runnable {
            Calendar calendar;
            OneShotTask(Calendar calendar) { this.calendar = calendar; }
            public void run() {}
        }

        final Calendar selectedDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Throws ParseException to the bridge caller when the text does not start with a
        // yyyy-MM-dd date.
        Date date = sdf.parse(lastDatePlan);

        selectedDate.setTime(date);

        mWebView.post(() -> {
        DateTimeDialog dateTimeDialog = new DateTimeDialog(mContext, EDialogType.Date, selectedDate, calendar -> {
            calendar.setTime(calendar.getTime());

            //pass value to webview
            mWebView.post(new OneShotTask(calendar) {
                public void run() {
                    // Builds a URL such as javascript:onPicked(<millis>), so methodName is
                    // inserted as-is and must name a callable function.
                    mWebView.loadUrl("javascript:" + methodName + "(" + calendar.getTimeInMillis() + ")");
                }
            });

        });
        dateTimeDialog.show();
        });
    }

}
