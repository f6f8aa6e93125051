/*
 * Gives a dialog fragment one presenter per instance: onCreate makes it after the superclass call,
 * restores it from a non-null saved Bundle, then passes it to the overridable two-argument
 * onCreate, and onSaveInstanceState writes its state after the fragment's own.
 */
package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A dialog fragment whose presenter is made by {@link #createPresenter()} in onCreate. */
public abstract class MvpDialogFragment<P extends BasePresenter> extends DialogFragment {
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
