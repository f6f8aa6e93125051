/*
 * Walks the items of an AdapterView's ListAdapter from a starting position and returns each one
 * cast to the type parameter. The adapter is fetched through a weak reference on every access, but
 * the item count is read only once, at construction. getCurrent therefore returns null once the
 * position leaves 0..count-1, or once the view or its adapter is gone.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class ListAdapterEntries<ItemListEntry> {
    private int mCurrentPosition = -1;
    private int mCount = 0;
    private WeakReference<AdapterView<?>> mParentAdapterView;

    public ListAdapterEntries(@NonNull AdapterView<?> adapterView, int position){
        mParentAdapterView =  new WeakReference<>(adapterView);
        mCurrentPosition = position;
        ListAdapter adapter = getAdapter();
        if(adapter != null)
            mCount = adapter.getCount();
    }

    public ItemListEntry getCurrent(){
        ListAdapter adapter = getAdapter();
        if(mCurrentPosition >= 0 && mCurrentPosition < mCount && adapter != null) {
            return (ItemListEntry) adapter.getItem(mCurrentPosition);
        }

        return null;
    }

    /**
     * Moves the position even past either end, so check hasPrev or hasNext first; for example,
     * from position 0, getPrev moves to -1 and returns null.
     */
    public ItemListEntry getPrev(){
        mCurrentPosition -= 1;
        return getCurrent();
    }

    public ItemListEntry getNext(){
        mCurrentPosition += 1;
        return getCurrent();
    }

    public boolean hasPrev(){
        return mCurrentPosition > 0;
    }

    public boolean hasNext(){
        return (mCurrentPosition+1) < mCount;
    }

    private ListAdapter getAdapter(){
        ListAdapter adapter = null;
        if(mParentAdapterView != null){
            AdapterView<?> adapterView = mParentAdapterView.get();
            if(adapterView != null)
                adapter = (ListAdapter) adapterView.getAdapter();
        }

        return adapter;
    }
}
