/*
 * Shows the section navigator's main name and the photo report container while the list sits at
 * its top, and slides them out once it scrolls away. Every scroll callback goes through onScroll,
 * which shows at once at the top but routes hiding through a delayed action; that action re-reads
 * the list position when it fires, so brief scrolls do not make the views flicker.
 */
package com.solroren.sw.module.questionnaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.utils.DelayedAction;

/**
 * A scroll listener to track when RecyclerView is scrolled to top
 * to show/hide Questionnaire Navigation Spinner Main Name
 * accordingly
 */
public class OnScrollListListener extends RecyclerView.OnScrollListener {
    /** List view that is a source of scroll events */
    private RecyclerView mList;
    /** Layout that contains spinner with Navigation */
    private final View mNavSpinner;
    /**
     * Animated together with the main name, but only while its visibility tag holds VISIBLE.
     */
    private final View mPhotoReportContainer;
    /** Spinner main name will be shown/hidden */
    private final SectionNavSpinnerAdapter mNavSpinnerAdapter;
    /** Delayed action that runs in order to remove unnecessary show/hide calls */
    private final Action0 mOnScrollAction = new DelayedAction<>(300, (Action0) this::doOnScroll).getAction();

    public OnScrollListListener(RecyclerView list, View navSpinner, SectionNavSpinnerAdapter adapter, View photoReportContainer) {
        mNavSpinner = navSpinner;
        mPhotoReportContainer = photoReportContainer;
        mNavSpinnerAdapter = adapter;
        registerList(list);
    }

    /**
     * Detaches from any previous list, then attaches in a posted runnable; until that runs mList
     * is null, which isListOnTop counts as top.
     */
    public void registerList(RecyclerView list) {
        unregisterList();
        if (list != null) {
            // Trick to delay initial run
            list.post(() -> {
                mList = list;
                list.addOnScrollListener(this);
                // First check, setting the views to match the list's starting position.
                mOnScrollAction.run();
            });
        }
    }

    public void unregisterList() {
        if (mList != null) {
            mList.removeOnScrollListener(this);
            mList = null;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        onScroll();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScroll();
    }

    private void onScroll() {
        if (isListOnTop(mList)) {
            doOnScroll();
        } else {
            mOnScrollAction.run();
        }
    }

    private void doOnScroll() {
        show(isListOnTop(mList));
    }

    /**
     * Sets the adapter flag and notifies the adapter so the spinner redraws with or without the
     * main name, then animates the matching views.
     */
    public void show(boolean show){
        mNavSpinnerAdapter.setNavigatorMainNameShown(show);
        animateViewVisibility(mNavSpinner.findViewById(R.id.qr_section_navigator_main_name), show);
        mNavSpinnerAdapter.notifyDataSetChanged();
        // show/hide photo report container only if it is marked as visible
        if ((int) mPhotoReportContainer.getTag(com.solroren.sw.corelib.R.id.tag_photo_report_container_visibility) == View.VISIBLE) {
            animateViewVisibility(mPhotoReportContainer, show);
        }
    }

    private static boolean isListOnTop(RecyclerView list) {
        // canScrollVertically(-1) is false when no content lies above; a null list also counts as
        // top.
        return list == null || !list.canScrollVertically(-1);
    }

    /**
     * Showing makes the view VISIBLE before the 500 ms slide in from the left, so the animation
     * can be seen; hiding slides it left and fades it, setting GONE only when the animation ends,
     * so the view keeps its space until then.
     */
    private static void animateViewVisibility(final View view, final boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }

        view.animate()
                .setDuration(500)
                .x(show ? -view.getWidth() : 0)
                .translationX(show ? 0 : -view.getWidth())
                .alpha(show ? 1 : 0)
                .setInterpolator(show ? new AnticipateInterpolator() : new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!show) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
