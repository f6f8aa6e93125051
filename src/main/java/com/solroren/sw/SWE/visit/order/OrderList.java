/*
 * Splits an order's product list into numbered blocks, each with its own database cursor, so a
 * list adapter can show every product while only blocks near the screen keep cursors open. init
 * gets the block count from BlockReader and loads block 0. getItem maps an adapter position to a
 * block, loads blocks on demand and preloads neighbours at the edges, then refreshCash closes
 * cursors of blocks that left the visible range. getCount sums the sizes of loaded blocks, and
 * updateVisibleBlocks re-runs the open queries after the filter state changes. The other methods
 * rely on the order, state and adapter that init stores.
 */
package com.solroren.sw.SWE.visit.order;

import android.widget.BaseAdapter;

import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.order.db.DBProductsOrdering;
import com.solroren.sw.SWE.visit.order.db.ProductListModel;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;

@Deprecated
public class OrderList
{
    private static final boolean DEBUG = false;

    private BaseAdapter mAdapter;

    /**
     * Cached result of calculateTotalSize; -1 marks it stale so getCount recomputes it.
     */
    private int mTotalCashSize = -1;

    private OrderListState mState;
    private Order mOrder;

    /**
     * One page of the list: a query built for its block id, a collection opened over it, and its
     * row count. A cleaned block keeps its slot in mBlockCache but drops its collection and query,
     * so the next refresh builds both again.
     */
    private class Block
    {
        private CursorOrder mCursorOrder;
        private int         mBlockId  = -1;
        private DbCollection<ProductListModel> mDbCollection;
        /**
         * -1 until first counted; 0 for a block whose query returned no rows.
         */
        private int         mSize     = -1;

        public Block(int id)
        {
            mBlockId = id;
            refresh();
        }

        public void refresh()
        {
            // On first load, or after clean, the query is built and a cursor opened; otherwise the
            // existing query object is updated in place from the current order and state.
            if (mCursorOrder == null)
            {
                mCursorOrder = DBProductsOrdering.createProductList(mOrder, mBlockId, mState);
                mDbCollection = new DbCollection<ProductListModel>(ProductListModel.class, DbBase.open(mCursorOrder));
            }
            else
                DBProductsOrdering.updateProductList(mCursorOrder, mOrder, mBlockId, mState);
            refreshSize();
        }

        public void refreshSize()
        {
            mSize = mDbCollection.getCount();
            // An empty block releases its cursor at once, so only blocks with rows hold open
            // cursors.
            if (mSize == 0 )
            {
                clean();
            }
        }

        public void clean()
        {
            if (mDbCollection != null)
            {
                mDbCollection.getCursor().close();
                mDbCollection.setCursor(null);
                mDbCollection = null;
                mCursorOrder = null;
            }
        }
    }

    /**
     * Indexed by block id, with null slots for blocks never read; init sets its length from
     * BlockReader.getBlocksCount.
     */
    private Block[] mBlockCache = new Block[0];
    /**
     * Last position asked of getItem, compared with the next one to tell the scroll direction.
     */
    private int mPrevPosition = -1;
    /**
     * First and last block ids of the visible range; loaded blocks outside it get their cursors
     * closed.
     */
    private int mFirstVisibleBlock = 0;
    private int mLastVisibleBlock = 0;
    private boolean mVisibleRangeChanged = false;

    public void init(Order order, OrderListState state, BaseAdapter adapter)
    {
        mOrder = order;
        mState = state;
        mAdapter = adapter;
        BlockReader.reset();
        Block block = null;

        block = new Block(0);
        int blocksCount = BlockReader.getBlocksCount();

        if ( blocksCount > 0 )
        {
            mBlockCache = new Block[blocksCount];
            mBlockCache[0] = block;
            // If block 0 has no rows, the blocks after it are loaded in turn until one has rows.
            if (blocksCount > 1 && block.mSize == 0)
                readDown(1);
        }
    }

    public int getCount()
    {
        if (mTotalCashSize == -1)
            mTotalCashSize = calculateTotalSize();
        return mTotalCashSize;
    }

    public void updateVisibleBlocks()
    {
        if ( mBlockCache.length > 0 )
        {
            // Only visible blocks with a live query are re-run here; closed blocks are rebuilt
            // when readBlock next needs them.
            for (int i = mFirstVisibleBlock; i <= mLastVisibleBlock; i++)
            {
                Block block = mBlockCache[i];
                if ( block != null && block.mCursorOrder != null )
                {
                    DBProductsOrdering.updateProductList(block.mCursorOrder, mOrder, block.mBlockId, mState);
                    block.refreshSize();
                }
            }
            // Block sizes may have changed, so the total is marked stale for the next getCount.
            mTotalCashSize = -1;
        }
    }

