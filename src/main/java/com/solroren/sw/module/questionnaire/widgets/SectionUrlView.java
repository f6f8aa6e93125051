/*
 * Holds a web address for a layout widget and can open it by sending a view intent through its
 * context. The constructor adds an http scheme when neither an http nor an https prefix is
 * present. isVisible reports whether the widget is shown and whether its global rectangle overlaps
 * the device display.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.RelativeLayout;

/**
 * Widget for displaying URL
 */
public class SectionUrlView extends RelativeLayout {

    private String mUrl;

    public SectionUrlView(Context context, String url) {
        super(context);
    	this.mUrl = url;
    	if (!this.mUrl.startsWith("http://") && !this.mUrl.startsWith("https://"))
    		this.mUrl = "http://" + this.mUrl;
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
        	   	   	    
    /**
     * Open url in new activity
     */
    private void openUrl() {
    	if (mUrl!=null)
    	{
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		    getContext().startActivity(intent);
    	} 
    }  
    
    /**
     * 
     * @return true if the view is visible on screen
     */
    public boolean isVisible() {
        if (!isShown()) 
            return false;

        Rect actualPosition = new Rect();
        this.getGlobalVisibleRect(actualPosition);
    
        Rect screen = new Rect(0, 0, 
        				Resources.getSystem().getDisplayMetrics().widthPixels, 
        				Resources.getSystem().getDisplayMetrics().heightPixels);

        // Rect.intersect changes actualPosition only when it returns true, so the all-zero test
        // sees the unmodified rectangle. An all-zero rectangle also counts as visible.
        return actualPosition.intersect(screen) ||
        		(actualPosition.left == 0 && actualPosition.right == 0 &&
        		 actualPosition.top == 0 && actualPosition.bottom == 0);
    }
}
