/*
 * Holds a mutable set of position filter settings: two visibility flags, category, group, type and
 * brand ids, an inventory mode, a part name, search text and selections. Callers read and change
 * it only through getters, setters and two toggles, and it neither checks values nor stores them
 * anywhere. The no-argument constructor takes the installed flag from the shared preferences and
 * sets every id to its "all" constant.
 */
package com.solroren.sw.SWE.other_model;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.enums.EPOSFilter;

public class PosFilterStateHolder {

    /**
     * Minus one means no restriction for each id filter; the no-argument constructor seeds the ids
     * with these values.
     */
    public static final int CATEGORIES_ALL = -1;
    public static final int GROUPS_ALL  = -1;
    public static final int TYPES_ALL   = -1;
    public static final int BRANDS_ALL  = -1;

    /**
     * The contract constants are not read anywhere in this class; each of the four values from 0
     * down to -3 stands for a different contract case.
     */
    public static final int CONTRACTS_ALL       = -1;
    public static final int CONTRACTS_NONE      =  0;
    public static final int CONTRACTS_ACTIVE    = -2;
    public static final int CONTRACTS_FINISHING = -3;

    private boolean mHideNotInstalled;
    private boolean mHideNonRepairing;

    private long mCategoryId;
    private long mGroupId;
    private long mTypeId;
    private int mBrandId;

    private EPOSFilter mInventoryMode;
    private String mPosPartName;
    /**
     * No constructor sets the search filter or the selections, so both stay null until their
     * setters run, and mPosTypeFilterOn starts false.
     */
    private String mSearchFilter;
    private String mSelections;

    private boolean mPosTypeFilterOn;

    /**
     * Reads B_SHOW_ONLY_INSTALLED_POS from the preferences object on each construction, so a new
     * holder picks up the current setting; the repairing flag starts false, the inventory mode
     * eAll and the part name empty.
     */
    public PosFilterStateHolder() {
        this(Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get(), CATEGORIES_ALL, GROUPS_ALL,
                TYPES_ALL,false, BRANDS_ALL, EPOSFilter.eAll, "" );
    }

    /**
     * Stores each argument exactly as given, including a null mode or part name.
     */
    public PosFilterStateHolder(boolean hideNotInstalled, long categoryId, long groupId,
                                long typeId, boolean hideNonRepairing, int brandId,
                                EPOSFilter inventoryMode, String posPartName) {
        mHideNotInstalled = hideNotInstalled;
        mHideNonRepairing = hideNonRepairing;
        mCategoryId = categoryId;
        mGroupId = groupId;
        mTypeId = typeId;
        mBrandId = brandId;
        mInventoryMode = inventoryMode;
        mPosPartName = posPartName;
    }

    public void setHideNotInstalled(boolean isHide) {
        mHideNotInstalled = isHide;
    }

    public void setCategoryId(long id) {
        mCategoryId = id;
    }

    public void setGroupId(long id) {
        mGroupId = id;
    }

    public void setTypeId(long id) {
        mTypeId = id;
    }

    public void setHideNonRepairing(boolean isHide) {
        mHideNonRepairing = isHide;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setInventoryMode(EPOSFilter mode) {
        mInventoryMode = mode;
    }

    public void setPosTypeFilterOn(boolean bt) {
        mPosTypeFilterOn = bt;
    }

    public void setPosPartName(String posPart) {
        mPosPartName = posPart;
    }

    public boolean isHideNotInstalled() {
        return mHideNotInstalled;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public boolean isHideNonRepairing() {
        return mHideNonRepairing;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public EPOSFilter getInventoryMode() {
        return mInventoryMode;
    }

    public boolean getPosTypeFilterOn() {
        return mPosTypeFilterOn;
    }

    public String getPosPartName() {
        return mPosPartName;
    }

    /**
     * Flips the flag in place; two calls restore the starting value.
     */
    public void toggleHideNonInstalled() {
        mHideNotInstalled = !mHideNotInstalled;
    }

    public void toggleHideNonRepairing() {
        mHideNonRepairing = !mHideNonRepairing;
    }

    public String getSearchFilter(){
        return mSearchFilter;
    }
    public void setSearchFilter(String filter){
        mSearchFilter = filter;
    }
    public String getSelections(){
        return mSelections;
    }
    public void setSelections(String filter){
        mSelections = filter;
    }
}