    /**
     * Loads the block at startFromBlock and, while each loaded block is empty, the next one,
     * stopping at the first block with rows or at the end of the cache.
     */
    private Block readDown(int startFromBlock)
    {
        Block block = null;

        if (startFromBlock < mBlockCache.length)
        {
            Block current = readBlock(startFromBlock);

            if (current.mSize == 0)
                block = readDown(startFromBlock + 1);
        }

        return block;
    }

    /**
     * Same as readDown but walks towards block 0.
     */
    private Block readUp(int startFromBlock)
    {
        Block block = null;

        if (startFromBlock >= 0)
        {
            Block current = readBlock(startFromBlock);
            if (current.mSize == 0)
                block = readUp(startFromBlock - 1);
        }

        return block;
    }

    private Block readBlock(int blockIndex)
    {
        Block block = mBlockCache[blockIndex];

        // A block read for the first time changes the known total, so the adapter is told to
        // re-query its count.
        if (block == null)
        {
            block = new Block(blockIndex);
            mBlockCache[blockIndex] = block;
            mTotalCashSize = calculateTotalSize();
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            // A block whose cursor was closed by clean is queried again.
            if (block.mDbCollection == null)
                block.refresh();
        }

        return block;
    }

    public Object getItem(int position, int firstVisibleItem, int lastVisibleItem)
    {
        boolean scrollDown = mPrevPosition < position;

        // Search for current block; blocks not read yet count as 200 items
        Block block = null;
        Object item = null;
        int itemsCount = 0;
        // Walks blocks, subtracting sizes, until the position falls inside one. With block 0
        // holding 150 rows and block 1 unread, position 170 skips block 0 (itemsCount 150), then
        // fits block 1 at offset 20 because 200 > 20.
        for (int i = 0; i < mBlockCache.length; i++)
        {
            block = mBlockCache[i];
            final int blockSize = block == null ? 200 : block.mSize;
            if (blockSize > (position - itemsCount))
            {
                block = readBlock(i);
                break;
            }
            itemsCount += blockSize;
        }

        // The block under the position is empty, so empty blocks are skipped in the scroll
        // direction.
        if (block.mSize == 0)
        {
            if (scrollDown)
                block = readDown(block.mBlockId);
            else
                block = readUp(block.mBlockId);
        }

        if (block != null)
        {
            if (block.mDbCollection == null)
                readBlock(block.mBlockId);

            item = block.mDbCollection.getItem(position - itemsCount);

            // At the last known item going down, or item 0 going up, the neighbouring block is
            // loaded early so its rows are counted before the list reaches them.
            if (scrollDown && position == (mTotalCashSize - 1))
                readDown(block.mBlockId + 1);
            else if (!scrollDown && position == 0)
                readUp(block.mBlockId - 1);
        }

        refreshCash(firstVisibleItem, lastVisibleItem);

        mPrevPosition = position;
        return item;
    }

    private void refreshCash(int firstVisibleItem, int lastVisibleItem)
    {
        if (firstVisibleItem > lastVisibleItem)
            return;

        // Clean blocks which are out of screen
        int itemsCount = 0;
        boolean firstVisibleBlockPinned = false;
        boolean lastVisibleBlockPinned = false;

        for (int i = 0; i < mBlockCache.length; i++)
        {
            Block block = mBlockCache[i];
            int blockSize = block == null ? 200 : block.mSize;
            // Unread blocks count as 200 items here as in getItem, so both map positions the same
            // way; only a loaded block can become the last visible block.
            if (blockSize >= firstVisibleItem - itemsCount
                    && !firstVisibleBlockPinned)
            {
                firstVisibleBlockPinned = true;
                if (block != null && mFirstVisibleBlock != block.mBlockId)
                {
                    mFirstVisibleBlock = block.mBlockId;
                    mVisibleRangeChanged = true;
                }
            }

            if (block != null && blockSize >= lastVisibleItem - itemsCount
                    && !lastVisibleBlockPinned)
            {
                lastVisibleBlockPinned = true;
                if (mLastVisibleBlock != block.mBlockId)
                {
                    mLastVisibleBlock = block.mBlockId;
                    mVisibleRangeChanged = true;
                }
            }
            if (firstVisibleBlockPinned && lastVisibleBlockPinned)
                break;

            itemsCount += blockSize;
        }

        // Closes cursors only when the range moved, leaving the Block objects in place for later
        // reloading.
        if (mVisibleRangeChanged)
        {
            for (int j = 0; j < mBlockCache.length ; j++)
                if (mBlockCache[j] != null && (j < mFirstVisibleBlock || j > mLastVisibleBlock))
                    mBlockCache[j].clean();
            mVisibleRangeChanged = false;
        }
    }

    /**
     * Unread blocks count as 0 here, unlike the 200 used for positioning, so getCount grows as
     * blocks are read.
     */
    private int calculateTotalSize()
    {
        int result = 0;
        for (Block block : mBlockCache)
            result += block == null ? 0 : block.mSize;
        return result;
    }
}
