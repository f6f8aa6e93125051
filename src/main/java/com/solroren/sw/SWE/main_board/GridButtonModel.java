/*
 * Holds one grid button as an item id, icon and title resource ids, and an enabled flag, all fixed
 * at construction.
 */
package com.solroren.sw.SWE.main_board;

public class GridButtonModel {
    private final int mItemId;
    private final int mIcoId;
    private final int mTitleId;
    private final boolean mIsEnable;

    /**
     * Arguments map in order: item_id to getId, img_id to getIcoId, txt_id to getTitleId.
     */
    public GridButtonModel(int item_id, int img_id, int txt_id, boolean isEnable) {
        mItemId = item_id;
        mIcoId = img_id;
        mTitleId =  txt_id;
        mIsEnable = isEnable;
    }

    public int getId() {
        return mItemId;
    }
    public int getTitleId() {
        return mTitleId;
    }
    public int getIcoId() {
        return  mIcoId;
    }
    public boolean isEnable() {
        return mIsEnable;
    }
}
