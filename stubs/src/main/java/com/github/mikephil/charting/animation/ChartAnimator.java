// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.ChartAnimator (JitPack only, not served):
// grows the bars from 0 to full height.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Animates only the y phase; MPAndroidChart's class also has an x phase.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener mListener;
    private float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) { mListener = listener; }

    public float getPhaseY() { return mPhaseY; }

    public void animateY(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            mListener.onAnimationUpdate(animation);
        });
        mPhaseY = 0f;
        a.start();
    }
}
