/*
 * Loads highlight colours and item-to-list membership from the database and answers which colours
 * an item should be shown with. init reads colours keyed by list id and priority into
 * mUplAttributeMap, then reads membership rows and groups them by item id into mItems; it has to
 * run before any lookup, or lookups see empty maps. Each lookup takes an item's entries, keeps
 * those matching the requested list type, object type and optional id filter, and resolves them
 * through the colour map: getHilightsMixed merges them into one colour pair, getHilightsMixedItem
 * returns the winning entry, and getHighlightsList returns one copy per entry.
 */
package com.solroren.sw.SWE.upl;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPL;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLHilights;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.enums.EUplType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UPLHilightProvider {
    /**
     * One membership row, holding the list an item belongs to, the priority and the object type.
     * Ordering is by priority and then by uplId, both ascending, which is the order
     * getHighlightsList sorts into.
     */
    public static class UPLCommon implements Comparable<UPLCommon>  {
        public int priority;
        public int itemType;
        public int uplId;
        public int uplType;
        public int uplSortOrder;

        public UPLCommon(int uplId, int priority, int itemType, int uplType, int uplSortOrder)
        {
            this.uplId = uplId;
            this.priority = priority;
            this.itemType = itemType;
            this.uplType = uplType;
            this.uplSortOrder = uplSortOrder;
        }

        @Override
        public boolean equals(Object uplCommon) {
            boolean isEqual = false;
            if (uplCommon != null && this.getClass() == uplCommon.getClass()) {
                // Equality and hashCode both go through toString, so entries that differ only in
                // uplSortOrder count as equal.
                isEqual = this.toString().equals(uplCommon.toString());
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public String toString() {
            return uplId + "," +
                    priority + "," +
                    itemType + "," +
                    uplType;
        }

        public int compareTo(UPLCommon another) {
            int result = this.priority - another.priority;
            if (result == 0)
                result = this.uplId - another.uplId;
            return result;
        }
    }
    /**
     * Lookup key for mUplAttributeMap; two keys are equal when their uplId,priority strings match,
     * e.g. uplId 12 with priority 3 gives 12,3.
     */
    private class UPLHLKey {
        public int uplId;
        public int priority;

        public UPLHLKey(int uplId, int priority)
        {
            this.uplId = uplId;
            this.priority = priority;
        }

        @Override
        public boolean equals(Object uplHLKey) {
            boolean isEqual = false;
            if (uplHLKey != null) {
                if (this == uplHLKey) {
                    isEqual = true;
                } else if (this.getClass() == uplHLKey.getClass()) {
                    isEqual = this.toString().equals(uplHLKey.toString());
                }
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public String toString() {
            return uplId + "," +
                    priority;
        }
    }
    public class UPLHilightItem {
        public int foreColor;
        public int backColor;
        public int sortOrder;

        public UPLHilightItem(Integer foreColor, Integer backColor)
        {
            this.backColor = backColor;
            this.foreColor = foreColor;
        }

        /**
         * Copies both colours but not sortOrder, which starts at 0 in the copy.
         */
        public UPLHilightItem (UPLHilightItem src){
            this(src.foreColor, src.backColor);
        }
        /**
         * Merges src into this item: only non-zero colours replace the current ones, so a zero in
         * src keeps the existing colour, while sortOrder is always taken from src.
         */
        public void Override(UPLHilightItem src) {
            if (src.foreColor != 0) {
                this.foreColor = src.foreColor;
            }
            if (src.backColor != 0) {
                this.backColor = src.backColor;
            }
            this.sortOrder = src.sortOrder;
        }

        @Override
        public String toString() {
            return "foreColor: " + this.foreColor + "; backColor: " + this.backColor;
        }
    }

    /**
     * Columns that init reads by name from the highlight query.
     */
    private static final String[] sProjectionUplHilights = new String[] {
            "UPL_Id",
            "Priority_Id",
            "ForeColor",
            "BackColor"
    };

    private Context mContext;
    public HashMap<UPLHLKey, UPLHilightItem> mUplAttributeMap = new HashMap<UPLHLKey, UPLHilightItem>();
    /**
     * Maps each item id to its membership entries; init fills it and getHighlightsList sorts its
     * lists in place.
     */
    private HashMap<String, LinkedList<UPLCommon>> mItems = new HashMap<>();

    public UPLHilightProvider(final Context context) {
        mContext = context;
    }

    public void init() {
        mUplAttributeMap.clear();

        // When the highlight query returns no rows, the membership rows are not loaded at all.
        boolean isNoPresent = false;
        Cursor cursor = mContext.getContentResolver().query(
                DbUPLHilights.getUriUPLHilights(),
                sProjectionUplHilights, null, null, null);
        // A later row with the same uplId and priority replaces the earlier one in the map.
        while (cursor.moveToNext()) {
            int uplId = cursor.getInt(cursor.getColumnIndex("UPL_Id"));
            int priorityId = cursor.getInt(cursor.getColumnIndex("Priority_Id"));

            int foreColor = cursor.getInt(cursor.getColumnIndex("ForeColor"));
            int backColor = cursor.getInt(cursor.getColumnIndex("BackColor"));
            UPLHilightItem uplHItm = new UPLHilightItem(foreColor, backColor);
            UPLHLKey key = new UPLHLKey(uplId, priorityId);
            mUplAttributeMap.put(key, uplHItm);
        }
        if (cursor.getCount() == 0)
            isNoPresent = true;
        cursor.close();

        if (!isNoPresent) {
            cursor = DbUPL.getUPLInfo();

            String itemId = "";
            String prevItemId = "";

            mItems.clear();
            LinkedList<UPLCommon> upls = new LinkedList<>();
            // Rows are grouped by comparing each item id with the previous one, so only adjacent
            // rows merge; if the same id appears again after a different id, its new list replaces
            // the earlier one in mItems.
            if (cursor.moveToFirst())
                do {
                    int uplIdVal = cursor.getInt(0);
                    itemId = cursor.getString(1);
                    int priorityId = cursor.getInt(2);
                    int objectType = cursor.getInt(3);
                    int uplType = cursor.getInt(4);
                    int uplSortOrder = cursor.getInt(5);


                    // Contract lists, target lists and type 7 are stored as must lists, so every
                    // lookup that asks for eUplMustList returns them too.
                    if (uplType == EUplType.eUplContractList.getValue() ||
                            uplType == EUplType.eUplTargetList.getValue() ||
                            uplType == 7)
                        uplType = EUplType.eUplMustList.getValue();

                    if (itemId.equals(prevItemId))
                        upls.add(new UPLCommon(uplIdVal, priorityId, objectType, uplType, uplSortOrder));
                    else {
                        // prevItemId starts empty, so the first row stores nothing; each group is
                        // stored when the id changes, and the last group is stored after the loop.
                        if (!prevItemId.equals("")) {
                            mItems.put(prevItemId, upls);
                            upls = new LinkedList<>();
                        }
                        upls.add(new UPLCommon(uplIdVal, priorityId, objectType, uplType, uplSortOrder));
                    }
                    prevItemId = itemId;
                }
                while (cursor.moveToNext());
            // With no rows, itemId keeps its initial value and an empty list is stored under it.
            mItems.put(itemId, upls);
            cursor.close();
        }
    }

    /**
     * Uses the priority of the first entry of this item with the given uplId; list order is the
     * cursor order unless getHighlightsList has already sorted it. The returned object is the one
     * held in the map, not a copy, and the result is null when the item, the entry or the colour
     * row is absent.
     */
    public UPLHilightItem getByItemId(String itemId, int uplId) {
        LinkedList<UPLCommon> upls = mItems.get(itemId);
        if (upls != null)
            for (UPLCommon item : upls)
                if (item.uplId == uplId)
                    return mUplAttributeMap.get(
                        new UPLHLKey(uplId, item.priority));
        return null;
    }

    /**
     * Each getUPL wrapper in this group fixes the list type to eUplMustList and differs only in
     * object type, id form and filter; int ids are converted with Integer.toString to match the
     * string keys of mItems.
     */
    public UPLHilightItem getUPLProds(int prodId) {
        return getHilightsMixed(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypeProducts,
                prodId, null);
    }

    /**
     * Returns the winning membership entry rather than its colours, or null.
     */
    public UPLCommon getUPLProdsItem(int prodId) {
        return getHilightsMixedItem(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypeProducts,
                Integer.toString(prodId), null);
    }

    public UPLHilightItem getUPLProds(int prodId, HashSet<Integer> uplFilter) {
        return getHilightsMixed(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypeProducts,
                prodId, uplFilter);
    }

    public UPLHilightItem getUPLSP(int prodId, EUplObjectType uplObjectType) {
        return getHilightsMixed(EUplType.eUplMustList,
                uplObjectType,
                prodId, null);
    }

    public UPLHilightItem getUPLPOS(int itemId) {
        return getHilightsMixed(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypePos,
                itemId, null);
    }

    public UPLHilightItem getUPLPOS(int itemId, HashSet<Integer> uplFilter) {
        return getHilightsMixed(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypePos,
                itemId, uplFilter);
    }

    public UPLHilightItem getUPL(EUplObjectType uplObjectType, String itemId, HashSet<Integer> uplFilter) {
        return getHilightsMixed(EUplType.eUplMustList,
                uplObjectType,
                itemId, uplFilter);
    }

    public List<UPLHilightItem> getUPLList(EUplObjectType uplObjectType, String itemId, HashSet<Integer> uplFilter) {
        return getHighlightsList(EUplType.eUplMustList,
                uplObjectType,
                itemId, uplFilter);
    }
    /**
     * Converts the int id to the string form used as the key in mItems.
     */
    public UPLHilightItem getHilightsMixed(EUplType uplType,
            EUplObjectType uplObjectType,
            int itemId, HashSet<Integer> uplFilter) {
        return getHilightsMixed(uplType, uplObjectType, Integer.toString(itemId), uplFilter);
    }

    public List<UPLHilightItem> getUPLSPList(int prodId, EUplObjectType uplObjectType) {
        return getHighlightsList(EUplType.eUplMustList,
                uplObjectType,
                Integer.toString(prodId), null);
    }

    public List<UPLHilightItem> getUPLHighlightList(int prodId, HashSet<Integer> uplFilter) {
        return getHighlightsList(EUplType.eUplMustList,
                EUplObjectType.eUplObjectTypeProducts,
                Integer.toString(prodId), uplFilter);
    }

    /**
     * Sorts the stored list in place, which also changes the order later lookups see. A null
     * uplObjectType matches any type. The returned items are copies of the shared map objects, so
     * each list keeps its own sortOrder.
     */
    public List<UPLHilightItem> getHighlightsList(EUplType uplType,
                                         EUplObjectType uplObjectType,
                                         String itemId, HashSet<Integer> uplFilter){
        List<UPLHilightItem> result = new ArrayList<>();
        UPLHLKey key;
        LinkedList<UPLCommon> upls = mItems.get(itemId);
        if (upls != null) {
            UPLHilightItem hilightItem;
            // Sorting by priority and then uplId puts the returned copies in that order.
            Collections.sort(upls);

            for (UPLCommon item : upls) {
                if (item.uplType == uplType.getValue() &&
                        (uplObjectType == null || item.itemType == uplObjectType.getValue()) && (uplFilter==null || uplFilter.contains(item.uplId))) {
                    key = new UPLHLKey(item.uplId, item.priority);
                    hilightItem = mUplAttributeMap.get(key);
                    if (hilightItem != null){
                        hilightItem = new UPLHilightItem(hilightItem);
                        // Needed because the copy constructor leaves sortOrder at 0.
                        hilightItem.sortOrder = item.uplSortOrder;
                        result.add(hilightItem);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get the highlight for the item
     * uplType may have values as in EUplType
     * uplObjectType may have values as in EUplObjectType
     * itemId has to be valid for selected uplObjectType
     */
    public UPLHilightItem getHilightsMixed(EUplType uplType,
                             EUplObjectType uplObjectType,
                             String itemId, HashSet<Integer> uplFilter){
        // Starts with both colours at zero, so callers always get an item; if no entry qualifies
        // it stays 0,0.
        UPLHilightItem result = new UPLHilightItem(0,0);

        UPLHLKey key;
        LinkedList<UPLCommon> upls = mItems.get(itemId);
        if (upls == null)
            return result;

        UPLCommon resultItem = null;

        UPLHilightItem hilightItem;

        for (UPLCommon item : upls) {

            if (item.uplType == uplType.getValue() &&
                    item.itemType == uplObjectType.getValue() && (uplFilter==null || uplFilter.contains(item.uplId))) {
                key = new UPLHLKey(item.uplId, item.priority);
                hilightItem = mUplAttributeMap.get(key);
                // Entries with no colour row, or with both colours zero, take no part in the
                // choice.
                if (hilightItem != null && !(hilightItem.backColor == 0 && hilightItem.foreColor == 0)) {
                    if (resultItem != null){
                        // A lower priority number wins. Because Override copies only non-zero
                        // colours, the result can combine two entries: a priority 2 entry with
                        // fore red and back 0, followed by a priority 1 entry with fore 0 and back
                        // blue, yields fore red and back blue.
                        if (item.priority < resultItem.priority) {
                            resultItem = item;
                            // sortOrder is written into the shared map object before Override
                            // copies it into the result.
                            hilightItem.sortOrder = resultItem.uplSortOrder;
                            result.Override(hilightItem);
                        } else if (item.priority > resultItem.priority &&
                                (result.backColor != 0 || result.foreColor != 0))
                            continue;
                        else if (item.priority == resultItem.priority){
                            // On equal priority the smaller uplId wins.
                            if (item.uplId < resultItem.uplId ||
                                    result.backColor == 0 && result.foreColor == 0){
                                resultItem = item;
                                hilightItem.sortOrder = resultItem.uplSortOrder;
                                result.Override(hilightItem);
                            }
                        }
                    } else {
                        hilightItem.sortOrder = item.uplSortOrder;
                        result.Override(hilightItem);
                        resultItem = item;
                    }
                }
            }
        }
        return result;
    }

    public UPLCommon getHilightsMixedItem(EUplType uplType,
                                                       EUplObjectType uplObjectType,
                                                       String itemId, HashSet<Integer> uplFilter){
        // result only drives the same checks as in getHilightsMixed; the method returns
        // resultItem, which is the entry with the lowest priority and, on ties, the lowest uplId,
        // or null when none qualifies.
        UPLHilightItem result = new UPLHilightItem(0,0);

        UPLHLKey key;
        LinkedList<UPLCommon> upls = mItems.get(itemId);
        if (upls == null)
            return null;

        UPLCommon resultItem = null;

        UPLHilightItem hilightItem;

        for (UPLCommon item : upls) {

            if (item.uplType == uplType.getValue() &&
                    item.itemType == uplObjectType.getValue() && (uplFilter==null || uplFilter.contains(item.uplId))) {
                key = new UPLHLKey(item.uplId, item.priority);
                hilightItem = mUplAttributeMap.get(key);
                if (hilightItem != null && !(hilightItem.backColor == 0 && hilightItem.foreColor == 0)) {
                    if (resultItem != null){
                        if (item.priority < resultItem.priority) {
                            resultItem = item;
                            result.Override(hilightItem);
                        } else if (item.priority > resultItem.priority &&
                                (result.backColor != 0 || result.foreColor != 0))
                            continue;
                        else {
                            if (item.priority == resultItem.priority){
                                if (item.uplId < resultItem.uplId ||
                                        result.backColor == 0 && result.foreColor == 0){
                                    resultItem = item;
                                    result.Override(hilightItem);
                                }
                            }
                        }
                    } else {
                        result.Override(hilightItem);
                        resultItem = item;
                    }
                }
            }
        }
        return resultItem;
    }
}
