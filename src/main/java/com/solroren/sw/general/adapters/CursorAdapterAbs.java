/*
 * Base list adapter over an in-memory List that leaves view creation and binding to subclasses.
 * getView and getDropDownView call createView only when no recycled view is passed. Both then hand
 * the view to bindView and return whatever bindView returns. setItems swaps the backing list and
 * notifies observers. The item id is the position.
 */
package com.solroren.sw.general.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorAdapterAbs<T> extends BaseAdapter {
    protected Context mContext;

    private List<T> mCollection;
    /**
     * Free int slot for subclasses or callers, starting at 0. This class never reads it.
     */
    private int mParam = 0;

    public CursorAdapterAbs(Context context, List<T> list)
    {
        super();
        mCollection = list;
        mContext = context;
    }

    public void setContext(Context context){
        mContext = context;
    }

    /**
     * Must return a new row view for the position. Binding data to it is left to bindView.
     */
    protected abstract View createView(int position, ViewGroup parent);

    /**
     * Drop-down rows reuse the normal row layout unless a subclass overrides this.
     */
    protected View createDropDownView(int position, ViewGroup parent) {
        return createView(position, parent);
    }
    /**
     * The returned view is what the list displays, so implementations usually return the view they
     * were given.
     */
    protected abstract View bindView(View view, int position);

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing.
     */
    public void setItems(List<T> list) {
        if (list == null)
            mCollection = new ArrayList<>();
        else
            mCollection = list;
        this.notifyDataSetChanged();
    }

    public void setParam(int param) {
        mParam = param;
    }

    public int getParam() {
        return mParam;
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, such as -1 or getCount(), give null instead of an exception.
        if (position < 0 || position >= getCount())
            return null;
        return mCollection.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
            view = bindView(createView(position, parent), position);
        else
            view = bindView(convertView, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null)
            view = bindView(createDropDownView(position, parent), position);
        else
            view = bindView(convertView, position);
        return view;
    }
}
