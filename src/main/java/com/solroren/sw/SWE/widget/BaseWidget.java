/*
 * Base for form widgets that report edits. Subclasses override the initViews and updateWidget
 * hooks and call onDataChange, which forwards to the registered listener with a null second
 * argument, or only logs when no listener is set.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public abstract class BaseWidget extends RelativeLayout {
    protected OnDataChangeListener mDataChangelistener;
    
    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BaseWidget(Context context) {
        super(context);
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.mDataChangelistener = onDataChangeListener;
    }
    
    protected void initViews() {
        
    }
    
    protected void onDataChange() {
        if (mDataChangelistener != null) {
            mDataChangelistener.onDataChange(this, null);
        } else {
            Log.d("Base widget","DataChangeListener is null");
        }
    }
    
    protected void updateWidget() {
        
    }
}
