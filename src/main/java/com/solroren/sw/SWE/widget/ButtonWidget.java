/*
 * Button whose click listener is always wrapped in a SmartOnClickListener built with a timeout
 * read from the Widget styled attributes.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solroren.sw.SWE.R;

public class ButtonWidget extends Button {
    
    private int mTimeOut = 0;
    private OnClickListener mOnClickListener;
    
    public ButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        mTimeOut = mAttributesArray.getInt(21, 0);
        mAttributesArray.recycle();
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The wrapper reads mOnClickListener at click time, so assigning it after the super call
        // still routes clicks to the latest listener. The timeout used is the one read in the
        // constructor.
        super.setOnClickListener(new SmartOnClickListener(mTimeOut) {
             @Override
             public void smartOnClick(View v) {          
                 mOnClickListener.onClick(v); 
             }
        });
        mOnClickListener = l;
    }

}
