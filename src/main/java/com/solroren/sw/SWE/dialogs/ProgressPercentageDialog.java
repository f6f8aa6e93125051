/*
 * Shows a title, a progress bar and a percentage text from R.layout.dialog_progress_percentage.
 * Neither the back key nor a touch outside cancels it, so the caller has to dismiss it.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class ProgressPercentageDialog extends BaseDialog {

    public ProgressPercentageDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_progress_percentage);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Both setTitle overloads write to the layout's own title view, not to the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_progress_percentage_title)).setText(title);
    }

    @Override
    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.dialog_progress_percentage_title)).setText(resId);
    }

    /**
     * Sets the bar and the label together, so 42 gives the text "42 %"; the value is not clamped
     * here.
     */
    public void setProgress(int percent) {
        ((ProgressBar) findViewById(R.id.dialog_progress_percentage_bar)).setProgress(percent);
        ((TextView)findViewById(R.id.dialog_progress_percentage_percent)).setText(String.valueOf(percent) + " %");
    }
}
