/*
 * Spinner over a PosMultiLevelAdapter whose items are POS filter entries with category, group and
 * type levels. PosMultiLevelSpinnerInfo carries the selection outside the widget, using -1 for an
 * unset level. setSelectedInfo turns an info into a filter entry and selects the first adapter
 * item that matches it, falling back to position 0. getSelectedInfo converts the entry at the
 * current position back into an info.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller.PosMultiLevelAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller.PosMultiLevelAdapter.PosFilterEntry;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;

/**
 * Multi-level spinner widget
 */
public class PosMultiLevelSpinner extends SpinnerWidget {

    /**
     * A value of -1 marks a level that is not set, both in the info and in the filter entries.
     */
    private static final long ENTRY_NULL = -1;

    /**
     * Selection holder passed in and out of the spinner; each of the three levels is a Long that
     * falls back to ENTRY_NULL when it is not given.
     */
    public static class PosMultiLevelSpinnerInfo {
        private Long mCategoryId;
        private Long mGroupId;
        private Long mTypeId;

        public PosMultiLevelSpinnerInfo() {
            this(null, null, null);
        }

        public PosMultiLevelSpinnerInfo(final Long categoryId, final Long groupId, final Long typeId) {
            // Null arguments become -1, so an info built through a constructor never holds null;
            // only a setter called with null can make a level null.
            mCategoryId = categoryId != null ? categoryId : ENTRY_NULL;
            mGroupId = groupId != null ? groupId : ENTRY_NULL;
            mTypeId = typeId != null ? typeId : ENTRY_NULL;
        }

        public final Long getCategoryId() {
            return mCategoryId;
        }

        public final void setCategoryId(Long id) {
            mCategoryId = id;
        }

        public final Long getGroupId() {
            return mGroupId;
        }

        public final void setGroupId(Long id) {
            mGroupId = id;
        }

        public final Long getTypeId() {
            return mTypeId;
        }

        public final void setTypeId(Long id) {
            mTypeId = id;
        }

        public final boolean isEqual(PosMultiLevelSpinnerInfo obj) {
            // Levels are compared by value with compareTo and not by reference; for example, two
            // infos holding (5, -1, -1) are equal even when the Long objects differ.
            return obj != null && mCategoryId.compareTo(obj.mCategoryId) == 0 && mGroupId.compareTo(obj.mGroupId) == 0 && mTypeId.compareTo(obj.mTypeId) == 0;
        }
    }

    public PosMultiLevelSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is created and the selection is set to position 0 before any info is
        // applied.
        mSpinnerAdapter = new PosMultiLevelAdapter(context);
        mSelectedItemPosition = 0;
    }

    public void setSelectedInfo(PosMultiLevelSpinnerInfo info) {

        // A null category selects the first item; an info from the constructors never has a null
        // category, so this only happens after setCategoryId(null).
        if (info.getCategoryId() == null) {
            setSelectedItemPosition(0);
            return;
        }

        // Group and type that are null map to ENTRY_NULL so that the entry comparison sees the
        // same sentinel the adapter entries use.
        PosFilterEntry entry = new PosFilterEntry(
                info.getCategoryId() == null ? ENTRY_NULL : info.getCategoryId(),
                info.getGroupId() == null ? ENTRY_NULL : info.getGroupId(),
                info.getTypeId() == null ? ENTRY_NULL : info.getTypeId(),
                0, null);

        // A linear scan over the adapter items in which the first matching entry wins; null items
        // are skipped.
        for (int i = 0; i < mSpinnerAdapter.getCount(); i++) {
            MLItem item = (MLItem) mSpinnerAdapter.getItem(i);

            if (item != null) {
                PosFilterEntry testEntry = (PosFilterEntry) item.getContent();
                if (entry.isEqual(testEntry)) {
                    setSelectedItemPosition(i);
                    return;
                }
            }
        }

        // If no item matches, the selection falls back to position 0.
        setSelectedItemPosition(0);
    }

    /**
     * Returns null for a null entry. Otherwise the info starts with all levels at -1 and only
     * levels that are not -1 are copied, so an entry (5, 12, -1) gives category 5, group 12 and
     * type -1.
     */
    public static PosMultiLevelSpinnerInfo convertEntry2SpinnerInfo(PosFilterEntry entry) {
        PosMultiLevelSpinnerInfo info = null;
        if (entry != null) {
            info = new PosMultiLevelSpinnerInfo();

            if (ENTRY_NULL != entry.getCategory()) {
                info.setCategoryId(entry.getCategory());
            }

            if (ENTRY_NULL != entry.getGroup()) {
                info.setGroupId(entry.getGroup());
            }

            if (ENTRY_NULL != entry.getType()) {
                info.setTypeId(entry.getType());
            }

        }

        return info;
    }

    public PosMultiLevelSpinnerInfo getSelectedInfo() {
        PosMultiLevelSpinnerInfo info = null;
        // A null item at the selected position gives a null result instead of an info with every
        // level at -1.
        MLItem item = (MLItem) mSpinnerAdapter.getItem(getSelectedItemPosition());
        if (item != null) {
            PosFilterEntry entry = (PosFilterEntry) item.getContent();
            info = convertEntry2SpinnerInfo(entry);
        }

        return info;
    }

}
