/*
 * Dialog that shows a given view on a white background and closes when a touch on that view lifts.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;

/**
 * Dialog showing the given view, closed by a touch
 */
public class NotificationInfoDialog extends BaseDialog implements View.OnTouchListener {

    public NotificationInfoDialog(Context context, View holder)
    {
        super(context);

        // The dialog listens on the content view itself, so only touches that view receives can
        // close it.
        holder.setOnTouchListener(this);
        holder.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(holder);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window gets its own panel background behind the white content.
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel_background));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            cancel();

        // Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this listener.
        return true;
    }
}
