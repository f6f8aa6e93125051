/*
 * Dialog that inflates the given layout, puts each HTML string from a SparseArray into the
 * TextView whose view id is its key, and closes on a touch inside or outside its content, or ten
 * seconds after show().
 */
package com.solroren.sw.SWE.visit.price_cut;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.dialogs.BaseDialog;

@Deprecated
public class FullInfoDialog extends BaseDialog {

    /**
     * Ten seconds in milliseconds, used by postDelayed here and by CalculatorHelper's message
     * dialog.
     */
    public final static int TEN_SECOND = 10 * 1000;

    public FullInfoDialog(Context context, int vId, SparseArray<String> item) {
        super(context);
        setCanceledOnTouchOutside(true); // if you press on the outside of dialog - dialog disappears
        View inflate = getLayoutInflater().inflate(vId, null, false);
        inflate.setOnTouchListener(new View.OnTouchListener() {
            // dialog disappears if you press on dialog window
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                // Returning false does not consume the touch, so child views still receive it.
                return false;
            }
        });

        // fill info dialog with data from item model
        for (int i = 0; i < item.size(); i++) {
            // Each key must be the id of a TextView in the layout; otherwise findViewById returns
            // null and setText throws.
            int key = item.keyAt(i);
            // get the object by the key
            ((TextView) inflate.findViewById(key)).setText(Html.fromHtml(item.get(key)));
        }

        setContentView(inflate);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
        initTimer();
    }

    private void initTimer() {
        // The no-argument Handler needs a Looper on the calling thread, so show() must be called
        // on a looper thread such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, TEN_SECOND);
    }

}
