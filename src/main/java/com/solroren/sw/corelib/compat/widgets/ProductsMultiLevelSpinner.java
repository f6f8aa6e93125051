/*
 * Spinner over a multi-level product adapter that translates between the selected adapter entry
 * and a ProductsMultiLevelSpinnerInfo holding category, group and type ids plus a concurrent flag.
 * Absent ids are stored as the sentinel ENTRY_NULL rather than null, and the N getters turn the
 * sentinel back into null. setSelectedInfo finds the matching entry by a linear scan, and
 * getSelectedInfo converts the entry at the selected position back into an info.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductsMultiLevelAdapter;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;

public class ProductsMultiLevelSpinner extends SpinnerWidgetCompat {

    protected boolean mWithConcurrent = false;
    /**
     * Long.MAX_VALUE stands for a missing id in both adapter entries and info objects.
     */
    public static final long ENTRY_NULL = Long.MAX_VALUE;

    public ProductsMultiLevelSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpinnerAdapter = new ProductsMultiLevelAdapter(context, mWithConcurrent);
        mSelectedItemPosition = 0;
    }

    public void setWithConcurrent(boolean value) {
        // The adapter is rebuilt, and the widget refreshed, only when the flag actually changes.
        if (value != mWithConcurrent) {
            mWithConcurrent = value;
            mSpinnerAdapter = new ProductsMultiLevelAdapter(getContext(), mWithConcurrent);
            updateWidget();
        }
    }

    public boolean getWithConcurrent() {
        return mWithConcurrent;
    }

    public void setSelectedInfo(ProductsMultiLevelSpinnerInfo spinnerInfo) {
        // The flag is applied first because it may replace the adapter that the search below
        // walks.
        setWithConcurrent(spinnerInfo.isWithConcurrent());
        // Only an explicit null set through setCategoryId reaches here, since the constructors
        // store ENTRY_NULL instead; it selects position 0.
        if (spinnerInfo.getCategoryId() == null) {
            setSelectedItemPosition(0);
            return;
        }

        long cat = spinnerInfo.getCategoryId() == null ? ENTRY_NULL : spinnerInfo.getCategoryId();
        long group = spinnerInfo.getGroupId() == null ? ENTRY_NULL : spinnerInfo.getGroupId();
        long type = spinnerInfo.getTypeId() == null ? ENTRY_NULL : spinnerInfo.getTypeId();

        ProductsMultiLevelAdapter.ProdFilterEntry statEntry = new ProductsMultiLevelAdapter.ProdFilterEntry(cat, group, type, 0, null);
        // The first item whose entry matches all three ids wins; with no match, position 0 is
        // selected.
        for (int i = 0; i < mSpinnerAdapter.getCount(); i++) {
            final MLItem item = (MLItem) mSpinnerAdapter.getItem(i);
            if (item != null && statEntry.isEqual((ProductsMultiLevelAdapter.ProdFilterEntry) item.getContent())) {
                setSelectedItemPosition(i);
                return;
            }
        }
        setSelectedItemPosition(0);
    }

    /**
     * Ids equal to ENTRY_NULL are skipped, so they stay at the default constructor's ENTRY_NULL; a
     * null entry gives null.
     */
    public static ProductsMultiLevelSpinnerInfo convertEntry2SpinnerInfo(ProductsMultiLevelAdapter.ProdFilterEntry entry, boolean withConcurrent) {
        if (entry != null) {
            ProductsMultiLevelSpinnerInfo info = new ProductsMultiLevelSpinnerInfo();
            if (ENTRY_NULL != entry.getCategory())
                info.setCategoryId(entry.getCategory());
            if (ENTRY_NULL != entry.getGroup())
                info.setGroupId(entry.getGroup());
            if (ENTRY_NULL != entry.getType())
                info.setTypeId(entry.getType());
            info.setWithConcurrent(withConcurrent);

            return info;

        }
        return null;
    }

    public ProductsMultiLevelSpinnerInfo getSelectedInfo() {
        // Gives null when the adapter returns no item for the selected position.
        final MLItem item = (MLItem) mSpinnerAdapter.getItem(getSelectedItemPosition());
        return item != null ? convertEntry2SpinnerInfo((ProductsMultiLevelAdapter.ProdFilterEntry) item.getContent(),mWithConcurrent) : null;
    }

    public static class ProductsMultiLevelSpinnerInfo {
        private Long mCategoryId;
        private Long mGroupId;
        private Long mTypeId;
        private boolean mWithConcurrent;

        public ProductsMultiLevelSpinnerInfo(){
            this(null,
                    null,
                    null,
                    false);
        }

        public ProductsMultiLevelSpinnerInfo(Long catId,
                                             Long groupId,
                                             Long typeId,
                                             boolean withConcurrent) {
            super();

            // Null ids become ENTRY_NULL, e.g. (null, 7L, null, false) stores MAX_VALUE, 7 and
            // MAX_VALUE.
            mCategoryId = catId == null ? ENTRY_NULL : catId;
            mGroupId = groupId == null ? ENTRY_NULL : groupId;
            mTypeId = typeId == null ? ENTRY_NULL : typeId;
            mWithConcurrent = withConcurrent;
        }

        /**
         * Returns the raw value, ENTRY_NULL included; getCategoryIdN gives the nullable form.
         */
        public final Long getCategoryId() {
            return mCategoryId;
        }

        public final Long getCategoryIdN() {
            // Unboxes and compares numerically, so Long.MAX_VALUE becomes null and 42 stays 42.
            return mCategoryId == ENTRY_NULL ? null : mCategoryId;
        }

        public final void setCategoryId(Long mCategoryId) {
            this.mCategoryId = mCategoryId;
        }

        public final Long getGroupId() {
            return mGroupId;
        }

        public final Long getGroupIdN() {
            return mGroupId == ENTRY_NULL ? null : mGroupId;
        }

        public final void setGroupId(Long mGroupId) {
            this.mGroupId = mGroupId;
        }

        public final Long getTypeId() {
            return mTypeId;
        }

        public final Long getTypeIdN() {
            return mTypeId == ENTRY_NULL ? null : mTypeId;
        }

        public final void setTypeId(Long mTypeId) {
            this.mTypeId = mTypeId;
        }

        public final boolean isWithConcurrent() {
            return mWithConcurrent;
        }

        public final void setWithConcurrent(boolean withConcurrent) {
            this.mWithConcurrent = withConcurrent;
        }

        /**
         * Equal when the flags match and each id compares equal, sentinels included, so two infos
         * with every id missing and the same flag are equal; a null argument gives false.
         */
        public final boolean isEqual(ProductsMultiLevelSpinnerInfo second) {
            return second != null && mWithConcurrent == second.mWithConcurrent &&
                    mCategoryId.compareTo(second.mCategoryId) == 0 &&
                    mGroupId.compareTo(second.mGroupId) == 0 &&
                    mTypeId.compareTo(second.mTypeId) == 0;
        }
    }
}
