package com.solroren.sw.module.content;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Snaps the item nearest the start edge of a horizontal list to that edge. */
public class StartSnapHelper extends LinearSnapHelper {
    private OrientationHelper mHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally())
            out[0] = helper(layoutManager).getDecoratedStart(targetView) - helper(layoutManager).getStartAfterPadding();
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally())
            return super.findSnapView(layoutManager);
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION)
            return null;
        View child = lm.findViewByPosition(first);
        // At the list end the last item is kept whole; otherwise the first item snaps when more
        // than half of it shows, else the next one does.
        if (lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1)
            return null;
        OrientationHelper h = helper(lm);
        return h.getDecoratedEnd(child) >= h.getDecoratedMeasurement(child) / 2 ? child : lm.findViewByPosition(first + 1);
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (mHelper == null || mHelper.getLayoutManager() != layoutManager)
            mHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        return mHelper;
    }
}
