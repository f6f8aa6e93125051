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
        onCreate(savedInstanceState, mPresenter);
    }

    protected void onCreate(Bundle savedInstanceState, P presenter) {
    }

    public P getPresenter() {
        return mPresenter;
    }
}
