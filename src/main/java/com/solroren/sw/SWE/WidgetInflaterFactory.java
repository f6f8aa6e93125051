package com.solroren.sw.SWE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Expands short tag names to full class names. Every view it creates is passed to an optional
 * helper.
 */
public class WidgetInflaterFactory implements LayoutInflater.Factory {
    /**
     * <p>A helper interface that is used to process all inflated views by LayoutInflater automagically.</p>
     */
    public interface WidgetInflaterHelper{
    	/**
         * <p>This method is called automatically by {@link com.solroren.sw.SWE.WidgetInflaterFactory}</p>
         * @param context <em>Always</em> the context of the layout
         * @param view <em>Always</em> the inflated view
         * @param attrs <em>Always</em> the attributes
         */		
		public void inflaterViewHelper(Context context, View view, AttributeSet attrs);
	}
	
	private LayoutInflater mInflater;
	private WidgetInflaterHelper mInflaterHelper;
	
	public WidgetInflaterFactory(LayoutInflater inflater) {
		mInflater = inflater;
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
	    View result = null;
	    // Unqualified names default to android.widget, so "TextView" becomes
	    // "android.widget.TextView".
	    String viewFullName = "android.widget." + name;
	    if (name.equals("View") || name.equals("ViewGroup")) {
	        viewFullName = "android.view." + name;
        } else if (name.equals("WebView")) {
            viewFullName = "android.webkit." + name;
        } else if (name.startsWith("com.solroren.")) {  
            viewFullName = name;
        } else if (name.contains(".")) {
            viewFullName = name;
        }
        try {
            result = mInflater.createView(viewFullName, null, attrs);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        // The helper runs only for views this factory created itself.
        if (mInflaterHelper != null && result != null) {
            mInflaterHelper.inflaterViewHelper(context, result, attrs);
        }
        return result;
	}
	
	/**
     * @param inflaterHelper {@link com.solroren.sw.SWE.WidgetInflaterFactory.WidgetInflaterHelper}
     */
	public void setInflaterHelper(WidgetInflaterHelper inflaterHelper) {
		mInflaterHelper = inflaterHelper;
	}

}
