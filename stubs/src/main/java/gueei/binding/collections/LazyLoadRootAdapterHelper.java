// Part of the stand-in for Android-Binding (not served by any registry): tells an adapter whether its list is
// scrolling, so that lazy rows load only when it has stopped.
package gueei.binding.collections;

import android.widget.AbsListView;

public class LazyLoadRootAdapterHelper implements AbsListView.OnScrollListener {
    private boolean mBusy;

    public LazyLoadRootAdapterHelper(AbsListView view) { view.setOnScrollListener(this); }

    public boolean isBusy() { return mBusy; }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        mBusy = scrollState == SCROLL_STATE_FLING;
    }

    @Override public void onScroll(AbsListView view, int first, int visible, int total) {}
}
