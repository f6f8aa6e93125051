/*
 * Gives a toolbar activity one presenter per instance: the final onCreateActivity makes it,
 * restores it from a non-null saved Bundle, then hands it to the subclass's two-argument
 * onCreateActivity, and onSaveInstanceState lets it write its state after the activity's own.
 */
package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/** A toolbar activity whose presenter is made by {@link #createPresenter()} when it is created. */
public abstract class MvpActivity<P extends BasePresenter> extends ToolbarActivity {
    private P mPresenter;

    protected abstract P createPresenter();

    protected abstract void onCreateActivity(Bundle savedInstanceState, P presenter);

    @Override
    protected final void onCreateActivity(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        if (savedInstanceState != null) mPresenter.restoreState(savedInstanceState);
        onCreateActivity(savedInstanceState, mPresenter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPresenter is assigned only in onCreateActivity, so this relies on that method having
        // run first.
        mPresenter.saveState(outState);
    }

    public P getPresenter() {
        return mPresenter;
    }
}
