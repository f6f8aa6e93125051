/*
 * Caches which UPL lists apply to each item id on today's date and which foreground and background
 * colours each list priority uses, then answers colour lookups from memory. init reads the colour
 * settings into mUplAttributeMap and the item-to-list rows into mItems. It must run before any
 * getter, since getters only read those maps and return empty, null or zero-colour results for
 * unknown items. Lookups can merge the best-ranked matching entry into one colour pair
 * (getHilightsMixed), return that entry itself (getHilightsMixedItem), or list every match with
 * its sort order (getHighlightsList). The getUPL* overloads fix the list type to the must list and
 * pass an object type, an id and an optional set of allowed list ids.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UPLHilightProvider
{
    /**
     * Colour pair for each (list id, priority) row of tblUPLPriorityHilightSettings;
     * getHilightsMixed writes sortOrder into the instances stored here.
     */
    public HashMap<UPLHLKey, UPLHilightItem> mUplAttributeMap = new HashMap<>();
    /**
     * Item id text mapped to entries for every active list row naming that item, in the query's
     * Priority then UPL_id order; getHighlightsList re-sorts a list in place by the same keys.
     */
    private HashMap<String, LinkedList<UPLCommon>> mItems = new HashMap<>();
    /**
     * Set only after both maps are loaded, so a call that stops early on an empty settings table
     * leaves it false and the next init call loads again.
     */
    private volatile boolean mInitialized = false;

    /**
     * Selects list rows active on today's local date that have a colour setting at the same
     * priority, then expands them into one row per item id. The second branch, for object type 1,
     * adds rows for mix products of the same customer whose details name the item's local code as
     * a component, when the item's LocalIsMix is non-zero. The third and fourth branches, for list
     * types other than 1, map object type 3 through tblProducts.HLcode and type 4 through
     * ProdGroup_Id; each emits product ids as text with object type 1. ORDER BY Item_id keeps each
     * item's rows together, which init's grouping depends on.
     */
    private static final String SQL_GET_UPL = "WITH upl " +
            "AS (SELECT h.UPL_Id, p.Type, p.ObjectType, h.Priority_id Priority " +
            "FROM tblUPLProperties p, tblUPLPriorityHilightSettings h " +
            "WHERE date('now', 'localtime') BETWEEN date(p.Begin_time, 'localtime') AND date(p.End_time, 'localtime') " +
            "AND p.UPL_Id=h.UPL_Id ) " +
            "SELECT  u.UPL_Id UPL_Id, i.Item_id Item_id, u.Priority Priority, u.ObjectType ObjectType, u.Type Type, i.SortOrder SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i " +
            "WHERE u.Upl_Id=i.Upl_Id AND u.Priority=i.Priority " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(mixlp.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp " +
            "WHERE u.objectType=1 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode " +
            "AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode AND lp.LocalIsMix <> 0 " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblProducts p " +
            "WHERE u.type!=1 AND u.objectType=3 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=p.HLcode " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblProducts p " +
            "WHERE u.type!=1 AND u.objectType=4 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=p.ProdGroup_Id " +
            "ORDER BY Item_id, Priority, UPL_id, Type, ObjectType ";      // NOTE: should be kept in sync with fields order
    /**
     * Column positions in the SELECT list of SQL_GET_UPL; init reads by position, so reordering
     * those columns needs these changed too.
     */
    private static final int UPL_ID_IDX = 0;
    private static final int ITEM_ID_IDX = 1;
    private static final int PRIORITY_IDX = 2;
    private static final int OBJECT_TYPE_IDX = 3;
    private static final int TYPE_IDX = 4;
    private static final int SORT_ORDER_IDX = 5;

    public UPLHilightProvider(Context context)
    {

    }

    public void init()
    {
        if (mInitialized)
            return;
        // Rebuilt from scratch, so settings removed from the table don't linger.
        mUplAttributeMap.clear();

        boolean isEmpty;

        try (Cursor plHilightCur = MainDbProvider.query("SELECT * FROM tblUPLPriorityHilightSettings ORDER BY upl_id ASC"))
        {
            while (plHilightCur.moveToNext())
            {
                int uplID = plHilightCur.getInt(plHilightCur.getColumnIndex("UPL_Id"));
                int priorityID = plHilightCur.getInt(plHilightCur.getColumnIndex("Priority_Id"));
                int foreColor = plHilightCur.getInt(plHilightCur.getColumnIndex("ForeColor"));
                int backColor = plHilightCur.getInt(plHilightCur.getColumnIndex("BackColor"));

                UPLHilightItem uplItem = new UPLHilightItem(foreColor, backColor);
                UPLHLKey uplKey = new UPLHLKey(uplID, priorityID);
                mUplAttributeMap.put(uplKey, uplItem);
            }

            // An empty settings table ends init here, since the list query joins on that table and
            // would return nothing; mInitialized stays false.
            isEmpty = plHilightCur.getCount() == 0;
        }

        if (isEmpty)
            return;

        try (Cursor cursor = MainDbProvider.query(SQL_GET_UPL))
        {
            mItems.clear();
            // Collects entries for the current item id; it is stored in mItems and replaced
            // whenever the id changes.
            LinkedList<UPLCommon> uplComon = new LinkedList<>();

            String keyStr = "";
            if (cursor.moveToFirst())
            {
                String tempKey = "";
                while (true)
                {
                    int uplId = cursor.getInt(UPL_ID_IDX);
                    keyStr = cursor.getString(ITEM_ID_IDX);
                    int priorityId = cursor.getInt(PRIORITY_IDX);
                    int objectType = cursor.getInt(OBJECT_TYPE_IDX);
                    int uplType = cursor.getInt(TYPE_IDX);
                    int uplSortOrder = cursor.getInt(SORT_ORDER_IDX);

                    // Contract, target and the list types 7 and 11 are folded into the must list,
                    // so must-list lookups also match them and their own type is not kept.
                    if (uplType == EUplType.eUplContractList.getValue() || uplType == EUplType.eUplTargetList.getValue() ||
                            uplType == 7 || uplType == 11)
                        uplType = EUplType.eUplMustList.getValue();

                    // Rows arrive sorted by Item_id, so a row with the same id as the previous one
                    // extends the current list; tempKey holds the previous row's id and starts as
                    // "".
                    if (keyStr.equals(tempKey))
                    {
                        UPLCommon plCommon = new UPLCommon(uplId, priorityId, objectType, uplType, uplSortOrder);
                        uplComon.add(plCommon);
                    } else
                    {
                        // On the first row tempKey is still "", so nothing is stored yet; later, a
                        // new id stores the finished list under the previous id. Example: ids
                        // "5","5","7" store "5" with two entries when "7" arrives, then "7" with
                        // one entry when the cursor runs out.
                        if (!tempKey.equals(""))
                        {
                            mItems.put(tempKey, uplComon);
                            uplComon = new LinkedList<>();
                        }
                        UPLCommon plCommon = new UPLCommon(uplId, priorityId, objectType, uplType, uplSortOrder);
                        uplComon.add(plCommon);
                    }

                    if (cursor.moveToNext())
                    {
                        tempKey = keyStr;
                    } else
                    {
                        // The last group has no following id change, so it is stored here.
                        mItems.put(keyStr, uplComon);
                        break;
                    }
                }
            } else
            {
                // With no rows, mItems gets one empty list under "", keyStr's starting value.
                mItems.put(keyStr, uplComon);
            }
        }

        mInitialized = true;
    }

    /**
     * Returns the colours for the first entry in the item's list with the given list id, looked up
     * by that entry's priority; with lists in priority order this is the lowest priority value for
     * that list. Returns null when the item is unknown, the list is not among its entries, or that
     * pair has no colour row.
     */
    public UPLHilightItem getByItemId(String itemId, int uplId)
    {
        LinkedList<UPLCommon> itemsUPL = mItems.get(itemId);
        if (itemsUPL == null)
        {
            return null;
        }

        for (UPLCommon uPL : itemsUPL)
        {
            if (uPL.uplId == uplId)
                return mUplAttributeMap.get(new UPLHLKey(uplId, uPL.priority));
        }

        return null;
    }

    /**
     * These wrappers fix the list type to eUplMustList; int ids become decimal text, matching the
     * Item_id text the query's casts produce.
     */
    public UPLHilightItem getUPLProds(int prodId)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts, prodId, null);
    }

    public UPLCommon getUPLProdsItem(int prodID)
    {
        return getHilightsMixedItem(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts, Integer.toString(prodID), null);
    }

    public UPLHilightItem getUPLProds(int prodId, HashSet<Integer> hashSet)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts, prodId, hashSet);
    }

    public UPLHilightItem getUPLSP(int SpId, EUplObjectType type)
    {
        return getHilightsMixed(EUplType.eUplMustList, type, SpId, null);
    }

    public UPLHilightItem getUPLPOS(int posId)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypePos, posId, null);
    }

    public UPLHilightItem getUPLPOS(int posId, HashSet<Integer> hashSet)
    {

        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypePos, posId, hashSet);
    }

    public UPLHilightItem getUPL(EUplObjectType type, String itemId, HashSet<Integer> hashSet)
    {
        return getHilightsMixed(EUplType.eUplMustList, type, itemId, hashSet);
    }

    public List<UPLHilightItem> getUPLList(EUplObjectType type, String itemId, HashSet<Integer> hashSet)
    {
        return getHighlightsList(EUplType.eUplMustList, type, itemId, hashSet);
    }

    /**
     * Converts the id with Integer.toString, the form mItems keys take.
     */
    public UPLHilightItem getHilightsMixed(EUplType uplType, EUplObjectType objectType, int objectId, HashSet<Integer> allowedUpls)
    {
        return getHilightsMixed(uplType, objectType, Integer.toString(objectId), allowedUpls);
    }

    public List<UPLHilightItem> getUPLSPList(int SpId, EUplObjectType type)
    {
        return getHighlightsList(EUplType.eUplMustList, type, Integer.toString(SpId), null);
    }

    public List<UPLHilightItem> getUPLHighlightList(int prodID, HashSet<Integer> hashSet)
    {
        return getHighlightsList(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts, Integer.toString(prodID), hashSet);
    }

    /**
     * Always returns a new list, empty when the item is unknown; a null objectType or allowedUpls
     * skips that filter.
     */
    public List<UPLHilightItem> getHighlightsList(EUplType uplType, EUplObjectType objectType, String objectId, HashSet<Integer> allowedUpls)
    {
        List<UPLHilightItem> uplHighlightList = new ArrayList<>();

        LinkedList<UPLCommon> itemsUPL = mItems.get(objectId);

        if (itemsUPL == null)
            return uplHighlightList;
        // Sorts the cached list in place by priority, then list id; Collections.sort is stable, so
        // ties keep their order, and the result follows this order.
        Collections.sort(itemsUPL);

        for (UPLCommon uPL : itemsUPL)
        {
            if (uPL.uplType == uplType.getValue())
            {
                if (objectType != null && uPL.itemType != objectType.getValue())
                    continue;

                if (allowedUpls != null && !allowedUpls.contains(uPL.uplId))
                    continue;

                UPLHLKey uplKey = new UPLHLKey(uPL.uplId, uPL.priority);
                UPLHilightItem uplItem = mUplAttributeMap.get(uplKey);

                // Entries with no colour row are skipped, while settings whose colours are both
                // zero are still listed.
                if (uplItem != null)
                {
                    // The returned items are copies of the instances held in mUplAttributeMap, so
                    // the sortOrder set here belongs to the returned list only.
                    UPLHilightItem listItem = new UPLHilightItem(uplItem.foreColor, uplItem.backColor);
                    listItem.sortOrder = uPL.uplSortOrder;
                    uplHighlightList.add(listItem);
                }
            }
        }
        return uplHighlightList;
    }

    /**
     * Never returns null: the result starts as zero colours and stays so when nothing matches.
     * objectType is dereferenced for each surviving entry, so it must be non-null here.
     */
    public UPLHilightItem getHilightsMixed(EUplType uplType, EUplObjectType objectType, String objectId, HashSet<Integer> allowedUpls)
    {
        LinkedList<UPLCommon> itemsUPL = mItems.get(objectId);
        UPLHilightItem uplHighlight = new UPLHilightItem(0, 0);

        if (itemsUPL == null)
            return uplHighlight;

        UPLCommon prior = null;
        for (UPLCommon uPL : itemsUPL)
        {
            if (uPL.uplType != uplType.getValue())
            {
                continue;
            }


            if (uPL.itemType != objectType.getValue())
            {
                continue;
            }

            if (allowedUpls != null && !allowedUpls.contains(uPL.uplId))
            {
                continue;
            }

            UPLHLKey uplKey = new UPLHLKey(uPL.uplId, uPL.priority);
            UPLHilightItem uplItem = mUplAttributeMap.get(uplKey);
            // Settings with both colours zero add nothing and never become the pick.
            if (uplItem == null || (uplItem.backColor == 0 && uplItem.foreColor == 0))
            {
                continue;
            }

            // The first match seeds the result; its sortOrder is first written into the shared map
            // instance, then copied by Override.
            if (prior == null)
            {
                uplItem.sortOrder = uPL.uplSortOrder;
                uplHighlight.Override(uplItem);
                prior = uPL;
            } else
            {
                // A later match replaces the pick when its priority value is smaller, or equal
                // with a smaller list id. Override copies only non-zero colours, so the result can
                // mix both: pick (fore 5, back 0, priority 2), then (fore 0, back 9, priority 1)
                // gives fore 5, back 9 and the second entry's sort order.
                if (uPL.priority < prior.priority ||
                        (uPL.priority > prior.priority && uplHighlight.backColor == 0 && uplHighlight.foreColor == 0) ||
                        (uPL.priority == prior.priority && (uPL.uplId < prior.uplId || (uplHighlight.backColor == 0 && uplHighlight.foreColor == 0))))
                {
                    uplItem.sortOrder = uPL.uplSortOrder;
                    uplHighlight.Override(uplItem);
                    prior = uPL;
                }
            }

        }
        return uplHighlight;
    }

    /**
     * Filters and ranks as getHilightsMixed but returns the winning entry, or null when the item
     * is unknown or nothing matches; uplHighlight only tracks merged colours for the ranking test,
     * and no sortOrder is written.
     */
    public UPLCommon getHilightsMixedItem(EUplType uplType, EUplObjectType objectType, String objectId, HashSet<Integer> allowedUpls)
    {
        LinkedList<UPLCommon> itemsUPL = mItems.get(objectId);
        UPLHilightItem uplHighlight = new UPLHilightItem(0, 0);
        UPLCommon prior = null;
        if (itemsUPL == null)
            return prior;


        for (UPLCommon uPL : itemsUPL)
        {
            if (uPL.uplType != uplType.getValue())
            {
                continue;
            }


            if (uPL.itemType != objectType.getValue())
            {
                continue;
            }

            if (allowedUpls != null && !allowedUpls.contains(uPL.uplId))
            {
                continue;
            }

            UPLHLKey uplKey = new UPLHLKey(uPL.uplId, uPL.priority);
            UPLHilightItem uplItem = mUplAttributeMap.get(uplKey);
            if (uplItem == null || (uplItem.backColor == 0 && uplItem.foreColor == 0))
            {
                continue;
            }

            if (prior == null)
            {
                uplHighlight.Override(uplItem);
                prior = uPL;
            } else
            {
                if (uPL.priority < prior.priority ||
                        (uPL.priority > prior.priority && uplHighlight.backColor == 0 && uplHighlight.foreColor == 0) ||
                        (uPL.priority == prior.priority && (uPL.uplId < prior.uplId || (uplHighlight.backColor == 0 && uplHighlight.foreColor == 0))))
                {
                    uplHighlight.Override(uplItem);
                    prior = uPL;
                }
            }

        }
        return prior;
    }

    /**
     * Colour pair where 0 means no colour set; lookups fill sortOrder.
     */
    public static class UPLHilightItem
    {
        public int foreColor;
        public int backColor;
        public int sortOrder;

        /**
         * The Integer arguments are unboxed, so a null throws NullPointerException.
         */
        public UPLHilightItem(Integer foreColor, Integer backColor)
        {
            this.backColor = backColor;
            this.foreColor = foreColor;
        }

        /**
         * Only non-zero colours overwrite, so a zero keeps the current colour; sortOrder is always
         * copied.
         */
        public void Override(UPLHilightItem override)
        {
            if (override.foreColor != 0)
            {
                this.foreColor = override.foreColor;
            }
            if (override.backColor != 0)
            {
                this.backColor = override.backColor;
            }
            this.sortOrder = override.sortOrder;
        }

        @Override
        public String toString()
        {
            return "foreColor: " + foreColor + "; backColor: " + backColor;
        }
    }

    /**
     * Map key whose equality and hash both come from toString.
     */
    private static class UPLHLKey
    {
        public int uplId;
        public int priority;

        public UPLHLKey(int uplId, int priority)
        {
            this.uplId = uplId;
            this.priority = priority;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;
            if (this == obj)
                return true;
            if (getClass() != obj.getClass())
                return false;

            // Example: (12, 3) gives "12,3"; the comma keeps (1, 23) and (12, 3) apart.
            return toString().equals(obj.toString());
        }

        @Override
        public int hashCode()
        {
            return toString().hashCode();
        }

        @Override
        public String toString()
        {
            return uplId + "," + priority;
        }

    }

    /**
     * One row of SQL_GET_UPL; itemType holds its ObjectType column.
     */
    public static class UPLCommon implements Comparable<UPLCommon>
    {
        public int uplId;
        public int priority;
        public int uplSortOrder;
        public int itemType;
        public int uplType;

        public UPLCommon(int uplId, int priority, int itemType, int uplType, int uplSortOrder)
        {
            this.uplId = uplId;
            this.priority = priority;
            this.itemType = itemType;
            this.uplType = uplType;
            this.uplSortOrder = uplSortOrder;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            // Compares uplId, priority, itemType and uplType; uplSortOrder is not part of
            // equality.
            return toString().equals(obj.toString());
        }

        @Override
        public int hashCode()
        {
            return toString().hashCode();
        }

        @Override
        public String toString()
        {
            return uplId + "," + priority + "," + itemType + "," + uplType;
        }

        @Override
        public int compareTo(UPLCommon another)
        {
            // Orders by priority, then uplId, ascending; entries differing only in type or sort
            // order compare as equal.
            int res = this.priority - another.priority;
            return res == 0 ? this.uplId - another.uplId : res;
        }
    }


}
