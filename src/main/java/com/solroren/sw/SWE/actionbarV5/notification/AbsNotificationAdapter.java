/*
 * Base INotificationAdapter holding a favourite-id list and an optional dialog-title resource id.
 * Reading favourites goes through FavoriteItemIDs, using the slot from getFavoriteItemsIdPos that
 * subclasses supply. setFavoriteItemsId only appends to the in-memory list, and getNotifications
 * returns null unless overridden.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import android.util.SparseArray;

import java.util.ArrayList;

abstract public class AbsNotificationAdapter implements INotificationAdapter
{
    private final ArrayList<Integer> mFavoriteIds;
    /**
     * 0 matches INotificationAdapter.LABEL_EMPTY, which makes NotificationEditDialog hide its
     * title.
     */
    private int mNotificationDialogTitle = 0;

    public AbsNotificationAdapter() {
    	mFavoriteIds = new ArrayList<Integer>();
	}
    
    public AbsNotificationAdapter(int notificationDialogTitle)
    {
        mFavoriteIds = new ArrayList<Integer>();
        mNotificationDialogTitle = notificationDialogTitle;
    }

    public AbsNotificationAdapter(ArrayList<Integer> favoriteIds)
    {
        mFavoriteIds = favoriteIds;
    }

    @Override
    public ArrayList<Integer> getFavoriteItemsId() {
    	// Reads the stored preference slot, not mFavoriteIds.
    	return FavoriteItemIDs.getTotalInfoItemIds(getFavoriteItemsIdPos());
    }
    
    @Override
    public SparseArray<NotificationItem> getNotifications() {
    	return null;
    }

    @Override
    public void setFavoriteItemsId(ArrayList<Integer> favoriteIds) {
    	// Appends to the existing list instead of replacing it.
    	mFavoriteIds.addAll(favoriteIds);
    }

    @Override
    public int getNotificationDialogTitle()
    {
        return mNotificationDialogTitle;
    }
}
