/*
 * A horizontal strip made of a non-clickable calendar icon followed by four clickable date cells,
 * with a thin grey line before each cell. initDates stores the listener and rebuilds every child
 * from the given texts. A tap on a cell reports its index, from 0 to 3, which is kept as the
 * cell's view tag.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class ClientCardDates extends LinearLayout implements View.OnClickListener{
    private OnDateClickListener mListener;
    
    public ClientCardDates(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    /**
     * dates must hold at least four entries, since initView reads indices 0 to 3; with a null
     * listener, taps are ignored.
     */
    public void initDates(String[] dates, OnDateClickListener listener) {
        mListener = listener;
        initView(dates);
    }

    @Override
    public void onClick(View v) {
        // Only the date cells register this listener, and each carries an Integer tag, so the
        // unboxing cast holds.
        int tag = (Integer)v.getTag();
        if (mListener != null) {
            mListener.onDateClick(this, tag);
        }
    }
    
    /**
     * Fills this widget with images and text
     * @param dates An array of texts to set
     */
    private void initView(String[] dates) {
        
        // Clears earlier children so that repeated initDates calls do not stack strips.
        removeAllViews();
        
        LinearLayout calendarIcon = new LinearLayout(getContext());
        calendarIcon.setBackgroundResource(R.drawable.client_card_dates_selector_white);
        calendarIcon.setClickable(false);
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.ic_items_date_white);
        LayoutParams llParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        llParams.gravity = Gravity.CENTER_HORIZONTAL;
        calendarIcon.addView(iv, llParams);
        // The icon gets layout weight 0.92 and each date cell 0.77.
        addView(calendarIcon, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.92f));
        
        for (int i=0; i<4; i++) {
                  
            View separator = new View(getContext());
            separator.setBackgroundResource(R.color.text_color_grey);
            separator.setPadding(5, 0, 5, 0);
            // Each separator is 1 pixel wide and spans the strip's height.
            addView(separator, new LayoutParams(1, LayoutParams.MATCH_PARENT));
            
            
            LinearLayout item = new LinearLayout(getContext());
            item.setBackgroundResource(R.drawable.client_card_dates_selector_white);
            item.setOnClickListener(this);
            item.setGravity(Gravity.CENTER);
            // The loop index becomes the tag that onClick reports as the date index.
            item.setTag(i);
            addView(item, new LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.MATCH_PARENT, 0.77f));
            
            TextView tvItem = new TextView(getContext());
            tvItem.setText(dates[i]);
            tvItem.setTextSize(12);
            tvItem.setTextColor(Color.BLACK);
            item.addView(tvItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
            
    }
    
    public interface OnDateClickListener {
        
        /**
         * Called when one of the date items is clicked
         * @param widget the instance of current widget
         * @param index the index of the clicked date item
         */
        public void onDateClick(ClientCardDates widget, int index);
        
    }
}
