/*
 * Builds ordered maps from breakage status ids to labels out of two parallel resource arrays, and
 * converts between a status id and its index in the map's insertion order. A list position can
 * then be turned into a status id and back. Either map from the first two methods can be passed to
 * the two conversion methods.
 */
package com.solroren.sw.SWE.utils;

import android.content.Context;

import com.solroren.sw.SWE.R;

import java.util.LinkedHashMap;

public class PosBreakageStatusUtility {

	/**
	 * Keeps every id except 125, paired with the label at the same index, so the names array must
	 * be at least as long as the ids array.
	 */
	public static LinkedHashMap<Integer, String> getFullBreakagesStatusMap(Context ctx) {
		String[] namesList = ctx.getResources().getStringArray(R.array.label_pos_breakage_status);
		int[] idsList = ctx.getResources().getIntArray(R.array.label_pos_breakage_status_id);

		LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

		for (int i = 0; i < idsList.length; i++) {
			if (idsList[i] != 125)
				map.put(idsList[i], namesList[i]);
		}

		return map;
	}

	/**
	 * Keeps only ids 4, 5 and 15, in the order they appear in the resource array.
	 */
	public static LinkedHashMap<Integer, String> getSimpleBreakagesStatusMap(Context ctx) {
		String[] namesList = ctx.getResources().getStringArray(R.array.label_pos_breakage_status);
		int[] idsList = ctx.getResources().getIntArray(R.array.label_pos_breakage_status_id);

		LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

		for (int i = 0; i < idsList.length; i++) {
			if (idsList[i] == 4 ||
					idsList[i] == 5 ||
					idsList[i] == 15) {
				map.put(idsList[i], namesList[i]);
			}
		}

		return map;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException if pos is outside 0 to size minus 1.
	 */
	public static int getBreakageStatusByPos(int pos, LinkedHashMap<Integer, String> map) {
		return (int)map.keySet().toArray()[pos];
	}

	/**
	 * An absent status also returns 0, the same as the first key; with keys 4, 5, 15 and status 15
	 * the result is 2.
	 */
	public static int getBreakagePosByStatus(int breakageStatus, LinkedHashMap<Integer, String> map) {
		Object[] keyList = map.keySet().toArray();
		int pos = 0;

		for (int i = 0; i < keyList.length; i++){
			if ((int)keyList[i] == breakageStatus){
				pos = i;
				break;
			}
		}

		return pos;
	}

}
