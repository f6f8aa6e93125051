/*
 * Linear layout whose click listener is wrapped in a SmartOnClickListener built with an integer
 * read from the Widget styleable.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;

public class LinearLayoutButtonWidget extends LinearLayout {
    private int mTimeOut = 0;
    private OnClickListener mOnClickListener;

    public LinearLayoutButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        mTimeOut = typedArray.getInt(21, 0);

        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The wrapper reads mOnClickListener only when it fires, so assigning it after the super
        // call is enough; the wrapper gets the mTimeOut read in the constructor, default 0.
        super.setOnClickListener(new SmartOnClickListener(mTimeOut) {
            @Override
            public void smartOnClick(View v) {
                mOnClickListener.onClick(v);
            }
        });
        mOnClickListener = l;
    }
}
