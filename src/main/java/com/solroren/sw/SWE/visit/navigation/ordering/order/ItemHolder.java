/*
 * Wraps one row of an order item: a container view plus an edit field and a capture widget found
 * inside it. The capture mode, fixed at construction, decides which of the two is shown and how
 * update() writes a value into it. Listeners, tags and the enabled flag are spread across the
 * views, so callers can treat the row as one unit.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.view.View;

import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

public class ItemHolder {
    public View holder;
    public CalcButton edit;
    private CaptureModeWidget capture;
    private CaptureModeEnum mode;

    /**
     * The three ids are looked up inside the given view, so all must exist in its layout; edit and
     * capture are used right away.
     */
    public ItemHolder(View view,CaptureModeEnum mode,int vID,int edit, int btnCapture) {
        this.holder = view.findViewById(vID);
        this.edit = view.findViewById(edit);
        this.capture = view.findViewById(btnCapture);
        this.edit.setLongClickable(true);
        this.capture.setLongClickable(true);
        this.mode=mode;
        initVisibility();
    }
    public void setEnabled(boolean value){
        this.edit.setEnabled(value);
        this.capture.setEnabled(value);
    }
    private void initVisibility(){
        switch (mode) {
            case PRICE:
            case STOCK:
                capture.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                break;
            case PRESENCE:
            case ABSENCE:
                capture.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                break;

            case NOT_FIX:
                // Only the container is hidden here; edit and capture keep whatever visibility the
                // layout gave them.
                holder.setVisibility(View.GONE);
                break;

        }
    }
    public void update(String value){
        if(mode!=null)
        switch (mode) {
            case PRICE:
                break;
            case STOCK:
                // A null value or -1 shows as an empty field: update("-1") clears the text, while
                // update("7") shows 7.
                edit.setText(value==null|| value.equals("-1")?"": value);
                break;
            case PRESENCE:
            case ABSENCE:
                capture.setState(WidgetStateEnum.getStateByValueStandard(value));
                break;

        }
    }
    public void setVisibility(int visibility){holder.setVisibility(visibility);}
    public void setOnClickListener(View.OnClickListener listener){
        edit.setOnClickListener(listener);
        capture.setOnClickListener(listener);
        holder.setOnClickListener(listener);
    }

    /**
     * Sharing one tag lets a single listener find the item from whichever of the three views was
     * clicked.
     */
    public void setTag(Object value) {
        holder.setTag(value);
        edit.setTag(value);
        capture.setTag(value);
    }
}
