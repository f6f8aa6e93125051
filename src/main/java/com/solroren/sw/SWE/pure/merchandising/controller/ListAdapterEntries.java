/*
 * Acts as a cursor over the items of an AdapterView's ListAdapter, starting at a clicked position,
 * so callers can read the current item and step backward or forward. The view is held weakly, so
 * every read fetches the adapter again and yields null once the view has been collected.
 */
package com.solroren.sw.SWE.pure.merchandising.controller;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;

public class ListAdapterEntries<ItemListEntry> {
    private int mCurrentPosition = -1;
    /**
     * Adapter size captured once in the constructor; later changes to the adapter are not seen by
     * the bounds checks.
     */
    private int mCount = 0;
    private WeakReference<AdapterView<?>> mParentAdapterView;

    public ListAdapterEntries(AdapterView<?> adapterView, int clickedPosition) {
        mParentAdapterView = new WeakReference<AdapterView<?>>(adapterView);
        mCurrentPosition = clickedPosition;
        ListAdapter adapter = getAdapter();
        if (adapter != null)
            mCount = adapter.getCount();
    }

    public ItemListEntry getCurrent() {
        ListAdapter adapter = getAdapter();
        // The unchecked cast trusts the adapter to hold ItemListEntry objects; a wrong type fails
        // only where the caller uses the result.
        return (mCurrentPosition < 0 || mCurrentPosition >= mCount || adapter == null) ? null : (ItemListEntry) (adapter.getItem(mCurrentPosition));
    }

    public ItemListEntry getPrev() {
        // The position moves even past the valid range, so getPrev at position 0 leaves -1 and
        // returns null; check hasPrev first.
        mCurrentPosition--;
        return getCurrent();
    }

    public ItemListEntry getNext() {
        mCurrentPosition++;
        return getCurrent();
    }

    public boolean hasPrev() {
        return mCurrentPosition > 0;
    }

    public boolean hasNext() {
        // With 5 items at position 4, 4 + 1 < 5 is false, so the last row reports no next item.
        return mCurrentPosition + 1 < mCount;
    }

    private ListAdapter getAdapter() {
        if (mParentAdapterView != null) {
            AdapterView<?> adapterView = mParentAdapterView.get();
            return adapterView == null ? null : (ListAdapter) (adapterView).getAdapter();
        }

        return null;
    }
}
