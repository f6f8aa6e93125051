/*
 * Maps between the positions of a spinner backed by PosMultiLevelAdapter and a three-level
 * selection of category, group and type ids. setSelectedInfo turns a PosMultiLevelSpinnerInfo into
 * a PosFilterEntry and scans the adapter for an equal entry to select. getSelectedInfo goes the
 * other way: it reads the entry of the selected item and converts it with
 * convertEntry2SpinnerInfo. A level without a value is held as ENTRY_NULL, and position 0 is
 * selected whenever no match is found.
 */
package com.solroren.sw.SWE.pos.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.pos.controller.PosMultiLevelAdapter;
import com.solroren.sw.SWE.pos.controller.PosMultiLevelAdapter.PosFilterEntry;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.widget.SpinnerWidget;

public class PosMultiLevelSpinner extends SpinnerWidget{

    /**
     * Sentinel for an absent level id, used by both the spinner info and the filter entries, so
     * converting in either direction keeps a missing level as -1.
     */
    private static final long ENTRY_NULL = (long)(-1);

    public PosMultiLevelSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every selection lookup goes through this adapter, so it must already hold its entries
        // before setSelectedInfo can find a match.
        mSpinnerAdapter = new PosMultiLevelAdapter(context);
        mSelectedItemPosition = 0;
    }

    public void setSelectedInfo(PosMultiLevelSpinnerInfo spinnerInfo)
    {
        // A null category id selects the first position without searching. It can only occur after
        // setCategoryId(null), since the constructors store -1 in place of null.
        if(spinnerInfo.getCategoryId() == null)
        {
            setSelectedItemPosition(0);
            return;
        }
        long categoryId = spinnerInfo.getCategoryId()==null?ENTRY_NULL:spinnerInfo.getCategoryId();
        long groupId = spinnerInfo.getGroupId()==null?ENTRY_NULL:spinnerInfo.getGroupId();
        long typeId = spinnerInfo.getTypeId()==null?ENTRY_NULL:spinnerInfo.getTypeId();
        // This probe entry is built only to be compared with each adapter entry through isEqual.
        PosFilterEntry posFilterEntry = new PosFilterEntry(categoryId, groupId, typeId, 0, null);
        for(int i=0; i < mSpinnerAdapter.getCount(); i++)
        {
            MLItem item = (MLItem)mSpinnerAdapter.getItem(i);
            // Null items are skipped, so they can never be selected by a match.
            if (item == null)
                continue;
            PosFilterEntry filterEntry = (PosFilterEntry)item.getContent();
            if (posFilterEntry.isEqual(filterEntry))
            {
                setSelectedItemPosition(i);
                return;
            }
        }
        // No entry matched, for example ids 5, 7 and -1 when the adapter holds no such entry, so
        // the first position is selected.
        setSelectedItemPosition(0);
    }

    public static PosMultiLevelSpinnerInfo convertEntry2SpinnerInfo(PosFilterEntry posFilterEntry)
    {
        PosMultiLevelSpinnerInfo posMultiLevelSpinnerInfo = null;
        if (posFilterEntry != null) {
            posMultiLevelSpinnerInfo = new PosMultiLevelSpinnerInfo();
            // The no-argument constructor leaves every level at -1, and only levels that differ
            // from ENTRY_NULL are copied. So an entry with ids 3, -1 and -1 yields info with
            // category 3, group -1 and type -1, while a null entry returns null.
            if(ENTRY_NULL != posFilterEntry.getCategory())
                posMultiLevelSpinnerInfo.setCategoryId(posFilterEntry.getCategory());
            if(ENTRY_NULL != posFilterEntry.getGroup())
                posMultiLevelSpinnerInfo.setGroupId(posFilterEntry.getGroup());
            if(ENTRY_NULL != posFilterEntry.getType())
                posMultiLevelSpinnerInfo.setTypeId(posFilterEntry.getType());
        }
        return posMultiLevelSpinnerInfo;
    }

    public PosMultiLevelSpinnerInfo getSelectedInfo()
    {
        PosMultiLevelSpinnerInfo posMultiLevelSpinnerInfo = null;
        // Returns null when the adapter has no item at the selected position.
        MLItem item = (MLItem)mSpinnerAdapter.getItem(getSelectedItemPosition());
        if (item != null)
            posMultiLevelSpinnerInfo = convertEntry2SpinnerInfo((PosFilterEntry)item.getContent());
        return posMultiLevelSpinnerInfo;
    }

    /**
     * Holds the three level ids as boxed Longs. The constructors replace null with ENTRY_NULL,
     * while the setters store their argument as given, null included.
     */
    public static class PosMultiLevelSpinnerInfo
    {
        private Long mCategoryId;
        private Long mGroupId;
        private Long mTypeId;

        public PosMultiLevelSpinnerInfo() {
            this(null,null,null);
        }
        public PosMultiLevelSpinnerInfo(Long categoryId,Long groupId,Long typeId)
        {
            mCategoryId=categoryId==null?ENTRY_NULL:categoryId;
            mGroupId=groupId==null?ENTRY_NULL:groupId;
            mTypeId=typeId==null?ENTRY_NULL:typeId;
        }

        public final Long getCategoryId() {
            return mCategoryId;
        }

        public final void setCategoryId(Long categoryId) {
            this.mCategoryId = categoryId;
        }

        public final Long getGroupId() {
            return mGroupId;
        }

        public final void setGroupId(Long groupId) {
            this.mGroupId = groupId;
        }

        public final Long getTypeId() {
            return mTypeId;
        }

        public final void setTypeId(Long typeId) {
            this.mTypeId = typeId;
        }

        /**
         * Matches only when all three ids compare equal, so -1 in a level matches only another -1
         * there; a null other yields false.
         */
        public final boolean isEqual(PosMultiLevelSpinnerInfo other)
        {
            return other != null &&
                    mCategoryId.compareTo(other.mCategoryId) == 0 &&
                    mGroupId.compareTo(other.mGroupId) == 0 &&
                    mTypeId.compareTo(other.mTypeId) == 0;
        }
    }
}
