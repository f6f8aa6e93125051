package com.solroren.sw.supervisor.investment;

import java.io.Serializable;

/**
 * Holds the state of the investments list (filters, sort and selection)
 */
public class InvestmentsListState  implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized state readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 185773686492537218L;

    /**
     * Session ID in review mode
     */
    private String mSessionId;
    /**
     * Sort expression
     */
    String mSortOrder;

    /**
     * Position of selected item in the list
     */
    int mSelectedItemPosition = -1;
    /**
     * Position of sorted column in the list
     */
    int mSortPosition = -1;

    /**
     * Selected units
     */
    public Integer mUnitsId;

    /**
     * Selected classification
     */
    public String mCurrentClassificationGuid;

    /**
     * Custom filter
     */
    public String mCustomFilter;

    /**
     * Filter for favorites
     */
    public String mFavoritesFilter;

    /**
     * Filter expression based on check rules
     */
    public String mRulesFilterExpression;

    /**
     * Price filter state
     */
    private boolean mPriceFilterEnabled;

    /**
     * Quantity filter state
     */
    private boolean mQuantityFilterEnabled;

    /***
     * Reset filters
     */
    public void reset() {
        // Only the filter values are cleared. Session, sort, selected position and the price and
        // quantity toggles keep their values.
        mUnitsId = null;
        mCurrentClassificationGuid = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    /**
     * Toggled from the price column header. The list query reads this flag through the state.
     */
    public void setPriceFilterEnabled(boolean enabled) {
        this.mPriceFilterEnabled = enabled;
    }

    /**
     * Toggled from the quantity column header. The list query reads this flag through the state.
     */
    public void setQuantityFilterEnabled(boolean enabled) {
        this.mQuantityFilterEnabled = enabled;
    }

    public boolean isQuantityFilterEnabled() {
        return mQuantityFilterEnabled;
    }

    public boolean isPriceFilterEnabled() {
        return mPriceFilterEnabled;
    }
}
