/*
 * Pages the order's product list from the database in blocks, each with its own cursor, so an
 * adapter can ask for any row position without loading every row at once. BlockReader supplies the
 * block count, Block opens one block's query through DbOrdering, and getItem maps a flat position
 * to a block and an offset, stepping past empty blocks in the scroll direction. refreshCash then
 * closes the cursors of blocks outside the visible range. getCount estimates the total from the
 * loaded sizes, counting 200 rows for each unread block before the last loaded one.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.AlertDialog;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderAdapter;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;

public class OrderProductList {

    /**
     * When true, each newly read block calls notifyDataSetChanged so the adapter picks up the
     * grown count.
     */
    private static final boolean DEBUG = true;
    /**
     * Cached row total, where -1 means not yet computed; getCount fills it on first call and
     * Block.refreshSize keeps it current afterwards.
     */
    private int mTotalCashSize = -1;
    /**
     * One slot per block; a null slot is a block never read, and a block whose mDbCollection is
     * null has had its cursor closed by clean.
     */
    private Block[] mBlockCache = new Block[0];
    /**
     * Position of the previous getItem call; starting at -1 makes the first call count as
     * scrolling down.
     */
    private int mPrevPosition = -1;
    private long mOrderNo;

    private long mOutletId;
    private OrderListFilters mFilters;
    private BaseAdapter mAdapter;

    private boolean mIsDistributionOrdering;
    /**
     * Starts from the adapter's canRecommend and becomes false for this list once a query with the
     * formula fails to open.
     */
    private boolean mIsRecommendFormulaCorrect;

    private int mFirstVisibleBlock = 0;
    private int mLastVisibleBlock = 0;

    public OrderProductList(long outletId, long orderNo, OrderListFilters filters,
                            boolean isDistributionOrdering, OrderAdapter adapter) {
        init(outletId, orderNo, filters, isDistributionOrdering, adapter);
    }

    public int getCount() {
        if (mTotalCashSize == -1) {
            mTotalCashSize = calculateTotalSize();
        }
        return mTotalCashSize;
    }

    public boolean isRecommendationFormulaCorrect() {
        return mIsRecommendFormulaCorrect;
    }

    private void init(long outletId, long orderNo, OrderListFilters filters,
                      boolean isDistributionOrdering, OrderAdapter adapter) {
        mOrderNo = orderNo;
        mFilters = filters;
        mAdapter = adapter;
        mOutletId = outletId;
        mIsDistributionOrdering = isDistributionOrdering;

        // Set before the first Block is built, because the Block constructor passes it into the
        // query.
        mIsRecommendFormulaCorrect = adapter.canRecommend();
        BlockReader.reset();
        // Block 0 is queried even when there are no blocks, but it is stored only when the count
        // is at least one.
        Block block = new Block(0);
        int blocks = BlockReader.getBlocksCount();
        if (blocks > 0) {
            //read first block
            mBlockCache = new Block[blocks];
            mBlockCache[0] = block;
            //read next if first empty
            if (blocks > 1 && block.mSize == 0) {
                readDown(1);
            } else {
                block.refreshSize();
            }
        }
    }

    /**
     * Reads blocks from blockId toward the end until one has rows and returns it, or returns null
     * when the rest are empty or blockId is past the end; the empty ones stay cached with size 0.
     */
    private Block readDown(int blockId) {
        Block result = null;
        if (blockId < mBlockCache.length) {
            Block block = readBlock(blockId);
            if (block.mSize == 0) {
                result = readDown(blockId + 1);
            } else {
                result = block;
            }
        }
        return result;
    }

    /**
     * Mirror of readDown toward block 0; it returns null for a negative id, as in readUp(-1) from
     * getItem at block 0, or when block 0 is reached empty.
     */
    private Block readUp(int blockId) {
        Block result = null;
        if (blockId >= 0) {
            Block block = readBlock(blockId);
            if (block.mSize == 0) {
                if (blockId > 0) {
                    result = readUp(blockId - 1);
                } else {
                    result = null;
                }
            } else {
                result = block;
            }
        }
        return result;
    }

    private Block readBlock(int blockId) {
        Block block = mBlockCache[blockId];
        if (block == null) {
            block = new Block(blockId);
            mBlockCache[blockId] = block;
            // The new block is stored before this call so that calculateTotalSize counts it; its
            // constructor ran the count while the slot was still null.
            block.refreshSize();
            if (DEBUG)
                mAdapter.notifyDataSetChanged();
        } else if (block.mDbCollection == null) {
            // refresh builds a new CursorOrder here, because clean set it to null.
            block.refresh();
        }
        return block;
    }

    public Object getItem(int position, int visibleItemsStartIndex, int visibleItemsEndIndex) {
        boolean scrollDown = mPrevPosition < position;

        Block block = null;

        int blockFirst = 0;
        // Sums block sizes until the position falls inside one, counting unread blocks as 200; for
        // example, sizes 200 and 150 with position 260 skip block 0, making blockFirst 200, and
        // pick block 1 at offset 60.
        for (int blockId = 0; blockId < mBlockCache.length; blockId++) {
            block = mBlockCache[blockId];
            int size;
            if (block == null) {
                // a block that was not read yet is assumed to be full
                size = 200;
            } else {
                size = block.mSize;
            }
            if (size > position - blockFirst) {
                block = readBlock(blockId);
                break;
            }
            blockFirst += size;
        }
        // A matched block with no rows is replaced by the nearest block with rows in the scroll
        // direction, or by null if there is none.
        if (block != null && block.mSize == 0) {
            if (scrollDown) {
                block = readDown(block.mBlockId);
            } else {
                block = readUp(block.mBlockId);
            }
        }
        Object item = null;
        if (block != null) {
            if (block.mDbCollection == null) {
                readBlock(block.mBlockId);
            }
            item = block.mDbCollection.getItem(position - blockFirst);
            // Reaching the last counted row while scrolling down reads the next block ahead so the
            // count can grow, and reaching row 0 while scrolling up reads the previous block.
            if (scrollDown && position == mTotalCashSize - 1) {
                readDown(block.mBlockId + 1);
            } else if (!scrollDown && position == 0) {
                readUp(block.mBlockId - 1);
            }
        }

        // Runs on every call so that cursors for blocks leaving the screen are released as the
        // list scrolls.
        refreshCash(visibleItemsStartIndex, visibleItemsEndIndex);

        mPrevPosition = position;

        return item;
    }

    /**
     * Finds the blocks holding the first and last visible rows and, only when either one changed,
     * closes the cursors of every loaded block outside them; an inverted range returns at once.
     */
    private void refreshCash(int visibleItemsStartIndex, int visibleItemsEndIndex) {
        if (visibleItemsStartIndex > visibleItemsEndIndex) {
            return;
        }

        boolean firstVisibleBlockFound = false;
        boolean lastVisibleBlockFound = false;

        int blockFirst = 0;
        for (int blockId = 0; blockId < mBlockCache.length; blockId++) {
            Block block = mBlockCache[blockId];
            int size;
            if (block == null) {
                size = 200;
            } else {
                size = block.mSize;
            }
            if (size >= visibleItemsStartIndex - blockFirst && !firstVisibleBlockFound) {
                firstVisibleBlockFound = true;
                if (block != null && mFirstVisibleBlock != block.mBlockId) {
                    mFirstVisibleBlock = block.mBlockId;
                    mVisibleRangeChanged = true;
                }
            }
            // The last visible block is taken only from a loaded slot, so an unread slot never
            // ends the range.
            if (block != null && size >= visibleItemsEndIndex - blockFirst && !lastVisibleBlockFound) {
                lastVisibleBlockFound = true;
                if (mLastVisibleBlock != block.mBlockId) {
                    mLastVisibleBlock = block.mBlockId;
                    mVisibleRangeChanged = true;
                }
            }
            if (firstVisibleBlockFound && lastVisibleBlockFound) {
                break;
            }
            blockFirst += size;
        }

        // release cursors of blocks outside the visible range
        if (mVisibleRangeChanged) {
            for (int i = 0; i < mBlockCache.length; i++) {
                if (mBlockCache[i] != null && (i < mFirstVisibleBlock || i > mLastVisibleBlock)) {
                    mBlockCache[i].clean();
                }
            }
            mVisibleRangeChanged = false;
        }
    }

    /**
     * Set when either visible bound moves; the cleanup pass in refreshCash reads it and clears it.
     */
    private boolean mVisibleRangeChanged = false;

    // total = sizes of loaded blocks plus full blocks for unread slots before the last loaded one
    private int calculateTotalSize() {
        int result = 0;
        boolean loadedFound = false;
        // Scans from the end. For example, slot 3 loaded with 50 rows and slots 0 to 2 unread
        // gives 3*200+50 = 650. An empty cache gives 0.
        for (int i = mBlockCache.length - 1; i >= 0; i--) {
            Block block = mBlockCache[i];
            if (block != null) {
                result += block.mSize;
                loadedFound = true;
            } else if (loadedFound) {
                result += 200;
            }
        }
        return result;
    }

    /**
     * One page of the product list, owning its CursorOrder query, the DbCollection over its cursor
     * and the cached row count in mSize; it reads and updates the outer list's fields directly.
     */
    private class Block {
        public Block(int blockId) {
            mBlockId = blockId;
            // Querying happens in the constructor, so a Block has an open collection and a size
            // once construction returns.
            refresh();
        }

        private int mBlockId = -1;
        private int mSize = -1;
        private CursorOrder mCursorOrder;
        private DbCollection<OrderProductListModel> mDbCollection;

        public void refresh() {
            // Without a query object, a new one is built and opened; with one,
            // DbOrdering.updateProductList updates it in place and the collection is kept.
            if (mCursorOrder == null) {
                mCursorOrder = DbOrdering.createCursorOrderProductList(mOutletId, mOrderNo,
                        mBlockId, mFilters, mIsDistributionOrdering, mIsRecommendFormulaCorrect);
                Cursor cursor;
                try {
                    cursor = DbBase.open(mCursorOrder);
                } catch (SQLException e) {
                    mIsRecommendFormulaCorrect = false;
                    showBadFormulaDialog();

                    mCursorOrder = DbOrdering.createCursorOrderProductList(mOutletId, mOrderNo,
                            mBlockId, mFilters, mIsDistributionOrdering, mIsRecommendFormulaCorrect);
                    cursor = DbBase.open(mCursorOrder);
                }
                mDbCollection = new DbCollection<OrderProductListModel>(OrderProductListModel.class, cursor);
            } else {
                DbOrdering.updateProductList(mCursorOrder,
                        mOutletId, mOrderNo, mBlockId, mFilters, mIsDistributionOrdering, mIsRecommendFormulaCorrect);
            }
            refreshSize();
        }

        public void refreshSize() {
            mSize = mDbCollection.getCount();
            // Recomputing the total here keeps getCount current after every block read or refresh.
            mTotalCashSize = calculateTotalSize();
        }

        /**
         * Closes the cursor and drops the query but keeps mSize, so the block still counts toward
         * positions and totals until readBlock reopens it.
         */
        public void clean() {
            if (mDbCollection != null) {
                mDbCollection.getCursor().close();
                mDbCollection.setCursor(null);
                mDbCollection = null;
                mCursorOrder = null;
            }
        }

        private void showBadFormulaDialog() {
            Preferences prefs = Preferences.getObj();
            // The warning shows only when the recommended-order hint preference is on, and the
            // adapter's flag is updated only when that dialog is dismissed.
            if (prefs.B_SHOW_RECOMMENDED_ORDER_HINT.get()) {
                // The cast holds because the constructor accepts only an OrderAdapter as the
                // adapter.
                new AlertDialog.Builder(((OrderAdapter) mAdapter).getContext()).setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_incorrect_recommended_qty_formula)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((OrderAdapter) mAdapter).setCanRecommend(mIsRecommendFormulaCorrect);
                            }
                        }).create().show();
            }
        }
    }

}
