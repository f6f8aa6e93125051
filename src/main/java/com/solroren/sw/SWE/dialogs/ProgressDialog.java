/*
 * Shows an indeterminate spinner, tinted black on a white background, beside a message text that
 * fills the rest of a full-width row. The layout is built in code in the constructor, so
 * setMessage can change the text at any time after construction. The class is marked deprecated.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

@Deprecated
public class ProgressDialog extends BaseDialog {

    private final TextView mMessageView;

    public ProgressDialog(Context context) {
        super(context);

        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(Color.WHITE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setPadding(20, 10, 10, 10);
        // MULTIPLY with black darkens the spinner's indeterminate drawable so it stays visible on
        // the white background.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.BLACK,
                PorterDuff.Mode.MULTIPLY);
        ll.addView(progressBar);

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams messageParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the message vertically against the taller spinner.
        messageParams.gravity = Gravity.CENTER_VERTICAL;
        ll.addView(mMessageView, messageParams);

        setContentView(ll);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

}
