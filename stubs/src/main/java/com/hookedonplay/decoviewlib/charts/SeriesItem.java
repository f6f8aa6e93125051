// Stand-in for DecoView's com.hookedonplay.decoviewlib.charts.SeriesItem (JitPack only, not served): one arc of a
// DecoView, its colour, width, range and current position; listeners hear its animated progress.
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {
    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int mColor;
    private final float mMin;
    private final float mMax;
    private final float mInitialValue;
    private final float mLineWidth;
    private final boolean mInitialVisibility;
    private final Interpolator mInterpolator;
    private final List<SeriesItemListener> mListeners = new ArrayList<>();

    private SeriesItem(Builder b) {
        mColor = b.mColor;
        mMin = b.mMin;
        mMax = b.mMax;
        mInitialValue = b.mInitialValue;
        mLineWidth = b.mLineWidth;
        mInitialVisibility = b.mInitialVisibility;
        mInterpolator = b.mInterpolator;
    }

    public int getColor() { return mColor; }
    public float getMinValue() { return mMin; }
    public float getMaxValue() { return mMax; }
    public float getInitialValue() { return mInitialValue; }
    public float getLineWidth() { return mLineWidth; }
    public boolean getInitialVisibility() { return mInitialVisibility; }
    public Interpolator getInterpolator() { return mInterpolator; }

    public void addArcSeriesItemListener(SeriesItemListener listener) { mListeners.add(listener); }

    public List<SeriesItemListener> getListeners() { return mListeners; }

    /**
     * Only colour, range, line width, visibility and interpolator can be set; the library's
     * builder also offers options such as setInset and setSpinClockwise, which are absent here.
     */
    public static class Builder {
        private final int mColor;
        private float mMin = 0;
        private float mMax = 100;
        private float mInitialValue = 0;
        private float mLineWidth = 30;
        private boolean mInitialVisibility = true;
        private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

        public Builder(int color) { mColor = color; }

        public Builder setRange(float min, float max, float initialValue) {
            mMin = min;
            mMax = max;
            mInitialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float width) { mLineWidth = width; return this; }

        public Builder setInitialVisibility(boolean visible) { mInitialVisibility = visible; return this; }

        public Builder setInterpolator(Interpolator interpolator) { mInterpolator = interpolator; return this; }

        public SeriesItem build() { return new SeriesItem(this); }
    }
}
