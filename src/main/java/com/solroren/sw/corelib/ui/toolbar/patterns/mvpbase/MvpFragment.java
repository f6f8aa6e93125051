/*
 * Gives a toolbar fragment one presenter per instance: onCreate makes it after the superclass
 * call, restores it from a non-null saved Bundle, then passes it to the overridable two-argument
 * onCreate, and onSaveInstanceState writes its state after the fragment's own.
 */
package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/** A toolbar fragment whose presenter is made by {@link #createPresenter()} in onCreate. */
public abstract class MvpFragment<P extends BasePresenter> extends ToolbarFragment {
    private P mPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (savedInstanceState != null) mPresenter.restoreState(savedInstanceState);
        onCreate(savedInstanceState, mPresenter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.saveState(outState);
    }

    /**
     * Subclass hook run at the end of onCreate, with the presenter already restored; empty by
     * default.
     */
    protected void onCreate(Bundle savedInstanceState, P presenter) {
    }

    public P getPresenter() {
        return mPresenter;
    }
}
