/*
 * Shows a list of name/value pairs in a dialog. The constructor builds a scrolling vertical layout
 * with one row per item, gives it a white background, and sizes the window to full width and the
 * height of its content. Each row puts the name in a plain black label and the value in a bold
 * black label that fills the remaining width.
 */
package com.solroren.sw.SWE.pos.local_pos.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosInfo;

import java.util.List;

public class LocalPosInfoDialog extends BaseDialog {

    public LocalPosInfoDialog(Context context, List<LocalPosInfo.InfoItem> infos) {
        super(context);
        View v = getContentView(infos);
        v.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(v);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel_background));
    }

    @SuppressWarnings("ResourceType")
    private View getContentView(List<LocalPosInfo.InfoItem> infos) {
        // A ScrollView holds a single child, so every row goes into rootLayout, which lets long
        // lists scroll.
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout rootLayout = new LinearLayout(getContext());
        scrollView.addView(rootLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(5, 5, 5, 5);

        // An empty list gives an empty scroll view; a null list throws NullPointerException in
        // this loop.
        for (LocalPosInfo.InfoItem info : infos) {
            LinearLayout layout = new LinearLayout(getContext());
            TextView nameView = new TextView(getContext());
            TextView valView = new TextView(getContext());
            nameView.setText(info.getName());
            nameView.setTextColor(Color.BLACK);
            valView.setText(info.getValue());
            valView.setTextColor(Color.BLACK);
            valView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            // Padding values are raw pixels; the 5px left padding separates the value from the
            // name.
            valView.setPadding(5, 0, 0, 0);
            layout.addView(nameView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // FILL_PARENT lets the value take the width the wrapped name leaves, so long values
            // wrap inside it.
            layout.addView(valView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            rootLayout.addView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return scrollView;
    }

}
