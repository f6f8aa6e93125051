/*
 * Stores favourite id lists for several panels in one preference string: slots are separated by
 * ';' and the ids in a slot by ','. getTotalInfoItemIds parses one slot. setTotalInfoItemIds
 * rebuilds the whole string, replacing one slot and keeping the others.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;

import java.util.ArrayList;

public class FavoriteItemIDs 
{
	public final static int DEBTS = 3;
	public final static int OUTLETS = 2;
	public final static int SUMMARY = 1;
	public final static int ORDER = 0;
	public final static int UNKNOWN = -1;
	
	/**
	 * Array sorted by entries in Total Info panel
	 * @param favIdsPosition
	 */
	public static ArrayList<Integer> getTotalInfoItemIds(int favIdsPosition)
	{
		ArrayList<Integer> items = new ArrayList<Integer>(0);		
				
		String[] entryFavIdStr = getTotalInfoEntryPositions();
        // A position past the stored slots yields an empty list.
        if (entryFavIdStr.length > favIdsPosition)
		{
			String [] rawIds = entryFavIdStr[favIdsPosition].split(",");						
			
			for (int i = 0 ; i < rawIds.length ; i++)
			{
				// Empty pieces come from the trailing comma written after every id.
				if(!TextUtils.isEmpty(rawIds[i]))
				{
					// Non-numeric text throws NumberFormatException.
					Integer id = Integer.valueOf(rawIds[i]); 
					items.add(id);
				}
			}
		}		
		
		return items;
	}
	
	public static void setTotalInfoItemIds(final int favIdsPosition, ArrayList<Integer> items)
	{					
		String[] entryFavIdStr = getTotalInfoEntryPositions();
		
		// E.g. stored "1,2;;3," with position 1 and items [5] builds "1,2;" + "5," + ";" + "3,;" =
		// "1,2;5,;3,;". split drops trailing empty strings, so a final ';' adds no slot.
		String prefValue = "";
		int i = 0;
		// copy of first positions
		for ( ; i < entryFavIdStr.length && i < favIdsPosition; i++)
			prefValue = prefValue.concat(entryFavIdStr[i] + ";");
		
		// make up empty positions if the array was empty yet 
		for ( ; i < favIdsPosition; i++)
			prefValue = prefValue.concat(";");
		
		// write in place changed ids
		for (i = 0; i < items.size(); i++)
		{
			prefValue = prefValue.concat(String.valueOf(items.get(i)) + ",");	
		}		
		
		prefValue = prefValue.concat(";");
		
		// copy the rest of the array 
		for (i = favIdsPosition + 1; i < entryFavIdStr.length; i++)
			prefValue = prefValue.concat(entryFavIdStr[i] + ";");
		
		Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.set(prefValue);
	}		
	
	private static String[] getTotalInfoEntryPositions()
	{
		String prefValue = Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.get();
		
		final String regex = ";";
		return prefValue.split(regex);
	}
}
