/*
 * The contract a screen implements to supply notification items keyed by id, to read, store and
 * default the ids of favourite items, and to give an optional dialog-title resource.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import android.util.SparseArray;

import java.util.ArrayList;

public interface INotificationAdapter {

	/**
	 * Title value meaning no title; NotificationEditDialog compares against it to hide the title
	 * view.
	 */
	public static final int LABEL_EMPTY = 0;
	
	public SparseArray<NotificationItem> getNotifications();	
	
	public ArrayList<Integer> getFavoriteItemsId();
	
	public void setFavoriteItemsId(ArrayList<Integer> favoriteIds);

	/**
	 * Index of the preference slot that holds this adapter's favourite ids.
	 */
	public int getFavoriteItemsIdPos();
	
	public ArrayList<Integer> getFavoriteItemsIdDefault();

    /**
     * @return resource id of the dialog title or 0
     */
    public int getNotificationDialogTitle();
}
