/*
 * Enumerates three position filter modes, each pairing a numeric id with a string resource and a
 * drawable resource; getItemById maps an id back to its constant.
 */
package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

public enum EPOSFilter {
    /**
     * The first argument must match a case label in getItemById, so a new constant needs a
     * matching case there or lookups by its id return null.
     */
    eAll(0, R.string.label_pos_filter_all_types, R.drawable.ic_pos_filter_all),
    eInventory(1, R.string.label_pos_filter_inventory, R.drawable.ic_pos_filter_inventory),
    eNotInventory(2, R.string.label_pos_filter_not_inventory, R.drawable.ic_pos_filter_not_inventory);
    private int mId;
    private int mTextId;
    private int mDrawableId;
    EPOSFilter(int id, int textId, int drawableId) {
        mId = id;
        mTextId = textId;
        mDrawableId = drawableId;
    }

    public int getId() {
        return mId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    /**
     * Ids 0, 1 and 2 return eAll, eInventory and eNotInventory; any other id, such as 3 or -1,
     * falls to the default branch and returns null.
     */
    public static EPOSFilter getItemById(int id){
        EPOSFilter filter = null;
        switch (id){
            case 0:
                filter = EPOSFilter.eAll;
                break;
            case 1:
                filter = eInventory;
                break;
            case 2:
                filter = eNotInventory;
                break;
            default:
                break;

        }
        return filter;
    }
}
