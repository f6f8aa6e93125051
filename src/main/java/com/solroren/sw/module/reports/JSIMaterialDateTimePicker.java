/*
 * Opens a Material date picker preset from a yyyy-MM-dd string passed by page JavaScript. On
 * confirmation it calls the named JavaScript function with the picker's Long selection value,
 * posted to the WebView's thread.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.sw.corelib.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JSIMaterialDateTimePicker {

    private Context mContext;
    private WebView mWebView;

    public JSIMaterialDateTimePicker(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @JavascriptInterface
    public void ShowDateTimePicker(final String methodName, String lastDatePlan) throws ParseException {

        final Calendar selectedDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Throws ParseException to the bridge caller when the text does not start with a
        // yyyy-MM-dd date.
        Date date = sdf.parse(lastDatePlan);

        selectedDate.setTime(date);

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();

        builder.setSelection(Utils.getTimeForSelection(selectedDate));

        MaterialDatePicker<Long> picker = builder.build();

        // Only the positive button reports back, so dismissing or cancelling sends nothing to the
        // page.
        picker.addOnPositiveButtonClickListener(selection -> {

            //pass value to webview
            mWebView.post(() -> mWebView.loadUrl("javascript:" + methodName + "(" + selection + ")"));

        });

        // Without a FragmentActivity context no picker appears and the page gets no callback.
        if (mContext instanceof FragmentActivity)
            picker.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
    }
}
