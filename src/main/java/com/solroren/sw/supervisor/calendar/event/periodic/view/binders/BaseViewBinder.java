/*
 * Hosts one recurrence-editor panel inside a parent ViewGroup. init asks the subclass to inflate
 * its layout with onCreateView and then to wire its widgets with bindView, in that order. The view
 * is added to the parent, and the parent is shown, on the first call only. setViewModelCallback
 * must be called before init, because every bindView shown reads the callback.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.UICallback;

public abstract class BaseViewBinder<T extends UICallback> {
    private LayoutInflater mInflater;
    private ViewGroup mParent;
    protected T viewModelCallback;

    private View mCreatedView;

    public BaseViewBinder(ViewGroup parent, LayoutInflater inflater) {
        mInflater = inflater;
        mParent = parent;
    }

    protected abstract View onCreateView(ViewGroup parent, LayoutInflater inflater);

    protected abstract void bindView(View inflatedView);

    public void init() {

        // Inflation happens once, and later init calls reuse the same view and only bind it again.
        if (mCreatedView == null) {
            mCreatedView = onCreateView(mParent, mInflater);

            mParent.setVisibility(View.VISIBLE);
            mParent.addView(mCreatedView);
        }

        bindView(mCreatedView);
    }

    public abstract void setEnabled(boolean enable);

    public BaseViewBinder setViewModelCallback(T callback) {
        viewModelCallback = callback;

        return this;
    }

    protected Context getContext() {
        return mParent.getContext();
    }

    public void onDestroy(){
        mParent.removeAllViews();
        mParent.setVisibility(View.GONE);
    }

}
