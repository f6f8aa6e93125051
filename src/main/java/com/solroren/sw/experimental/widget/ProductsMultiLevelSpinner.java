/*
 * Spinner over a multi-level product filter list of categories, groups and types that converts
 * between the selected adapter item and a ProductsMultiLevelSpinnerInfo value. Inside the info
 * object a missing id is stored as Long.MAX_VALUE, the same value as ENTRY_NULL, and the getters
 * ending in N turn it back into null. The withConcurrent flag chooses how
 * ProductsMultiLevelAdapter is built, and changing it replaces the adapter and calls updateWidget.
 * setSelectedInfo searches the adapter for a matching entry and falls back to position 0.
 */
package com.solroren.sw.experimental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.experimental.adapters.ProductsMultiLevelAdapter;
import com.solroren.sw.experimental.adapters.ProductsMultiLevelAdapter.ProdFilterEntry;

public class ProductsMultiLevelSpinner extends SpinnerWidget {
	
	public static class ProductsMultiLevelSpinnerInfo {
		private Long mCategoryId;
		private Long mGroupId;
		private Long	mTypeId;
		private boolean	mWithConcurrent;
		
		public ProductsMultiLevelSpinnerInfo() {
			this(null, null, null, false);
		}
		public ProductsMultiLevelSpinnerInfo(Long categoryId, Long groupId, Long typeId, boolean withConcurrent) {
			// Null ids become the Long.MAX_VALUE marker, so isEqual can call compareTo on all
			// three without a null check.
			mCategoryId = categoryId == null ? Long.valueOf(Long.MAX_VALUE) : categoryId;
			mGroupId = groupId == null ? Long.valueOf(Long.MAX_VALUE) : groupId;
			mTypeId = typeId == null ? Long.valueOf(Long.MAX_VALUE) : typeId;

			mWithConcurrent = withConcurrent;
		}
		
		public final Long getCategoryId() {
			return mCategoryId;
		}
		/**
		 * Maps the marker back to null; a default-constructed info gives null from all three N
		 * getters.
		 */
		public final Long getCategoryIdN() {
			return mCategoryId.longValue() == Long.MAX_VALUE ? null : mCategoryId;
		}
		/**
		 * Stores the argument as given; null is not turned into the marker here.
		 */
		public final void setCategoryId(Long categoryId) {
			mCategoryId = categoryId;
		}
		public final Long getGroupId() {
			return mGroupId;
		}
		public final Long getGroupIdN() {
			return mGroupId.longValue() == Long.MAX_VALUE ? null : mGroupId;
		}
		public final void setGroupId(Long groupId) {
			mGroupId = groupId;
		}
		public final Long getTypeId() {
			return mTypeId;
		}
        public final Long getTypeIdN() {
            return mTypeId.longValue() == Long.MAX_VALUE ? null : mTypeId;
        }
        public final void setTypeId(Long typeId) {
			mTypeId = typeId;
		}
		public final boolean isWithConcurrent() {
			return mWithConcurrent;
		}
		public final void setWithConcurrent(boolean withConcurrent) {
			mWithConcurrent = withConcurrent;
		}
		/**
		 * Compares ids with compareTo rather than ==, because two boxed Long.MAX_VALUE values are
		 * usually separate objects.
		 */
		public final boolean isEqual(ProductsMultiLevelSpinnerInfo obj) {
			return obj != null && mWithConcurrent == obj.mWithConcurrent
					&& mCategoryId.compareTo(obj.mCategoryId) == 0
					&& mGroupId.compareTo(obj.mGroupId) == 0
					&& mTypeId.compareTo(obj.mTypeId) == 0
					;
		};
	};
	
	public static final long ENTRY_NULL = Long.MAX_VALUE;
	protected boolean mWithConcurrent = false;

    public ProductsMultiLevelSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The constructor always builds the adapter with the default flag false.
        mSpinnerAdapter = new ProductsMultiLevelAdapter(context, mWithConcurrent);
        mSelectedItemPosition = 0;

    }
    public void setWithConcurrent(boolean withConcurrent) {
    	// The adapter is rebuilt only when the flag actually changes.
    	if (withConcurrent != mWithConcurrent) {
        	mWithConcurrent = withConcurrent;
        	
            mSpinnerAdapter = new ProductsMultiLevelAdapter(getContext(), mWithConcurrent);
    		updateWidget();
    	}
    }
    public boolean getWithConcurrent() {
    	return mWithConcurrent;
    }
    
	public void setSelectedInfo(ProductsMultiLevelSpinnerInfo value) {
		// The adapter is switched first, so the search below runs over the list that matches the
		// value's flag.
		setWithConcurrent(value.isWithConcurrent());
		
		if (value.getCategoryId() == null) {
			setSelectedItemPosition(0);
		} else {
			long categoryId = value.getCategoryId() == null ? Long.MAX_VALUE : value.getCategoryId(); 
			long groupId = value.getGroupId() == null ? Long.MAX_VALUE : value.getGroupId();
			long typeId = value.getTypeId() == null ? Long.MAX_VALUE : value.getTypeId();
			
			ProdFilterEntry sel = new ProdFilterEntry();
			// sel carries the three ids to match; whether an entry matches is decided by
			// ProdFilterEntry.isEqual.
			sel.init(categoryId, groupId, typeId, 0, null);
			
			// Linear search where the first match wins and null items are skipped; with no match
			// the selection goes back to position 0.
			for (int i=0; i<mSpinnerAdapter.getCount(); i++) {
				MLItem item = (MLItem)mSpinnerAdapter.getItem(i);
				if (item != null) {
					ProdFilterEntry ent = (ProdFilterEntry)item.getContent();
					if (sel.isEqual(ent)) {
						setSelectedItemPosition(i);
						return;
					}
				}
			}

			setSelectedItemPosition(0);
		}
	}
	
	/**
	 * Ids equal to ENTRY_NULL keep the marker set by the info's default constructor; a null entry
	 * gives null.
	 */
	public static ProductsMultiLevelSpinnerInfo convertEntry2SpinnerInfo(ProdFilterEntry entry, boolean withConcurrent) {
		ProductsMultiLevelSpinnerInfo info = null;
		if (entry != null) {
			info = new ProductsMultiLevelSpinnerInfo();
			if (ProductsMultiLevelSpinner.ENTRY_NULL != entry.getCategory())
				info.setCategoryId(entry.getCategory());
			if (ProductsMultiLevelSpinner.ENTRY_NULL != entry.getGroup())
				info.setGroupId(entry.getGroup());
			if (ProductsMultiLevelSpinner.ENTRY_NULL != entry.getType())
				info.setTypeId(entry.getType());
			info.setWithConcurrent(withConcurrent);
		}
		return info;
	}
	
	public ProductsMultiLevelSpinnerInfo getSelectedInfo() {
		// An empty position yields a null info instead of a conversion.
		MLItem item = (MLItem)mSpinnerAdapter.getItem(getSelectedItemPosition());
		return item == null ? null : convertEntry2SpinnerInfo((ProdFilterEntry)item.getContent(), mWithConcurrent);
	}
	
}
