/*
 * Base layout for widgets that report edits to one OnDataChangeListener; subclasses call
 * onDataChange after a change and may override the empty initViews and updateWidget hooks.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solroren.sw.logback.Log;

public abstract class BaseWidget extends RelativeLayout {

    protected OnDataChangeListener mDataChangelistener;

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWidget(Context context) {
        super(context);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener){
        mDataChangelistener = listener;
    }

    /**
     * Passes this widget as sender and null as data; with no listener set, the change is only
     * logged at debug level.
     */
    protected void onDataChange(){
        if(null != mDataChangelistener)
            mDataChangelistener.onDataChange(this, null);
        else
            Log.d("Base widget", "DataChangeListener is null");
    }
    
    protected void initViews(){
    }
    
    protected void updateWidget(){
    }
}
