/*
 * Gives subclasses a forward reader over an ObservableCollection. getItem steps through items from
 * a read position, and getItemAt reads by index; both are bounded by a cached size. The
 * constructor caches the size and subscribes mSourceObserver. Each change in the source recomputes
 * that cache, rewinds the read position and calls notifyChanged, so observers re-read from the
 * first item.
 */
package com.solroren.sw.SWE.collections;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservableCollection;
import gueei.binding.Observable;
import gueei.binding.collections.CursorCollection;
import gueei.binding.collections.ObservableCollection;

public class PlaneObservable<T> extends Observable<PlaneObservable> {
    protected static final int POSITION_UNDEFINED = -1;
    protected boolean mEmptyCursor;

    protected final ObservableCollection<T> mSource;
    protected int mReadPosition;
    protected int mSize;

    protected PlaneObservable(ObservableCollection<T> source) {
        super(PlaneObservable.class);
        mSource = source;

        // init
        resetSizePosition();

        // Register Event
        mSource.subscribe(mSourceObserver);
    }

    protected final boolean isEmpty(){
        return mEmptyCursor ;
    }

    /**
     * Field initializers run before the constructor body, so this observer already exists when the
     * constructor subscribes it.
     */
    final protected CollectionObserver mSourceObserver = new CollectionObserver() {
        @Override
        public void onCollectionChanged(IObservableCollection<?> collection,
                                        CollectionChangedEventArg args) {
            resetSizePosition();
            notifyChanged();
        }
    };

    private void resetSizePosition() {
        mReadPosition = POSITION_UNDEFINED;
        mSize = mSource.size();
        if(mSource instanceof  CursorCollection){
            // True only for a CursorCollection whose cursor is null; any other source counts as
            // non-empty.
            mEmptyCursor = ((CursorCollection) mSource).getCursor() == null;
        }else{
            mEmptyCursor =false;
        }
    }

    protected final T getItemAt(int position){
        if(position >= mSize){
            throw new ArrayIndexOutOfBoundsException();
        }
        return mSource.getItem(position);
    }

    protected final Class<T> getItemType(){
        return mSource.getComponentType() ;
    }

    protected final T getItem() {
        // With mSize 3 and a rewound position, successive calls return items 0, 1 and 2, then null
        // while the position stays at 2.
        return (mReadPosition + 1 >= mSize) ? null : mSource.getItem(++mReadPosition);
    }

    protected final int getReadPosition() {
        return mReadPosition;
    }

    protected final int size(){
        return mSize ;
    }

    protected final void resetReadPosition(){
        this.mReadPosition = POSITION_UNDEFINED ;
    }
}
