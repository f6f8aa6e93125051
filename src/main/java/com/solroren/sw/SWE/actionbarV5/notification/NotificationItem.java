/*
 * One notification's label, value text and selected flag, with a text colour derived from the
 * flag. The resource-id constructors resolve the label through the application context once, at
 * construction.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class NotificationItem {
    private static final int  MY_BLACK = 0xff000000;

    private String  mNotifLabel;
    private String  mNotifText;
    /**
     * Black until setSelected(true) loads the selected colour.
     */
    private int     mItemColor = MY_BLACK;
    private boolean mIsSelected = false;

    
    public NotificationItem(String notifLabel, String notifText) {
    	mNotifLabel = notifLabel;
        mNotifText = notifText;
        mItemColor = MY_BLACK;
    }
    
    /** 
     * Create labels from resources
     */
	public NotificationItem(int notifLabel, String notifText) {
    	this(SalesWorksApplication.getContext().getString(notifLabel), notifText);
    }

    public NotificationItem(int notifLabel, String notifText, boolean isSelected)
    {
        this(notifLabel, notifText);
        setSelected(isSelected);
    }

    public NotificationItem(String notifLabel, String notifText, boolean isSelected)
    {
        this(notifLabel, notifText);
        setSelected(isSelected);
    }
    
	public String getNotifLabel(){
		return mNotifLabel;
	}

    public String getNotifText(){
		return mNotifText;
	}

    public void setNotifText(String text)
    {
        mNotifText = text;
    }
    
	public boolean isSelected(){
		return mIsSelected;
	}

    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
        // The colour follows the last setSelected call: selecting loads the colour resource and
        // deselecting goes back to black.
        mItemColor = isSelected ? SalesWorksApplication.getContext().getResources()
                .getColor(R.color.sw_actionbar_v5_selected_item_white) : NotificationItem.MY_BLACK;
    }

    /**
     * @return text color of notification in additional line
     */
	public int getItemTextColor(){
		// NotificationDataHelper uses this for check boxes and the all-items list; in the
		// favourites row it is used only for selected items, which are otherwise white.
		return mItemColor;
	}
}
