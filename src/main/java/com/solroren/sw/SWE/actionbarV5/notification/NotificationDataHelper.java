/*
 * Holds notification items keyed by id and the favourite-id list taken from an
 * INotificationAdapter, and builds views from them. These are a row of favourite label/value
 * pairs, one check box per item for the edit dialog, and a cached list of all items. Favourites
 * are changed in memory by action and removeNotification, and handed back to the adapter only by
 * refreshFavoriteItemsId. With a null adapter mFavorites stays null and mNotifications is an empty
 * array.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class NotificationDataHelper {
	private LinearLayout mAllNotificationsView = null;

	/**
	 * This empty array is replaced by the adapter's, which may be null.
	 */
	private SparseArray<NotificationItem>  mNotifications = new SparseArray<NotificationItem>(10);
	private ArrayList<Integer> 			   mFavorites;

	private INotificationAdapter mAdapter;
	
	public NotificationDataHelper(INotificationAdapter adapter){

		mAdapter = adapter;
		if (mAdapter != null)
		{
			mFavorites = adapter.getFavoriteItemsId();
			mNotifications = adapter.getNotifications();
			prepareFavorites();
		}
	}
	
	/** 
	 * Drop in mFavorites item, which are absent in mNotifications
	 * Restore mFavorites to default if all items were dropped by above check
	 */
	private void prepareFavorites()
	{
		// Ids are collected first and removed afterwards, since removing during the for-each would
		// throw ConcurrentModificationException.
		ArrayList<Integer> fallOut = new ArrayList<Integer>();
		for (Integer integer : mFavorites)
		{
			// When there are no notifications at all, no favourite is dropped.
			if (mNotifications != null && mNotifications.get(integer) == null)
				fallOut.add(integer);
		}
		for (Integer integer : fallOut)
		{
			// Passing an Integer calls remove(Object), which removes by value, not by index.
			mFavorites.remove(integer);
		}		
		
		// apply default ids
		if (mFavorites.size() == 0)
			mFavorites = mAdapter.getFavoriteItemsIdDefault();		
	}			
	
	public boolean hasNotifications() {
        // Needs at least one item and at least one favourite.
        return mNotifications != null && mNotifications.size() > 0 && mFavorites.size() > 0;
    }

	public void initNotif(ViewGroup layout) {
	    if (mNotifications==null || mNotifications.size() <= 0)
	        return;

		// Weight 1 gives each favourite's holder an equal share of the parent's space.
		LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsLayout.weight = 1.0f;
		ViewGroup.LayoutParams paramsTextView = new  ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Removing the old children lets repeated calls rebuild the row rather than append to it.
		layout.removeAllViews();
		for (Integer id : mFavorites)
		{
		    // Null entries in the favourite list are skipped.
		    if(id == null)
		        continue;
		    final NotificationItem item = mNotifications.get(id);
		    // white for not selected items
		    final int color = item.isSelected()? item.getItemTextColor() : -1;

			LinearLayout llHolder = new LinearLayout(layout.getContext());
			llHolder.setOrientation(LinearLayout.VERTICAL);
			llHolder.setPadding(0, 0, 0, 0);
			llHolder.setWeightSum(1.0f);
			llHolder.setLayoutParams(paramsLayout);

			// notification label
			TextView tvLabel = new TextView(layout.getContext());
			tvLabel.setTextAppearance(layout.getContext(), R.style.BaseTextStyle_white);
			tvLabel.setLayoutParams(paramsTextView);
			// A marquee scrolls only for a single-line view in the selected state; -1 repeats it
			// without end.
			tvLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tvLabel.setMarqueeRepeatLimit(-1);
			tvLabel.setSingleLine(true);
			tvLabel.setTextColor(color);
			tvLabel.setSelected(true);
			tvLabel.setText(item.getNotifLabel());

			llHolder.addView(tvLabel);

			// notification value
			TextView tvValue = new TextView(layout.getContext());
			tvValue.setTextAppearance(layout.getContext(), R.style.TextBoldStyle_white);
			tvValue.setLayoutParams(paramsTextView);
			tvValue.setSingleLine(true);
			tvValue.setTextColor(color);
			tvValue.setText(item.getNotifText());
			tvValue.setSelected(true);

			llHolder.addView(tvValue);

			layout.addView(llHolder);
		}
	}

	public void initCheckBox(CheckBox checkBox, int position) {
		
		// position indexes the SparseArray, which orders entries by ascending key. The key goes
		// into the tag so the change listener can map the box back to its item.
		NotificationItem item = mNotifications.valueAt(position);
		int itemKey = mNotifications.keyAt(position);
		boolean isChecked = isChecked(itemKey);

		checkBox.setText(item.getNotifLabel());
		checkBox.setTag(itemKey);
		checkBox.setChecked(isChecked);	
		checkBox.setTextColor(item.getItemTextColor());
	}

	private boolean isChecked(int key) {
		Integer oKey = new Integer(key);
		// indexOf compares with equals, so a newly boxed key still matches.
		return mFavorites.indexOf(oKey) != -1;
	}

	public void action(int key, boolean isChecked) {
		// add does not check for duplicates; remove drops the first occurrence by value.
		Integer oKey = new Integer(key);
		if(isChecked)
			mFavorites.add(oKey);
		else
			mFavorites.remove(oKey);
	}

	public LinearLayout getAllNotifView(Context context)
	{
	    // Built once and cached until updateNotification clears it. On later calls the cached view
	    // is detached from its parent, which is cast to FrameLayout, so the caller can attach it
	    // again.
	    if (mAllNotificationsView == null)
		{
			mAllNotificationsView = new LinearLayout(context);
			mAllNotificationsView.setOrientation(LinearLayout.VERTICAL);
			mAllNotificationsView.setPadding(0, 5, 5, 5);
			
			int count = mNotifications.size();
			for (int i = 0; i < count; i++)
			{
			    NotificationItem item = mNotifications.valueAt(i);
				TextView textView = new TextView(context);
				textView.setPadding(0, 0, 0, 0);
				textView.setText(getNotifItemText(item));
				textView.setTextColor(item.getItemTextColor());
				mAllNotificationsView.addView(textView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} else {
			((FrameLayout)mAllNotificationsView.getParent()).removeView(mAllNotificationsView);
		}
		return mAllNotificationsView;
	}

	public int size(){
		return mNotifications.size();
	}

	public void updateNotification(int key, String value){
	    NotificationItem item = mNotifications.get(key);
		if (item != null) {
			// Dropping the cache makes the next getAllNotifView rebuild with the new text.
			mAllNotificationsView = null;
			item.setNotifText(value);
		}

	}

    public void updateNotification(int key, String value, boolean isSelected)
    {
        NotificationItem item = mNotifications.get(key);
        if (item != null) {
            mAllNotificationsView = null;
            item.setNotifText(value);
            item.setSelected(isSelected);
        }
    }
	
	public ArrayList<Integer> getFavoriteItemId()
	{
		// Returns the live list, so a caller's changes alter this helper's favourites.
		return mFavorites;		
	}

    /**
     * @return resource id of the dialog title or 0
     */
    public int getNotificationDialogTitle()
    {
        return mAdapter != null ? mAdapter.getNotificationDialogTitle() : 0;
    }

    private Spanned getNotifItemText(NotificationItem item){
		// Joins label and value with two spaces and bolds the value; both are parsed as HTML, so
		// markup in them takes effect.
		return Html.fromHtml(item.getNotifLabel() + "  <b>" + item.getNotifText() + "</b>");
	}

	/**
	 * Handles storing of user preferences for notifications to preference
	 */
	public void refreshFavoriteItemsId()
	{
		// Passes the live list to the adapter.
		if (mAdapter != null)
			mAdapter.setFavoriteItemsId(mFavorites);
	}

    public boolean hasNotification(int key)
    {
        return mNotifications.indexOfKey(key) >= 0;
    }

    public boolean isFavorites(int key)
    {
        return mFavorites.contains(key);
    }

    public void putNotification(int key, NotificationItem item)
    {
        // An existing key is kept, not replaced.
        if(!hasNotification(key))
            mNotifications.put(key, item);
    }

    public void removeNotification(int key)
    {
        if(hasNotification(key))
        {
            // The id leaves the favourites first, so no favourite points at a removed item.
            if(isFavorites(key))
                action(key, false);
            mNotifications.remove(key);
        }
    }
}
